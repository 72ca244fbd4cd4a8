/*
 * Adds images to the canvas from the gallery and the camera and exercises the image menu: blur,
 * transparency and border. A final test sets a blur beyond the blur script's range. The gallery
 * test first denies storage permission so the request flow runs. The camera test writes its own
 * photo to the output Uri before delivering the result. Colours are read at points worked out from
 * the selected Imagem's position and size.
 */
package com.tordafen.pictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import com.mp3apps.pictext.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

public class ImagemTest extends Editor {

    @Test
    public void adicionaImagemDaGaleriaCortada() throws Exception {
        // With storage denied, tapping Galeria has to ask for permission first instead of opening
        // the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clicar("Galeria");
        assertEquals(Utilidades.PERMISSAO_GALERIA, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric records the system permission request as an activity started for a result,
        // with ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Grants the permission and answers with the same request code, so the gallery flow
        // carries on.
        concederPermissao(Manifest.permission.WRITE_EXTERNAL_STORAGE, Utilidades.PERMISSAO_GALERIA);
        escolherNaGaleria(imagem("foto.png", 400, 200, Color.RED, Color.BLUE));
        cortar("1:1");

        Imagem imagem = (Imagem) background.getElementoSel();
        // The cropped picture becomes the only element, and it is selected.
        assertEquals(1, background.getElementosTela().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuImagem).getVisibility());
        // The square cut from the middle of the picture, fitted inside the canvas and centred.
        assertEquals(imagem.getWidth(), imagem.getHeight(), 2);
        assertTrue(imagem.getWidth() <= background.getWidthBackgroundOriginal());
        // The image's centre x equals half the canvas width.
        assertEquals(background.getWidthBackgroundOriginal() / 2, imagem.getPosX() + imagem.getWidth() / 2f, 2);
        // A 400x200 picture cut square from the middle spans x 100 to 300, so the red/blue split
        // at 200 stays at its centre; the quarter points must therefore be red and blue.
        Ajuda.assertCor(Color.RED, corNaTela(imagem.getPosX() + imagem.getWidth() / 4f, imagem.getPosY() + imagem.getHeight() / 2f));
        Ajuda.assertCor(Color.BLUE, corNaTela(imagem.getPosX() + imagem.getWidth() * 3 / 4f, imagem.getPosY() + imagem.getHeight() / 2f));
    }

    @Test
    public void adicionaImagemDaCamera() throws Exception {
        clicar("Câmera");
        concederPermissao(Manifest.permission.CAMERA, Utilidades.PERMISSAO_CAMERA);
        // The next intent the activity started must be the capture request.
        Intent camera = proximoPedido();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera app writes its picture through the content Uri that it was given.
        Uri saida = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", saida.getScheme());
        // Writes a 320x240 magenta JPEG through the given Uri; closing the stream before the
        // result arrives makes sure the bytes are there when the app reads them.
        Bitmap foto = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.MAGENTA);
        OutputStream out = activity.getContentResolver().openOutputStream(saida);
        foto.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data Intent, so the picture can only come from the Uri handed out.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Ajuda.esperar(() -> true);
        // cortar is given null instead of an aspect; the proportion check below expects the
        // photo's 4:3 to be kept.
        cortar(null);

        Imagem imagem = (Imagem) background.getElementoSel();
        // 320 / 240 = 1.33, with 0.02 allowed for rounding.
        assertEquals(320f / 240f, imagem.getWidth() / (float) imagem.getHeight(), 0.02f);
        Ajuda.assertCor(Color.MAGENTA, corNaTela(imagem.getPosX() + imagem.getWidth() / 2f, imagem.getPosY() + imagem.getHeight() / 2f));
    }

    @Test
    public void transparenciaDesfoqueEBorda() throws Exception {
        // The 300x300 picture will be centred: this is the canvas under its red half (on a row of
        // the textures' tiles that their dots leave plain).
        float xQuarto = background.getWidthBackgroundOriginal() / 2 - 100, yMeio = background.getHeightBackgroundOriginal() / 2 + 36;
        // The canvas colour at that point before the image exists, used later to show that full
        // transparency hides the image.
        int fundo = corNaTela(xQuarto, yMeio);
        Imagem imagem = adicionarImagem(imagem("foto.png", 300, 300, Color.RED, Color.BLUE));
        float meioX = imagem.getPosX() + imagem.getWidth() / 2f, meioY = imagem.getPosY() + imagem.getHeight() / 2f;

        clicar("Desfoque");
        ((SeekBar) menu().findViewById(R.id.seekBarImageBlur)).setProgress(200);
        // Seek bar progress 200 is stored as a blur of 200.
        assertEquals(200, imagem.getBlur());
        // The sharp red/blue edge in the middle is blurred into a mix of both.
        int borrado = corNaTela(meioX, meioY);
        // Both channels above 60 mean red and blue have mixed across the edge.
        assertTrue(Color.red(borrado) > 60 && Color.blue(borrado) > 60);
        // The button with this id lowers the blur by one, 200 to 199.
        apertar(R.id.buttonMenosTextSize);
        assertEquals(199, imagem.getBlur());
        ((SeekBar) menu().findViewById(R.id.seekBarImageBlur)).setProgress(0);

        clicar("Transparência");
        // With the blur back at 0 and the transparency still at 0, the red half shows unchanged.
        Ajuda.assertCor(Color.RED, corNaTela(xQuarto, yMeio));
        ((SeekBar) menu().findViewById(R.id.seekBarImageTransparency)).setProgress(255);
        assertEquals(255, imagem.getTransparency());
        // At 255 the image vanishes and the canvas colour read before it was added shows through.
        Ajuda.assertCor(fundo, corNaTela(xQuarto, yMeio));
        apertar(R.id.buttonMenosImageTransparency);
        // The minus button steps the transparency down by one, 255 to 254.
        assertEquals(254, imagem.getTransparency());
        ((SeekBar) menu().findViewById(R.id.seekBarImageTransparency)).setProgress(0);

        clicar("Borda");
        ((SeekBar) menu().findViewById(R.id.seekBarImageBorderSize)).setProgress(100);
        // Progress 100 becomes a border size of 100f.
        assertEquals(100f, imagem.getBorderSize(), 0);
        clicar("Cor da borda");
        int cor = tocarPaleta(0.3f, 0.5f);
        assertEquals(cor, imagem.getBorderColor());
        // The border shows around the image, inside the element's box.
        Ajuda.assertCor(cor, corNaTela(imagem.getPosX() + 3, meioY));
        // The centre is the picture itself, so it must not take the border colour.
        assertNotEquals(cor, corNaTela(meioX, meioY));
    }

    @Test
    public void desfoqueRecusadoMantemAImagem() throws Exception {
        Imagem imagem = adicionarImagem(imagem("foto.png", 300, 300, Color.RED, Color.BLUE));
        // A project may hold a blur past the script's radius of 25: the blur fails and the image
        // is drawn as it is, with its border, on every draw.
        imagem.setBorderSize(100);
        imagem.setBlur(260);
        // Two passes, each forcing a new render, show that the refused blur leaves the image
        // drawable again on the next draw.
        for (int i = 0; i < 2; i++) {
            imagem.setGerarNovo(true);
            Ajuda.assertCor(Color.RED, corNaTela(imagem.getPosX() + imagem.getWidth() / 4f, imagem.getPosY() + imagem.getHeight() / 2f));
        }
        // The working bitmap survives the failed blur.
        assertFalse(imagem.getImageWork().isRecycled());
    }
}
