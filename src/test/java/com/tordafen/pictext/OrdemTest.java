/*
 * Tests layer order (back and front), duplication, and the position menu that aligns a selected
 * image or rotated text to canvas edges. It also checks that a copy joins the element list only
 * through the UI thread and gets its own id.
 */
package com.tordafen.pictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mp3apps.pictext.R;

import org.junit.Test;

public class OrdemTest extends Editor {

    @Test
    public void frenteTrasDuplicarEAlinhar() throws Exception {
        // The text goes in first, so it sits at index 0.
        Texto texto = adicionarTexto("Atrás");
        // Clears the selection before the image is added; the image then lands at index 1, on top.
        tocarVazio();
        Imagem imagem = adicionarImagem();
        assertSame(imagem, background.getElementosTela().get(1));

        // "Para trás" moves the image to index 0, and "Para frente" returns it to 1.
        clicar("Para trás");
        assertSame(imagem, background.getElementosTela().get(0));
        clicar("Para frente");
        assertSame(imagem, background.getElementosTela().get(1));

        clicar("Duplicar");
        // Duplication is asynchronous, so the test waits until the list holds three elements.
        Ajuda.esperar(() -> background.getElementosTela().size() == 3);
        Elemento copia = background.getElementosTela().get(2);
        assertTrue(copia instanceof Imagem);
        assertNotSame(imagem, copia);
        assertSame(copia, background.getElementoSel());
        assertTrue(!imagem.getIsSel());
        // The copy sits 20 pixels right of and below the original and takes over the selection.
        assertEquals(imagem.getPosX() + 20, copia.getPosX(), 1);
        assertEquals(imagem.getPosY() + 20, copia.getPosY(), 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuImagem).getVisibility());

        clicar("Posição");
        // Esquerda plus Base puts the left edge at 0 and the bottom edge at the canvas height.
        clicar("Esquerda");
        clicar("Base");
        assertEquals(0, copia.getPosX(), 1);
        assertEquals(background.getHeightBackgroundOriginal(), copia.getPosY() + copia.getHeight(), 1);
        // Direita plus Topo puts the right edge at the canvas width and the top at 0.
        clicar("Direita");
        clicar("Topo");
        assertEquals(background.getWidthBackgroundOriginal(), copia.getPosX() + copia.getWidth(), 1);
        assertEquals(0, copia.getPosY(), 1);

        // The same menu serves texts; a text turned 90 degrees lines its turned box up with the edge.
        background.selectElemento(texto);
        texto.setRot(90);
        clicar("Posição");
        clicar("Esquerda");
        clicar("Meio");
        // A text turned 90 degrees shows a box as wide as its height, centred on the same point,
        // so its visible left edge is centre x minus height / 2.
        assertEquals(0, texto.getPosX() + texto.getWidth() / 2f - texto.getHeight() / 2f, 1);
        assertEquals(background.getHeightBackgroundOriginal() / 2, texto.getPosY() + texto.getHeight() / 2f, 1);
    }

    @Test
    public void paraFrenteNoTopoNaoMuda() throws Exception {
        Texto texto = adicionarTexto("Um");
        tocarVazio();
        Imagem imagem = adicionarImagem();
        // The image is already at the top, so the list order stays as it was.
        clicar("Para frente");
        assertSame(texto, background.getElementosTela().get(0));
        assertSame(imagem, background.getElementosTela().get(1));
    }

    @Test
    public void copiaEntraPelaThreadDaTelaComIdPropria() throws Exception {
        adicionarTexto("Um");
        Ajuda.comTexto(activity.getWindow().getDecorView(), "Duplicar").performClick();
        // The copy is made on a worker thread; the list onDraw walks changes on the UI thread only.
        long fim = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < fim && background.getElementosTela().size() == 1) Thread.sleep(20);
        assertEquals(1, background.getElementosTela().size());
        // Ajuda.esperar lets the queued addition land.
        Ajuda.esperar(() -> background.getElementosTela().size() == 2);
        Elemento copia = background.getElementosTela().get(1);

        // A new element after the copy gets an id of its own and is selected alone.
        tocarVazio();
        Texto novo = adicionarTexto("Dois");
        // The new text's id differs from the copy's, and the copy is no longer selected.
        assertNotEquals(copia.getId(), novo.getId());
        assertFalse(copia.getIsSel());
    }
}
