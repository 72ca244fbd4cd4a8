/*
 * Drives touch gestures on elements through the corner buttons: selecting and clearing, dragging,
 * resizing from the bottom-right, rotating from the bottom-left, and removing from the top-right.
 * It also tests angle snapping and the size limits for texts and images. The helper ponto maps a
 * point in an element's unrotated box through its rotation, and girar drags the rotate button
 * along a circle around the centre.
 */
package com.tordafen.pictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.mp3apps.pictext.R;

import org.junit.Test;

public class ToqueTest extends Editor {

    /** Size of the corner buttons in background pixels. */
    private float botao() {
        return background.getSizeButton() * background.getScaleInversa();
    }

    /** A point given in the element's own (unrotated) box, where the canvas shows it. */
    private float[] ponto(Elemento e, float x, float y) {
        float[] p = {e.getPosX() + x, e.getPosY() + y};
        Matrix m = new Matrix();
        // Rotates by getRot degrees around the box centre; for a 100x40 box at (0, 0) turned 90,
        // the point (100, 20) maps to (50, 70).
        m.setRotate(e.getRot(), e.getPosX() + e.getWidth() / 2f, e.getPosY() + e.getHeight() / 2f);
        m.mapPoints(p);
        return p;
    }

    /** Drags the rotate button (bottom left) around the centre by the given angle. */
    private void girar(Elemento e, double graus) throws Exception {
        float cx = e.getPosX() + e.getWidth() / 2f, cy = e.getPosY() + e.getHeight() / 2f;
        // Centre of the rotate button, half a button in from the left and bottom edges.
        float[] p0 = ponto(e, botao() / 2, e.getHeight() - botao() / 2);
        double raio = Math.hypot(p0[0] - cx, p0[1] - cy);
        double a0 = Math.atan2(p0[1] - cy, p0[0] - cx);
        // Only the two endpoints are dragged, so a turn past 180 ends where the opposite turn
        // would: 313 ends where -47 does.
        double a1 = a0 + Math.toRadians(graus);
        arrastar(p0[0], p0[1], (float) (cx + raio * Math.cos(a1)), (float) (cy + raio * Math.sin(a1)));
    }

    @Test
    public void selecionaMoveGiraRedimensionaERemove() throws Exception {
        Imagem imagem = adicionarImagem();

        tocarVazio();
        // A tap on empty canvas clears the selection and brings back the main menu.
        assertNull(background.getElementoSel());
        assertTrue(!imagem.getIsSel());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuPrincipal).getVisibility());

        float cx = imagem.getPosX() + imagem.getWidth() / 2f, cy = imagem.getPosY() + imagem.getHeight() / 2f;
        // The down event alone selects the image and switches to the image menu.
        tocar(MotionEvent.ACTION_DOWN, cx, cy);
        assertSame(imagem, background.getElementoSel());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuImagem).getVisibility());
        tocar(MotionEvent.ACTION_UP, cx, cy);

        int x0 = imagem.getPosX(), y0 = imagem.getPosY();
        // Dragging the body moves the position by the same offset, within 2 pixels.
        arrastar(cx, cy, cx - 40, cy + 30);
        assertEquals(x0 - 40, imagem.getPosX(), 2);
        assertEquals(y0 + 30, imagem.getPosY(), 2);

        // Resizing an image keeps its proportion.
        float proporcao = imagem.getWidth() / (float) imagem.getHeight();
        int w0 = imagem.getWidth();
        // Centre of the resize button at the bottom-right corner.
        float[] br = ponto(imagem, imagem.getWidth() - botao() / 2, imagem.getHeight() - botao() / 2);
        arrastar(br[0], br[1], br[0] + 60, br[1] + 10);
        // The width grows by the 60-pixel horizontal drag; the height follows the proportion
        // rather than the 10-pixel vertical move.
        assertEquals(w0 + 60, imagem.getWidth(), 3);
        assertEquals(proporcao, imagem.getWidth() / (float) imagem.getHeight(), 0.02f);

        // 88 degrees snaps to 90.
        girar(imagem, 88);
        assertEquals(90, imagem.getRot());

        // Tapping the top-right button removes the element, leaving an empty list and the main
        // menu.
        float[] tr = ponto(imagem, imagem.getWidth() - botao() / 2, botao() / 2);
        tocar(MotionEvent.ACTION_DOWN, tr[0], tr[1]);
        tocar(MotionEvent.ACTION_UP, tr[0], tr[1]);
        assertTrue(background.getElementosTela().isEmpty());
        assertNull(background.getElementoSel());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuPrincipal).getVisibility());
    }

    @Test
    public void rotacaoSoTravaPertoDosAngulosRetos() throws Exception {
        Imagem imagem = adicionarImagem();
        girar(imagem, 45);
        // 45 is far from any right angle, so it stays, within 1 degree.
        assertEquals(45, imagem.getRot(), 1);
        // 45 + 313 = 358, within 3 degrees of 360: snaps to 0.
        girar(imagem, 313);
        assertEquals(0, imagem.getRot());
    }

    @Test
    public void redimensionarTextoLivreLimitaAoBotaoEAoFundo() throws Exception {
        Texto texto = adicionarTexto("Livre");
        float[] br = ponto(texto, texto.getWidth() - botao() / 2, texto.getHeight() - botao() / 2);
        // Shrinking far past the minimum stops each side at one button size.
        arrastar(br[0], br[1], br[0] - 5000, br[1] - 5000);
        // Each side stops at one button size, rounded to whole pixels.
        assertEquals(Math.round(botao()), texto.getWidth(), 1);
        assertEquals(Math.round(botao()), texto.getHeight(), 1);

        // Growing far past the maximum stops each side at 1.35 times the canvas.
        br = ponto(texto, texto.getWidth() - botao() / 2, texto.getHeight() - botao() / 2);
        arrastar(br[0], br[1], br[0] + 5000, br[1] + 3000);
        // Each side stops at 1.35 times the canvas.
        assertEquals(background.getWidthBackgroundOriginal() * 1.35f, texto.getWidth(), 2);
        assertEquals(background.getHeightBackgroundOriginal() * 1.35f, texto.getHeight(), 2);
    }

    @Test
    public void redimensionarImagemMantemProporcaoNoMinimo() throws Exception {
        Imagem imagem = adicionarImagem();
        float[] br = ponto(imagem, imagem.getWidth() - botao() / 2, imagem.getHeight() - botao() / 2);
        arrastar(br[0], br[1], br[0] - 5000, br[1] - 5000);
        // 300x200: the smaller side stops at one button size, the other keeps the proportion.
        assertEquals(Math.round(botao()), imagem.getHeight(), 1);
        // 200 stops at one button size, so 300 becomes 1.5 buttons.
        assertEquals(botao() * 1.5f, imagem.getWidth(), 2);
    }
}
