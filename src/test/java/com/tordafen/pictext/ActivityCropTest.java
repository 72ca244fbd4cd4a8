/*
 * Robolectric tests of ActivityCrop. Each test opens it on a generated picture through the
 * imagePath and tipoCrop extras, drives the aspect buttons and CropView gestures, then presses
 * crop and decodes the file named by the imageCroped result extra. The tests check the cut
 * picture's size and colours, transparency outside shaped cuts, recovery from a failed decode, and
 * that the picture stays within the window after a rotation or after a zoom and drag.
 */
package com.tordafen.pictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class ActivityCropTest {

    private ActivityController<ActivityCrop> controller;

    /**
     * Makes a 400x300 picture in the cache folder; the checks expect the given colours to lie side
     * by side from left to right.
     */
    private File fonte(String nome, int... cores) throws Exception {
        return Ajuda.criarImagem(new File(RuntimeEnvironment.getApplication().getCacheDir(), nome), 400, 300, cores);
    }

    private ActivityCrop abrir(File fonte) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCrop.class)
                .putExtra("imagePath", fonte.getAbsolutePath())
                .putExtra("tipoCrop", Aspectos.TipoCrop.ADD_IMAGE);
        // setup() takes the activity through create, start, resume and visible. Idling the main
        // looper then runs the work it posted, so the view is laid out and showing the picture
        // before the test touches it.
        controller = Robolectric.buildActivity(ActivityCrop.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private CropView cropView(ActivityCrop activity) {
        return (CropView) activity.findViewById(com.mp3apps.pictext.R.id.customView);
    }

    /** Presses the crop button and returns the cut picture. */
    private Bitmap cortar(final ActivityCrop activity) throws Exception {
        // The crop runs in the background, so the test waits until the activity finishes before it
        // reads the result.
        activity.findViewById(com.mp3apps.pictext.R.id.buttonCrop).performClick();
        Ajuda.esperar(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String caminho = shadowOf(activity).getResultIntent().getStringExtra("imageCroped");
        return BitmapFactory.decodeFile(caminho);
    }

    private Bitmap cortar(String aspecto) throws Exception {
        // Green, red, red and blue give a red centre with green and blue at the edges, so a cut
        // that drifts sideways changes the sampled colours.
        ActivityCrop activity = abrir(fonte("fonte.png", Color.GREEN, Color.RED, Color.RED, Color.BLUE));
        // Picks the aspect button whose label matches the given text inside the button bar.
        Ajuda.comTexto(activity.findViewById(com.mp3apps.pictext.R.id.barraContButtonsCrop), aspecto).performClick();
        return cortar(activity);
    }

    @Test
    public void recorteRetangularSaiNoAspectoEscolhido() throws Exception {
        Bitmap recorte = cortar("1:1");

        // A square from the middle of the 400x300 picture: its full height, x from 50 to 350.
        assertEquals(300, recorte.getHeight(), 3);
        assertEquals(recorte.getHeight(), recorte.getWidth(), 3);
        int w = recorte.getWidth(), h = recorte.getHeight();
        // In the 300-wide square, w/12 is 25, which maps to source x 75 in the green band. The
        // centre at 150 maps to source 200, which is red. At 275 the source x is 325, which is
        // blue.
        Ajuda.assertCor(Color.GREEN, recorte.getPixel(w / 12, h / 2));
        Ajuda.assertCor(Color.RED, recorte.getPixel(w / 2, h / 2));
        Ajuda.assertCor(Color.BLUE, recorte.getPixel(w - w / 12, h / 2));
    }

    @Test
    public void recorteEmFormaSaiTransparenteForaDaForma() throws Exception {
        Bitmap recorte = cortar(RuntimeEnvironment.getApplication().getString(com.mp3apps.pictext.R.string.circulo_crop));

        assertTrue(recorte.hasAlpha());
        // Pixel (1,1) lies in the corner outside the circle, so it must be fully transparent,
        // while the centre keeps the picture.
        assertEquals(0, Color.alpha(recorte.getPixel(1, 1)));
        Ajuda.assertCor(Color.RED, recorte.getPixel(recorte.getWidth() / 2, recorte.getHeight() / 2));
    }

    /** A 24-bit BMP of one colour: BitmapFactory shows it, the region decoder refuses it. */
    private File bmp(int cor) throws Exception {
        // The + is applied before the &, so each row is rounded up to a multiple of 4 bytes. For w
        // = 40, 120 + 3 gives 123, and masking with ~3 gives 120, so these rows need no padding.
        int w = 40, h = 30, linha = w * 3 + 3 & ~3;
        // The 54 bytes are the 14-byte file header plus the 40-byte info header of the BMP format.
        // The file is 54 + 120 × 30 = 3654 bytes.
        ByteBuffer b = ByteBuffer.allocate(54 + linha * h).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds the signature, file size, pixel offset 54, header size 40, width,
        // height, one plane, 24 bits per pixel, no compression and the pixel data size.
        b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(54).putInt(40).putInt(w).putInt(h)
                .putShort((short) 1).putShort((short) 24).putInt(0).putInt(linha * h).putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int y = 0; y < h; y++) {
            // BMP stores each 24-bit pixel as blue, green, red.
            for (int x = 0; x < w; x++) b.put((byte) Color.blue(cor)).put((byte) Color.green(cor)).put((byte) Color.red(cor));
            // Skips the row padding, which is 0 bytes here but keeps the layout right for other
            // widths.
            b.position(b.position() + linha - w * 3);
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fonte.bmp");
        FileOutputStream out = new FileOutputStream(f);
        out.write(b.array());
        out.close();
        return f;
    }

    @Test
    public void recorteQueFalhaDeixaATelaComoEstava() throws Exception {
        final ActivityCrop activity = abrir(bmp(Color.RED));
        activity.findViewById(com.mp3apps.pictext.R.id.buttonCrop).performClick();
        // A failed crop ends once the progress dialog is closed, not with the activity finishing.
        Ajuda.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());

        // No result: the screen stays, still drawing the picture, and takes another aspect.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        // Choosing another aspect proves the screen still responds, and the drawn centre proves
        // the picture is still loaded.
        Ajuda.comTexto(activity.findViewById(com.mp3apps.pictext.R.id.barraContButtonsCrop), "1:1").performClick();
        CropView cropView = cropView(activity);
        Ajuda.assertCor(Color.RED, Ajuda.desenhar(cropView).getPixel(cropView.getWidth() / 2, cropView.getHeight() / 2));
    }

    @Test
    public void outraImagemDepoisDoLayoutEGiro() throws Exception {
        ActivityCrop activity = abrir(fonte("fonte.png", Color.GREEN));
        CropView cropView = cropView(activity);
        // The picture is swapped after the first layout, so the new one has to be fitted without a
        // new layout pass.
        cropView.setImageWork(fonte("outra.png", Color.MAGENTA).getAbsolutePath());

        // Turned to landscape, the darkened overlay covers the whole new width and the picture,
        // fitted again, fills the window in the middle.
        RuntimeEnvironment.setQualifiers("+land");
        // The test keeps using the same activity and view after the change, so it checks the
        // orientation change in place.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap tela = Ajuda.desenhar(cropView);
        assertTrue(cropView.getWidth() > cropView.getHeight());
        // The right edge lies outside the crop window, so it shows the overlay's alpha of about
        // 200.
        assertEquals(200, Color.alpha(tela.getPixel(cropView.getWidth() - 2, cropView.getHeight() / 2)), 5);
        Ajuda.assertCor(Color.MAGENTA, tela.getPixel(cropView.getWidth() / 2, cropView.getHeight() / 2));

        Bitmap recorte = cortar(activity);
        // The cut comes from the 400x300 magenta picture at its own scale, so the full width is
        // 400 and its centre (200, 150) is magenta.
        assertEquals(400, recorte.getWidth(), 3);
        Ajuda.assertCor(Color.MAGENTA, recorte.getPixel(200, 150));
    }

    /**
     * Builds one MotionEvent with a pointer for each x,y pair, with ids 0 to n-1 and pressure and
     * size of 1. The remaining obtain arguments are meta state, button state, x and y precision,
     * device, edge flags, source and flags.
     */
    private static MotionEvent toque(long t, int acao, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = 1;
            pc[i].size = 1;
        }
        return MotionEvent.obtain(t, t, acao, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers on a row through (cx, cy), moving from d0 to d1 either side of it. */
    private static void pincar(View v, float cx, float cy, float d0, float d1) {
        long t = SystemClock.uptimeMillis();
        // Putting pointer index 1 into the action marks the second finger as the one going down or
        // up.
        int segundo = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        v.dispatchTouchEvent(toque(t, MotionEvent.ACTION_DOWN, cx - d0, cy));
        v.dispatchTouchEvent(toque(t, MotionEvent.ACTION_POINTER_DOWN | segundo, cx - d0, cy, cx + d0, cy));
        for (int i = 1; i <= 10; i++) {
            float d = d0 + (d1 - d0) * i / 10;
            // Ten equal steps from d0 to d1. With 85 and 155, the first step puts each finger 92
            // from the centre and the last puts it 155 from the centre.
            v.dispatchTouchEvent(toque(t += 20, MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy));
        }
        v.dispatchTouchEvent(toque(t, MotionEvent.ACTION_POINTER_UP | segundo, cx - d1, cy, cx + d1, cy));
        v.dispatchTouchEvent(toque(t, MotionEvent.ACTION_UP, cx - d1, cy));
    }

    @Test
    public void afastarDepoisDeArrastarNaoTiraAImagemDaJanela() throws Exception {
        ActivityCrop activity = abrir(fonte("fonte.png", Color.GREEN, Color.RED, Color.RED, Color.BLUE));
        CropView cropView = cropView(activity);
        float w = cropView.getWidth(), h = cropView.getHeight();
        // The fingers spread from 170 to 310 apart around the centre, which zooms the picture in.
        pincar(cropView, w / 2, h / 2, 85, 155);
        Ajuda.animar();
        // Dragged right as far as it goes, the picture's left edge stops at the window's.
        long t = SystemClock.uptimeMillis();
        cropView.dispatchTouchEvent(toque(t, MotionEvent.ACTION_DOWN, 20, h / 2));
        // Drags right in 40-pixel steps from x 20 to the view's width, far more than the picture
        // can move.
        for (int x = 60; x <= w; x += 40) cropView.dispatchTouchEvent(toque(t += 20, MotionEvent.ACTION_MOVE, x, h / 2));
        cropView.dispatchTouchEvent(toque(t, MotionEvent.ACTION_UP, w, h / 2));
        // Pinched back to the fitted size around a point on the right.
        Ajuda.animar();
        // Pinching back around a point right of the centre would pull the picture's left edge into
        // the window unless the view keeps it covered.
        pincar(cropView, w * 0.7f, h / 2, 155, 85);

        Bitmap recorte = cortar(activity);
        // After the zoom, drag and pinch back, the cut still spans the whole picture, green at the
        // left edge and blue at the right.
        assertEquals(400, recorte.getWidth(), 3);
        Ajuda.assertCor(Color.GREEN, recorte.getPixel(10, 150));
        Ajuda.assertCor(Color.BLUE, recorte.getPixel(390, 150));
    }
}
