package com.tordafen.pictext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.mp3apps.pictext.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Starts the editor as the launcher does and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public abstract class Editor {

    protected ActivityController<ActivityPrincipal> controller;
    protected ActivityPrincipal activity;
    protected Background background;

    @Before
    public void iniciar() throws Exception {
        // FileProvider keeps its roots in a static cache by authority; each test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Glide is a singleton too, built on the first test's application.
        Glide.tearDown();
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(ActivityPrincipal.class).setup();
        activity = controller.get();
        background = (Background) activity.findViewById(R.id.background);
        // The test waits for a laid-out canvas and a named temporary project file. Every helper
        // that maps coordinates depends on the scale.
        Ajuda.esperar(() -> background.getScale() > 0 && !background.getFileProjetoTemp().getName().isEmpty());
        Ajuda.animar();
    }

    /** Clicks the button with this text in the shown row of the activity or in the bottom bar. */
    protected void clicar(String texto) throws Exception {
        // If no shown view has this text, comTexto returns null and the click throws.
        Ajuda.comTexto(activity.getWindow().getDecorView(), texto).performClick();
        Ajuda.animar();
    }

    protected View menu() {
        // The open menu is always the first child of the bottom bar.
        return ((ViewGroup) activity.findViewById(R.id.barraInferior)).getChildAt(0);
    }

    protected Fragment fragmento() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.barraInferior);
    }

    /** Types into the open dialog and presses its positive button. */
    protected void responderDialogo(String texto) throws Exception {
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Ajuda.primeiro(dialogo.getWindow().getDecorView(), EditText.class)).setText(texto);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ajuda.esperar(() -> true);
    }

    protected Texto adicionarTexto(String texto) throws Exception {
        clicar("Texto");
        responderDialogo(texto);
        // The text just added is the selected element.
        return (Texto) background.getElementoSel();
    }

    /** Answers the permission request that the last action made, granting it. */
    protected void concederPermissao(String permissao, int codigo) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissao);
        // The shadow grant lets later permission checks pass, and the callback is delivered as the
        // system would after the dialog.
        activity.onRequestPermissionsResult(codigo, new String[]{permissao}, new int[]{PackageManager.PERMISSION_GRANTED});
        Ajuda.esperar(() -> true);
    }

    /** The next activity started for a result, past the permission requests. */
    protected Intent proximoPedido() {
        Intent pedido;
        do {
            // Permission requests appear as started activities too. They are skipped so the caller
            // gets the real intent.
            pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(pedido.getAction()));
        return pedido;
    }

    /** The next activity started, past the permission requests. */
    protected Intent proximaActivity() {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** Waits until the progress dialog of the last task is dismissed. */
    protected void esperarDialogo() throws Exception {
        // Only the most recent dialog is checked.
        Ajuda.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Cuts the picture with the crop screen that the activity started, and hands its result back. */
    protected void cortar(String aspecto) throws Exception {
        Intent pedido = proximoPedido();
        // The crop screen is built from the exact intent the editor sent, so its extras reach it.
        final ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, pedido).setup().get();
        Ajuda.esperar(() -> true);
        if (aspecto != null) Ajuda.comTexto(crop.findViewById(R.id.barraContButtonsCrop), aspecto).performClick();
        crop.findViewById(R.id.buttonCrop).performClick();
        // The result is read only after the crop screen finishes, then handed back against the
        // same request.
        Ajuda.esperar(() -> crop.isFinishing());
        shadowOf(activity).receiveResult(pedido, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Ajuda.esperar(() -> true);
    }

    /** Picks this picture in the gallery that the activity opened. */
    protected void escolherNaGaleria(File imagem) throws Exception {
        Intent galeria = proximoPedido();
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        // The gallery answer is a file URI to the picture.
        shadowOf(activity).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagem)));
        Ajuda.esperar(() -> true);
    }

    /** Sets the background from a picture of the gallery, cut to the aspect (null: the first, ORIGINAL). */
    protected void fundoDaGaleria(File imagem, String aspecto) throws Exception {
        clicar("Fundo da galeria");
        if (!Utilidades.temPermissionGravarParticao())
            concederPermissao(Manifest.permission.WRITE_EXTERNAL_STORAGE, Utilidades.PERMISSAO_GALERIA);
        escolherNaGaleria(imagem);
        cortar(aspecto);
    }

    protected File imagem(String nome, int width, int height, int... cores) throws Exception {
        return Ajuda.criarImagem(new File(RuntimeEnvironment.getApplication().getCacheDir(), nome), width, height, cores);
    }

    /** Adds a picture from the gallery, uncut (the crop screen's first aspect, ORIGINAL). */
    protected Imagem adicionarImagem(File imagem) throws Exception {
        clicar("Galeria");
        if (!Utilidades.temPermissionGravarParticao())
            concederPermissao(Manifest.permission.WRITE_EXTERNAL_STORAGE, Utilidades.PERMISSAO_GALERIA);
        escolherNaGaleria(imagem);
        cortar(null);
        return (Imagem) background.getElementoSel();
    }

    protected Imagem adicionarImagem() throws Exception {
        return adicionarImagem(imagem("foto.png", 300, 200, Color.RED, Color.BLUE));
    }

    /** Sends a touch to the canvas at a point given in background pixels. */
    protected void tocar(int acao, float x, float y) throws Exception {
        float scale = background.getScale();
        // The canvas is centred in the view. For example, with a view 400 wide, a canvas 1080 wide
        // and scale 0.25, the offset is (400 - 270) / 2 = 65, so x = 2 maps to 65.5.
        float vx = (background.getWidth() - background.getWidthBackgroundOriginal() * scale) / 2 + x * scale;
        float vy = (background.getHeight() - background.getHeightBackgroundOriginal() * scale) / 2 + y * scale;
        long agora = SystemClock.uptimeMillis();
        MotionEvent evento = MotionEvent.obtain(agora, agora, acao, vx, vy, 0);
        background.dispatchTouchEvent(evento);
        evento.recycle();
        Ajuda.esperar(() -> true);
    }

    /** Taps the canvas where no element is, which deselects them all. */
    protected void tocarVazio() throws Exception {
        // Point (2,2) is near the corner, where no element is expected.
        tocar(MotionEvent.ACTION_DOWN, 2, 2);
        tocar(MotionEvent.ACTION_UP, 2, 2);
    }

    protected void arrastar(float x0, float y0, float x1, float y1) throws Exception {
        tocar(MotionEvent.ACTION_DOWN, x0, y0);
        // A midpoint move is sent before the end point, so the drag arrives as two steps.
        tocar(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        tocar(MotionEvent.ACTION_MOVE, x1, y1);
        tocar(MotionEvent.ACTION_UP, x1, y1);
    }

    /** The colour of the rendered canvas at a point given in background pixels. */
    protected int corNaTela(float x, float y) {
        float scale = background.getScale();
        float vx = (background.getWidth() - background.getWidthBackgroundOriginal() * scale) / 2 + x * scale;
        float vy = (background.getHeight() - background.getHeightBackgroundOriginal() * scale) / 2 + y * scale;
        // View coordinates are rounded to the nearest pixel.
        return Ajuda.desenhar(background).getPixel(Math.round(vx), Math.round(vy));
    }

    /** How many pixels of about this colour the canvas shows inside the element's box. */
    protected int pixelsDaCor(Elemento elemento, int cor) {
        Bitmap tela = Ajuda.desenhar(background);
        float scale = background.getScale();
        float x0 = (background.getWidth() - background.getWidthBackgroundOriginal() * scale) / 2 + elemento.getPosX() * scale;
        float y0 = (background.getHeight() - background.getHeightBackgroundOriginal() * scale) / 2 + elemento.getPosY() * scale;
        int n = 0;
        // A 3-pixel margin on each side is skipped, so pixels on the box edge are not counted.
        for (int x = Math.round(x0) + 3; x < x0 + elemento.getWidth() * scale - 3; x++)
            for (int y = Math.round(y0) + 3; y < y0 + elemento.getHeight() * scale - 3; y++)
                if (Ajuda.perto(cor, tela.getPixel(x, y))) n++;
        return n;
    }

    /** Touches the colour picker of the open colour menu at a fraction of its size; returns the colour. */
    protected int tocarPaleta(float fx, float fy) throws Exception {
        View paleta = menu().findViewById(R.id.colorPickerCor);
        long agora = SystemClock.uptimeMillis();
        // Touch coordinates are relative to the picker view.
        MotionEvent evento = MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, paleta.getWidth() * fx, paleta.getHeight() * fy, 0);
        paleta.dispatchTouchEvent(evento);
        Ajuda.esperar(() -> true);
        // This mirrors the picker's layout. Hue is 360·fx. Above the middle, saturation rises from
        // 0 to 1 at full value; below it, value falls from 1 toward 0 at full saturation. For
        // example, fx 0.5 and fy 0.5 give hue 180, saturation 1 and value 1.
        return Color.HSVToColor(new float[]{360 * fx, fy < 0.5f ? fy * 2 : 1, fy < 0.5f ? 1 : 2 - fy * 2});
    }

    /** Presses a button with a touch listener (the +/- buttons repeat while held) and lets go. */
    protected void apertar(int id) throws Exception {
        View botao = menu().findViewById(id);
        long agora = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(agora, agora, MotionEvent.ACTION_UP, 1, 1, 0);
        // Down and up are sent at once, with the same timestamp, so the press counts as a single
        // step.
        botao.dispatchTouchEvent(down);
        botao.dispatchTouchEvent(up);
        Ajuda.esperar(() -> true);
    }
}
