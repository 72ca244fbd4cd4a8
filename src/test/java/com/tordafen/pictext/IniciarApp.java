/*
 * Starts a ServidorAdesivos on the stubs/servidor folder, using the port from
 * Utilidades.URL_SERVER, and reports a connected Wi-Fi network. Then it builds ActivityPrincipal,
 * waits until the canvas has a scale and animations finish, and saves the window as a PNG. The
 * server is stopped at the end.
 */
package com.tordafen.pictext;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import servidor.ServidorAdesivos;

/**
 * The start command, not a unit test: with the network connected and the sticker stand-in
 * listening where the url_server resource points, launches the editor and writes its screen to
 * target/tela.png.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        // The server must be listening before the activity starts, and its port is the one parsed
        // from the URL the app uses.
        ServidorAdesivos servidor = new ServidorAdesivos(new File("stubs/servidor"), Uri.parse(Utilidades.URL_SERVER).getPort());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as connected Wi-Fi for every connectivity check the app makes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ActivityPrincipal activity = Robolectric.buildActivity(ActivityPrincipal.class).setup().get();
        // A scale above zero shows that the background view has been measured and sized.
        Ajuda.esperar(() -> ((Background) activity.findViewById(com.mp3apps.pictext.R.id.background)).getScale() > 0);
        Ajuda.animar();

        // Draws the whole decor view, so the menus appear in the PNG along with the canvas.
        Bitmap tela = Ajuda.desenhar(activity.getWindow().getDecorView());
        File png = new File("target/tela.png");
        FileOutputStream out = new FileOutputStream(png);
        tela.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Tela: " + png.getAbsolutePath());
        servidor.parar();
    }
}
