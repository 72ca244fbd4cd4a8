package com.tordafen.pictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ImageView;

import com.mp3apps.pictext.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import servidor.ServidorAdesivos;

public class AdesivosTest extends Editor {

    private ServidorAdesivos servidor;

    private void conectar(boolean conectado) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(!conectado ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void iniciarServidor() throws Exception {
        servidor = new ServidorAdesivos(new File("stubs/servidor"), 0);
        Utilidades.URL_SERVER = "http://127.0.0.1:" + servidor.getPorta() + "/";
        conectar(true);
    }

    @After
    public void pararServidor() {
        if (servidor != null) servidor.parar();
    }

    private GridView grade() {
        return (GridView) menu().findViewById(R.id.gridViewAdesivos);
    }

    private File cache() {
        return new File(Utilidades.getDiskCacheDir(), "adesivos.json");
    }

    @Test
    public void listaDoServidorMiniaturasETocarAdiciona() throws Exception {
        iniciarServidor();
        clicar("Adesivos");
        Ajuda.esperar(() -> grade().getAdapter() != null && grade().getChildCount() == 3);
        assertTrue(cache().exists());
        Ajuda.esperar(() -> ((ImageView) grade().getChildAt(2)).getDrawable() != null);

        // estrela.png, a yellow star of 128x128.
        grade().performItemClick(grade().getChildAt(2), 2, 0);
        Ajuda.esperar(() -> background.getElementosTela().size() == 1);
        Imagem adesivo = (Imagem) background.getElementosTela().get(0);
        assertEquals(128, adesivo.getWidth());
        assertEquals(128, adesivo.getHeight());
        tocarVazio();
        Ajuda.assertCor(0xFFFDD835, corNaTela(adesivo.getPosX() + 64, adesivo.getPosY() + 64));
    }

    @Test
    public void semServidorMostraListaGuardada() throws Exception {
        iniciarServidor();
        clicar("Adesivos");
        Ajuda.esperar(() -> cache().exists());
        activity.onBackPressed();
        servidor.parar();
        servidor = null;

        clicar("Adesivos");
        assertEquals(3, grade().getAdapter().getCount());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void semInternetNemListaGuardadaAvisa() throws Exception {
        conectar(false);
        clicar("Adesivos");
        Ajuda.esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sem_internet_adesivos), ShadowToast.getTextOfLatestToast());
        assertNull(grade().getAdapter());
    }
}
