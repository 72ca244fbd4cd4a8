/*
 * Checks the colour menus of a text: a solid colour from the palette, linear and radial gradients
 * and their stops, and the border, shadow and background of the text. Each test adds a text
 * through Editor and works the bottom-bar menu through its views. It then checks the Texto getters
 * and counts how many pixels of a colour the rendered canvas shows inside the text's box.
 */
package com.tordafen.pictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mp3apps.pictext.R;

import org.junit.Test;

import java.util.Arrays;

public class CorTest extends Editor {

    /**
     * The row of the linear gradient's stops in the open menu, with one child view per stop.
     */
    private LinearLayout paradasLineares() {
        return (LinearLayout) menu().findViewById(R.id.llContColorsLinearGradiente);
    }

    @Test
    public void corDoTextoSolidaEGradientes() throws Exception {
        Texto texto = adicionarTexto("Cor");

        clicar("Cor");
        // (0.25, 0.5) gives hue 90°, full saturation and full value.
        int cor = tocarPaleta(0.25f, 0.5f);
        assertEquals(cor, texto.getTextColor());
        // Kept to show later that the gradient covers part of this colour.
        int solida = pixelsDaCor(texto, cor);
        assertTrue(solida > 0);

        menu().findViewById(R.id.buttonCorLinearGradiente).performClick();
        // Type 2 is the linear gradient, which starts with four stops: red, yellow, green, blue.
        assertEquals(2, texto.getTipoCorTexto());
        assertEquals(Arrays.asList(Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE), texto.getCoresGradienteLinearTexto());
        assertEquals(4, paradasLineares().getChildCount());

        // A new stop is added at the end and its editor opens on it.
        menu().findViewById(R.id.buttonAddCorGradienteLinear).performClick();
        Ajuda.esperar(() -> true);
        assertEquals(5, texto.getCoresGradienteLinearTexto().size());
        assertEquals(View.VISIBLE, menu().findViewById(R.id.buttonRemoveCorGradiente).getVisibility());
        // (0.75, 0.25) gives hue 270°, saturation 0.25 × 2 = 0.5 and value 1; it sets the new stop
        // at index 4.
        int parada = tocarPaleta(0.75f, 0.25f);
        assertEquals(parada, (int) texto.getCoresGradienteLinearTexto().get(4));
        // Removes the stop open in the editor, the fifth one, which leaves four stops and four
        // views.
        menu().findViewById(R.id.buttonRemoveCorGradiente).performClick();
        Ajuda.esperar(() -> true);
        assertEquals(4, texto.getCoresGradienteLinearTexto().size());
        assertEquals(4, paradasLineares().getChildCount());
        assertTrue(pixelsDaCor(texto, cor) < solida);

        menu().findViewById(R.id.buttonCorRadialGradiente).performClick();
        // Type 3 is the radial gradient, which has four stops of its own.
        assertEquals(3, texto.getTipoCorTexto());
        assertEquals(4, texto.getCoresGradienteRadialTexto().size());
    }

    @Test
    public void removerParadasAteDuasVoltaACorSolida() throws Exception {
        Texto texto = adicionarTexto("Cor");
        clicar("Cor");
        menu().findViewById(R.id.buttonCorLinearGradiente).performClick();

        // Removes the first stop twice: [red, yellow, green, blue] becomes [yellow, green, blue]
        // and then [green, blue].
        for (int restantes = 3; restantes >= 2; restantes--) {
            paradasLineares().getChildAt(0).performClick();
            Ajuda.esperar(() -> true);
            menu().findViewById(R.id.buttonRemoveCorGradiente).performClick();
            Ajuda.esperar(() -> true);
            assertEquals(restantes, texto.getCoresGradienteLinearTexto().size());
        }
        // Two stops [green, blue]: removing the first leaves blue as a solid colour.
        paradasLineares().getChildAt(0).performClick();
        Ajuda.esperar(() -> true);
        menu().findViewById(R.id.buttonRemoveCorGradiente).performClick();
        Ajuda.esperar(() -> true);

        // Type 1 is solid. The solid container and the type buttons come back, and the gradient
        // row hides.
        assertEquals(1, texto.getTipoCorTexto());
        assertEquals(Color.BLUE, texto.getTextColor());
        assertEquals(View.VISIBLE, menu().findViewById(R.id.rlContCorUnica).getVisibility());
        assertEquals(View.VISIBLE, menu().findViewById(R.id.llContButtonsTipoCor).getVisibility());
        assertEquals(View.GONE, menu().findViewById(R.id.rlContCorGradienteLinear).getVisibility());
    }

