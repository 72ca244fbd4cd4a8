/*
 * Adds a text and edits it through a dialog, then formats it: font, size steps, bold, italic and
 * underline, letter and line spacing, and alignment. Further tests check that letter spacing 0
 * draws exactly as before and that the font list is not duplicated after a restart. White pixels
 * counted by pixelsDaCor inside the text's box stand for the drawn text.
 */
package com.tordafen.pictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mp3apps.pictext.R;

import org.junit.Test;

public class TextoTest extends Editor {

    @Test
    public void adicionaEEditaTexto() throws Exception {
        Texto texto = adicionarTexto("Olá");

        assertEquals(1, background.getElementosTela().size());
        assertSame(texto, background.getElementosTela().get(0));
        assertEquals("Olá", texto.getText());
        assertTrue(texto.getIsSel());
        // Adding a text replaces the main menu with the text menu.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuTexto).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menuPrincipal).getVisibility());
        // The box lies inside the canvas and the white text shows in it.
        assertTrue(texto.getPosX() >= 0 && texto.getPosX() + texto.getWidth() <= background.getWidthBackgroundOriginal());
        // At least one white pixel inside the box shows that the text is drawn.
        assertTrue(pixelsDaCor(texto, Color.WHITE) > 0);

        clicar("Editar");
        // The dialog's answer replaces the text.
        responderDialogo("Tchau");
        assertEquals("Tchau", texto.getText());
    }

    @Test
    public void formataFonteTamanhoEstiloEspacamentoEAlinhamento() throws Exception {
        Texto texto = adicionarTexto("Abc");

        clicar("Fonte");
        ((LinearLayout) menu().findViewById(R.id.linearLayoutContTextFonts)).getChildAt(1).performClick();
        assertEquals("DejaVuSerif.ttf", texto.getFontName());

        clicar("Tamanho");
        apertar(R.id.buttonMaisTextSize);
        // Each step is 0.1 from 8.0: one plus gives 8.1, then two minus give 7.9; 0.001 covers
        // float error.
        assertEquals(8.1f, texto.getFontSize(), 0.001f);
        apertar(R.id.buttonMenosTextSize);
        apertar(R.id.buttonMenosTextSize);
        assertEquals(7.9f, texto.getFontSize(), 0.001f);

        clicar("Estilo");
        // White pixels in plain style, the baseline for showing that bold and the other styles add
        // ink.
        int finos = pixelsDaCor(texto, Color.WHITE);
        menu().findViewById(R.id.buttonStyleTextNegrito).performClick();
        menu().findViewById(R.id.buttonStyleTextItalico).performClick();
        menu().findViewById(R.id.buttonStyleTextSublinhado).performClick();
        assertTrue(texto.getIsNegrito() && texto.getIsItalico() && texto.getIsSublinhado());
        assertTrue(pixelsDaCor(texto, Color.WHITE) > finos);
        // Italic toggles off on its own, and bold stays on.
        menu().findViewById(R.id.buttonStyleTextItalico).performClick();
        assertTrue(texto.getIsNegrito() && !texto.getIsItalico());

        clicar("Espaçamento");
        ((SeekBar) menu().findViewById(R.id.seekBarLetterSpacing)).setProgress(30);
        ((SeekBar) menu().findViewById(R.id.seekBarLineSpacing)).setProgress(12);
        // Seek bar progress is stored as the spacing value unchanged.
        assertEquals(30, texto.getLetterSpacing());
        assertEquals(12, texto.getLineSpacing());

        clicar("Alinhamento");
        menu().findViewById(R.id.buttonAlignTextRight).performClick();
        menu().findViewById(R.id.buttonAlignTextBottom).performClick();
        assertEquals(Texto.ALIGN_TEXT_RIGHT, texto.getAlignText());
        assertEquals(Texto.VERTICAL_ALIGN_TEXT_BOTTOM, texto.getAlignTextVertical());
        // Back from alignment should land on the spacing fragment opened before it.
        activity.onBackPressed();
        Ajuda.esperar(() -> true);
        assertTrue(fragmento() instanceof FragmentMenuTextSpacing);
    }

    @Test
    public void espacamentoDeLetrasVoltaAZero() throws Exception {
        adicionarTexto("Abc");
        clicar("Espaçamento");
        // Canvas drawn before any letter spacing, the reference for both comparisons.
        Bitmap semEspaco = Ajuda.desenhar(background);
        SeekBar letras = (SeekBar) menu().findViewById(R.id.seekBarLetterSpacing);
        letras.setProgress(15);
        assertFalse(Ajuda.desenhar(background).sameAs(semEspaco));
        letras.setProgress(0);
        // Progress 0 must draw exactly like the untouched text, not merely close to it.
        assertTrue(Ajuda.desenhar(background).sameAs(semEspaco));
    }

    @Test
    public void fontesAparecemUmaVezAoVoltarAoApp() throws Exception {
        adicionarTexto("Abc");
        clicar("Fonte");
        controller.pause().stop().restart().start().resume();
        Ajuda.esperar(() -> true);

        // One font button per entry of fonts_array; a duplicated list after the restart would fail
        // this count.
        int fontes = activity.getResources().getStringArray(R.array.fonts_array).length;
        assertEquals(fontes, ((LinearLayout) menu().findViewById(R.id.linearLayoutContTextFonts)).getChildCount());
    }
}
