package com.tordafen.pictext;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Test helpers: waiting for work on other threads, pictures made by the tests, finding views.
 */
class Ajuda {

    /**
     * Idles the main looper until the condition holds; AsyncTasks and Glide run on real threads
     * and post back to it.
     */
    static void esperar(Callable<Boolean> condicao) throws Exception {
        // Deadline of 20 s from the first call. Each pass runs the main looper for 20 ms of
        // scheduled time before testing the condition, so a condition of `() -> true` just drains
        // one such slice.
        long fim = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicao.call()) return;
            // Past the deadline the test fails with "timed out". The condition is still checked
            // once more after the last slice.
            if (System.currentTimeMillis() > fim) fail("timed out");
            // The real-time pause lets worker threads make progress between looper slices.
            Thread.sleep(10);
        }
    }

    /**
     * Lets animations (the bottom bar, the canvas aspect) run to their end.
     */
    static void animar() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Writes a PNG in vertical stripes of the given colours, equal in width.
     */
    static File criarImagem(File file, int width, int height, int... cores) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < cores.length; i++) {
            paint.setColor(cores[i]);
            // Stripe bounds are computed in float so the stripes cover the whole width. With width
            // 300 and two colours, the stripes are [0,150) and [150,300).
            canvas.drawRect(width * i / (float) cores.length, 0, width * (i + 1) / (float) cores.length, height, paint);
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * The first view under root that passes the test.
     */
    static View achar(View root, Predicate<View> teste) {
        // Depth-first, parent before children, in child order. Returns null when nothing matches.
        if (teste.test(root)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) root;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                View achado = achar(grupo.getChildAt(i), teste);
                if (achado != null) return achado;
            }
        }
        return null;
    }

    /**
     * The first shown view under root whose text is the given one.
     */
    static View comTexto(View root, String texto) {
        // contentEquals is used because getText may return a styled CharSequence that would never
        // equal a String. Hidden views are skipped.
        return achar(root, v -> v instanceof TextView && v.isShown() && texto.contentEquals(((TextView) v).getText()));
    }

    /**
     * The colours match within 40 in every channel (JPEG and filtering move them a little).
     */
    static void assertCor(int esperada, int cor) {
        if (!perto(esperada, cor)) fail(String.format("expected #%08X but was #%08X", esperada, cor));
    }

    static boolean perto(int a, int b) {
        // Alpha counts too, so a transparent pixel never matches an opaque colour.
        return Math.abs(Color.alpha(a) - Color.alpha(b)) <= 40 && Math.abs(Color.red(a) - Color.red(b)) <= 40
                && Math.abs(Color.green(a) - Color.green(b)) <= 40 && Math.abs(Color.blue(a) - Color.blue(b)) <= 40;
    }

    static View primeiro(View root, Class<?> tipo) {
        return achar(root, tipo::isInstance);
    }

    static Bitmap desenhar(View view) {
        // The view must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
