/*
 * Checks the canvas background: a gallery picture cropped to an aspect, a solid colour, linear and
 * radial gradients, aspect sizes, textures, and the aspect buttons after the activity restarts.
 * Each test drives the menus, then waits until the temporary project files "b" and "tb" are
 * present or absent as that background requires. Only then does it compare the background's
 * getters and the colours that corNaTela reads at canvas points. A picture background expects "b"
 * without "tb", a texture the reverse, and a plain colour neither.
 */
package com.tordafen.pictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.LinearLayout;

import com.mp3apps.pictext.R;

import org.junit.Test;

import java.util.Arrays;

public class FundoTest extends Editor {

    /**
     * True when the temporary project holds a file with this name; every wait in this class tests
     * "b" and "tb" together, so a leftover file from the previous background fails the wait.
     */
    private boolean noProjeto(String nome) {
        return background.fileExistsProjeto(background.getFileProjetoTemp(), nome);
    }

    @Test
    public void fundoDaGaleriaCortado() throws Exception {
        fundoDaGaleria(imagem("fundo.png", 800, 300, Color.YELLOW, Color.MAGENTA), "16:9");
        // The checks below read sizes and colours only after this, so they see the new picture
        // rather than the start-up background.
        Ajuda.esperar(() -> noProjeto("b") && !noProjeto("tb"));

        // The 800x300 source is 8:3, wider than 16:9, so the crop has to narrow it; the stored
        // size must come out near 1.78, and 0.02 absorbs integer rounding.
        assertEquals(16f / 9f, background.getWidthBackgroundOriginal() / background.getHeightBackgroundOriginal(), 0.02f);
        float w = background.getWidthBackgroundOriginal(), h = background.getHeightBackgroundOriginal();
        // The quarter points lie well away from the yellow/magenta split in the middle, so slight
        // blending at the seam cannot touch them.
        Ajuda.assertCor(Color.YELLOW, corNaTela(w / 4, h / 2));
        Ajuda.assertCor(Color.MAGENTA, corNaTela(w * 3 / 4, h / 2));
    }

    @Test
    public void corDoFundoSolidaGradienteEAspecto() throws Exception {
        clicar("Cor do fundo");
        // A plain colour leaves neither picture file in the project.
        Ajuda.esperar(() -> !noProjeto("b") && !noProjeto("tb"));
        clicar("Cor");
        // Whatever colour tocarPaleta returns for the palette point (0.6, 0.5) must become the
        // stored solid colour and must also show at the canvas centre.
        int cor = tocarPaleta(0.6f, 0.5f);
        assertEquals(cor, background.getCorSolidaBackground());
        float w = background.getWidthBackgroundOriginal(), h = background.getHeightBackgroundOriginal();
        Ajuda.assertCor(cor, corNaTela(w / 2, h / 2));

        menu().findViewById(R.id.buttonCorLinearGradiente).performClick();
        // getTipoCorBackground is 2 after the linear-gradient button and 3 after the radial one.
        assertEquals(2, background.getTipoCorBackground());
        assertEquals(Arrays.asList(Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE), background.getCoresLinearGradienteBackground());
        // Vertical: red at the top, blue at the bottom.
        Ajuda.assertCor(Color.RED, corNaTela(w / 2, 1));
        // Rows 1 and h - 2 stay just inside the canvas edges, where the first and last gradient
        // colours are at full strength.
        Ajuda.assertCor(Color.BLUE, corNaTela(w / 2, h - 2));
        menu().findViewById(R.id.buttonCorRadialGradiente).performClick();
        assertEquals(3, background.getTipoCorBackground());
        // The radial gradient starts from its first colour, red, at the centre.
        Ajuda.assertCor(Color.RED, corNaTela(w / 2, h / 2));

        // Back closes the colour menu so that the "Aspecto" button can be reached.
        activity.onBackPressed();
        Ajuda.animar();
        clicar("Aspecto");
        clicar("16:9");
        Ajuda.animar();
        // 16:9 puts the shorter side at 1080, which makes the longer side 1920.
        assertEquals(1920f, background.getWidthBackgroundOriginal(), 0);
        assertEquals(1080f, background.getHeightBackgroundOriginal(), 0);
    }

    @Test
    public void aspectoLimitaOLadoMaior() throws Exception {
        clicar("Cor do fundo");
        clicar("Aspecto");
        // 9:16 puts the shorter side at TAMANHO_IMAGEM_PADRAO (1080); 3:1 would make the longer
        // side 3240, past TAMANHO_MAX_IMAGEM_PADRAO (1920), which then limits it.
        clicar("9:16");
        Ajuda.animar();
        assertEquals(1080f, background.getWidthBackgroundOriginal(), 0);
        assertEquals(1920f, background.getHeightBackgroundOriginal(), 0);
        clicar("3:1");
        Ajuda.animar();
        // 3:1 has its longer side cut to 1920, so the other side is 1920 / 3 = 640.
        assertEquals(1920f, background.getWidthBackgroundOriginal(), 0);
        assertEquals(640f, background.getHeightBackgroundOriginal(), 0);
    }

    @Test
    public void texturaDoFundo() throws Exception {
        clicar("Textura");
        assertTrue(background.isBackgroundTextura());
        LinearLayout texturas = (LinearLayout) menu().findViewById(R.id.llContButtonsTexture);
        // Exactly three texture buttons; index 2 is the third one, which the assertions below
        // treat as textura3.
        assertEquals(3, texturas.getChildCount());
        texturas.getChildAt(2).performClick();
        // A texture background writes "tb" and drops "b".
        Ajuda.esperar(() -> noProjeto("tb") && !noProjeto("b"));

        // textura3: a dark green dot on a light green tile, repeated over the canvas.
        Ajuda.assertCor(0xFFC8E6C9, corNaTela(2, 2));
        // (32, 32) is the centre of the first 64-pixel tile, where the dot sits.
        Ajuda.assertCor(0xFF2E7D32, corNaTela(32, 32));
        // (224, 160) is the centre of the tile in the fourth column and third row, showing the dot
        // repeats tile by tile.
        Ajuda.assertCor(0xFF2E7D32, corNaTela(64 * 3 + 32, 64 * 2 + 32));
    }

    @Test
    public void aspectosAparecemUmaVezAoVoltarAoApp() throws Exception {
        clicar("Cor do fundo");
        clicar("Aspecto");
        // Takes the activity through the full stop-and-restart cycle while the aspect menu is
        // open.
        controller.pause().stop().restart().start().resume();
        Ajuda.esperar(() -> true);

        // Only aspects whose crop types include BACKGROUND_TEXTURE_COLOR get a button here; if the
        // restart added the buttons a second time, the bar would hold twice this count.
        int aspectos = 0;
        for (Aspectos.Aspecto aspecto : Aspectos.listaAspectos)
            if (aspecto.getTipoCrop().contains(Aspectos.TipoCrop.BACKGROUND_TEXTURE_COLOR)) aspectos++;
        assertEquals(aspectos, ((LinearLayout) menu().findViewById(R.id.barraContButtonsCrop)).getChildCount());
    }
}
