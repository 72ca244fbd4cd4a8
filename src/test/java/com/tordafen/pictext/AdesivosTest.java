/*
 * Editor tests of the sticker menu. Most tests start a local ServidorAdesivos that serves
 * stubs/servidor on a free port, point Utilidades.URL_SERVER at it and mark the network as
 * connected through Robolectric's ConnectivityManager shadow. They check the grid, the stored list
 * adesivos.json and the sticker that tapping adds to the canvas. The tests also cover no network,
 * a stored list that is newer than the server's, closing the menu during a download, and a server
 * that breaks off or stalls mid-list.
 */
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
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import servidor.ServidorAdesivos;

public class AdesivosTest extends Editor {

    private ServidorAdesivos servidor;

    /**
     * A null active network makes the app see no connection.
     */
    private void conectar(boolean conectado) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(!conectado ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void iniciarServidor() throws Exception {
        // Port 0 lets the system choose a free port, and getPorta returns the one in use.
        // URL_SERVER is static, so every later request in the test goes to this server.
        servidor = new ServidorAdesivos(new File("stubs/servidor"), 0);
        Utilidades.URL_SERVER = "http://127.0.0.1:" + servidor.getPorta() + "/";
        conectar(true);
    }

    @After
    public void pararServidor() {
        // servidor is null when no server was started or when the test already stopped it.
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
        // The list is stored once it arrives, which later tests use for offline starts.
        assertTrue(cache().exists());
        // Thumbnails load after the grid is filled, so the test waits for the third cell's
        // picture.
        Ajuda.esperar(() -> ((ImageView) grade().getChildAt(2)).getDrawable() != null);

        // estrela.png, a yellow star of 128x128.
        grade().performItemClick(grade().getChildAt(2), 2, 0);
        // The sticker is added asynchronously after the tap, so the test waits for the canvas to
        // hold one element.
        Ajuda.esperar(() -> background.getElementosTela().size() == 1);
        Imagem adesivo = (Imagem) background.getElementosTela().get(0);
        assertEquals(128, adesivo.getWidth());
        assertEquals(128, adesivo.getHeight());
        // The selection is cleared before the colour at the sticker's centre (64, 64) is read.
        tocarVazio();
        Ajuda.assertCor(0xFFFDD835, corNaTela(adesivo.getPosX() + 64, adesivo.getPosY() + 64));
    }

    @Test
    public void semServidorMostraListaGuardada() throws Exception {
        iniciarServidor();
        clicar("Adesivos");
        Ajuda.esperar(() -> cache().exists());
        activity.onBackPressed();
        // With the server stopped, the second opening can only show the stored list.
        servidor.parar();
        servidor = null;

        clicar("Adesivos");
        // The stored list fills the grid at once, without waiting and without a no-internet
        // message.
        assertEquals(3, grade().getAdapter().getCount());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void semInternetNemListaGuardadaAvisa() throws Exception {
        conectar(false);
        clicar("Adesivos");
        Ajuda.esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sem_internet_adesivos), ShadowToast.getTextOfLatestToast());
        // With neither a network nor a stored list, no adapter is set on the grid.
        assertNull(grade().getAdapter());
    }

    @Test
    public void listaGuardadaSemDataNovaValeNaGradeENoToque() throws Exception {
        // Stored: the star alone, newer than the server's list of three.
        FileWriter escrita = new FileWriter(cache());
        escrita.write("{\"mod\":1,\"adesivos\":[{\"img\":\"estrela.png\"}]}");
        escrita.close();
        // Long.MAX_VALUE makes the stored list count as the newest, so the server's list of three
        // must not replace the single star.
        Utilidades.gravarDadoLongPreferences("Preferencias", "adesivos_atu", Long.MAX_VALUE);
        iniciarServidor();
        clicar("Adesivos");
        long fim = System.currentTimeMillis() + 1500;
        // Waits 1.5 s so any refresh from the server has time to arrive, then expects one cell.
        Ajuda.esperar(() -> System.currentTimeMillis() > fim && grade().getChildCount() == 1);

        grade().performItemClick(grade().getChildAt(0), 0, 0);
        Ajuda.esperar(() -> background.getElementosTela().size() == 1);
        Imagem adesivo = (Imagem) background.getElementosTela().get(0);
        tocarVazio();
        Ajuda.assertCor(0xFFFDD835, corNaTela(adesivo.getPosX() + 64, adesivo.getPosY() + 64));
    }

    @Test
    public void fecharAntesDoAdesivoChegarNaoAdicionaNada() throws Exception {
        iniciarServidor();
        clicar("Adesivos");
        Ajuda.esperar(() -> grade().getAdapter() != null && grade().getChildCount() == 3);
        grade().performItemClick(grade().getChildAt(2), 2, 0);
        // The menu closes before the sticker's download ends; after 1.5 s the canvas must still be
        // empty.
        activity.onBackPressed();
        long fim = System.currentTimeMillis() + 1500;
        Ajuda.esperar(() -> System.currentTimeMillis() > fim);
        assertEquals(0, background.getElementosTela().size());
    }

    /** A server that answers the list with a chunk of it, then drops the connection or stalls. */
    private int servidorFalho(final boolean trava) throws Exception {
        // Listens on loopback with a backlog of one and serves a single connection.
        final ServerSocket falho = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (ServerSocket ss = falho; Socket s = ss.accept()) {
                s.getInputStream().read(new byte[4096]);
                OutputStream out = s.getOutputStream();
                // The chunk size A is hexadecimal, so it is 10 bytes, exactly the length of
                // {"mod": 1, which leaves the JSON cut off after one field.
                out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nTransfer-Encoding: chunked\r\n\r\nA\r\n{\"mod\": 1,\r\n".getBytes("UTF-8"));
                out.flush();
                // With trava set, the socket stays open for 30 s without more data; otherwise
                // try-with-resources closes it at once.
                if (trava) Thread.sleep(30000);
            } catch (Exception e) {
                // The client went away.
            }
        }).start();
        return falho.getLocalPort();
    }

    @Test
    public void listaInterrompidaOuParadaNaoTravaOsAdesivos() throws Exception {
        conectar(true);
        // The first pass drops the connection and the second stalls it; both menus are closed
        // before the list arrives.
        for (boolean trava : new boolean[]{false, true}) {
            Utilidades.URL_SERVER = "http://127.0.0.1:" + servidorFalho(trava) + "/";
            clicar("Adesivos");
            activity.onBackPressed();
        }
        // The next list comes through: no failed one crashed or holds the tasks up.
        iniciarServidor();
        clicar("Adesivos");
        // A working server is used afterwards and must still fill the grid with three stickers and
        // show no message.
        Ajuda.esperar(() -> grade().getAdapter() != null && grade().getChildCount() == 3);
        assertNull(ShadowToast.getLatestToast());
    }
}