    @Test
    public void bordaSombraEFundoDoTexto() throws Exception {
        Texto texto = adicionarTexto("Fundo");

        clicar("Borda");
        ((SeekBar) menu().findViewById(R.id.seekBarFontBorderSize)).setProgress(50);
        assertEquals(50f, texto.getBorderSize(), 0);
        clicar("Cor da borda");
        // The border colour menu hides the type buttons, so the border takes only a solid colour.
        assertEquals(View.GONE, menu().findViewById(R.id.llContButtonsTipoCor).getVisibility());
        int corBorda = tocarPaleta(0.5f, 0.5f);
        assertTrue(pixelsDaCor(texto, corBorda) > 0);

        clicar("Sombra");
        ((SeekBar) menu().findViewById(R.id.switchFontShadowRadius)).setProgress(20);
        ((SeekBar) menu().findViewById(R.id.seekBarTextShadowPosX)).setProgress(130);
        ((SeekBar) menu().findViewById(R.id.seekBarTextShadowPosY)).setProgress(80);
        assertEquals(20, texto.getShadowRadius());
        // Shadow offsets are the progress minus 100, so 130 gives 30 and 80 gives −20. The radius
        // is the progress itself.
        assertEquals(30, texto.getShadowPosX());
        assertEquals(-20, texto.getShadowPosY());
        clicar("Cor da sombra");
        int corSombra = tocarPaleta(0.1f, 0.75f);
        assertEquals(corSombra, texto.getShadowColor());

        clicar("Fundo");
        menu().findViewById(R.id.buttonFundoTextoCompleto).performClick();
        ((SeekBar) menu().findViewById(R.id.seekBarPaddingFundoTexto)).setProgress(20);
        assertEquals(Texto.FUNDO_TEXTO_COMPLETO, texto.getTipoFundo());
        assertEquals(20, texto.getPaddingFundo());
        // With the full background on, pixels near yellow show inside the box.
        assertTrue(pixelsDaCor(texto, Color.YELLOW) > 0);

        clicar("Cor do fundo");
        menu().findViewById(R.id.buttonCorRadialGradiente).performClick();
        ((SeekBar) menu().findViewById(R.id.seekBarTamanhoGradienteRadial)).setProgress(49);
        assertEquals(3, texto.getTipoCorFundoTexto());
        assertEquals(4, texto.getCoresGradienteRadialFundo().size());
        // The radial size is the progress plus one, so 49 gives 50.
        assertEquals(50, texto.getTamanhoGradienteRadialFundo());
        assertNotEquals(0, pixelsDaCor(texto, Color.GREEN));
    }

    @Test
    public void abrirORadialMantemOTamanho() throws Exception {
        Texto texto = adicionarTexto("Cor");
        clicar("Cor");
        menu().findViewById(R.id.buttonCorRadialGradiente).performClick();
        menu().findViewById(R.id.buttonCorLinearGradiente).performClick();
        menu().findViewById(R.id.buttonCorRadialGradiente).performClick();

        // Switching to linear and back keeps the radial size at 100, which shows as progress 99
        // under the same progress-plus-one rule.
        assertEquals(100, texto.getTamanhoGradienteRadialTexto());
        assertEquals(99, ((SeekBar) menu().findViewById(R.id.seekBarTamanhoGradienteRadial)).getProgress());
    }

    @Test
    public void editorDeParadaRadialMostraSoAPaleta() throws Exception {
        adicionarTexto("Cor");
        clicar("Cor");
        menu().findViewById(R.id.buttonCorRadialGradiente).performClick();
        ((LinearLayout) menu().findViewById(R.id.llContColorsRadialGradiente)).getChildAt(0).performClick();
        // The wait lets the stop editor open before its views are checked.
        Ajuda.esperar(() -> true);

        assertTrue(menu().findViewById(R.id.colorPickerCor).isShown());
        // For a radial stop only the palette shows, without the type buttons.
        assertEquals(View.GONE, menu().findViewById(R.id.llContButtonsTipoCor).getVisibility());
    }
}
