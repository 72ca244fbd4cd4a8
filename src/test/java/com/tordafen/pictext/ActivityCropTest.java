package com.tordafen.pictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityCropTest {

    private Bitmap cortar(String aspecto) throws Exception {
        File fonte = Ajuda.criarImagem(new File(RuntimeEnvironment.getApplication().getCacheDir(), "fonte.png"),
                400, 300, Color.GREEN, Color.RED, Color.RED, Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCrop.class)
                .putExtra("imagePath", fonte.getAbsolutePath())
                .putExtra("tipoCrop", Aspectos.TipoCrop.ADD_IMAGE);
        ActivityController<ActivityCrop> controller = Robolectric.buildActivity(ActivityCrop.class, intent).setup();
        final ActivityCrop activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        Ajuda.comTexto(activity.findViewById(com.mp3apps.pictext.R.id.barraContButtonsCrop), aspecto).performClick();
        activity.findViewById(com.mp3apps.pictext.R.id.buttonCrop).performClick();
        Ajuda.esperar(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String caminho = shadowOf(activity).getResultIntent().getStringExtra("imageCroped");
        return BitmapFactory.decodeFile(caminho);
    }

    @Test
    public void recorteRetangularSaiNoAspectoEscolhido() throws Exception {
        Bitmap recorte = cortar("1:1");

        // A square from the middle of the 400x300 picture: its full height, x from 50 to 350.
        assertEquals(300, recorte.getHeight(), 3);
        assertEquals(recorte.getHeight(), recorte.getWidth(), 3);
        int w = recorte.getWidth(), h = recorte.getHeight();
        Ajuda.assertCor(Color.GREEN, recorte.getPixel(w / 12, h / 2));
        Ajuda.assertCor(Color.RED, recorte.getPixel(w / 2, h / 2));
        Ajuda.assertCor(Color.BLUE, recorte.getPixel(w - w / 12, h / 2));
    }

    @Test
    public void recorteEmFormaSaiTransparenteForaDaForma() throws Exception {
        Bitmap recorte = cortar(RuntimeEnvironment.getApplication().getString(com.mp3apps.pictext.R.string.circulo_crop));

        assertTrue(recorte.hasAlpha());
        assertEquals(0, Color.alpha(recorte.getPixel(1, 1)));
        Ajuda.assertCor(Color.RED, recorte.getPixel(recorte.getWidth() / 2, recorte.getHeight() / 2));
    }
}
