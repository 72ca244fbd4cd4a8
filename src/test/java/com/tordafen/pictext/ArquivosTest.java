/*
 * Checks exporting and persistence by driving the activity that Editor sets up fresh for every
 * test. It covers saving and sharing the canvas as a picture, saving a project as a zip and
 * reopening it, asking before overwriting, and keeping the project across recreation and
 * configuration change. Results are read from saved files, from the intents the activity starts,
 * and from the rendered canvas.
 */
package com.tordafen.pictext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mp3apps.pictext.R;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

public class ArquivosTest extends Editor {

    /**
     * The item is clicked first, because granting answers the request that the click made. The
     * final wait idles the main looper once for 20 ms.
     */
    private void opcao(int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        if (!Utilidades.temPermissionGravarParticao())
            concederPermissao(Manifest.permission.WRITE_EXTERNAL_STORAGE, Utilidades.PERMISSAO_GRAVAR_STORAGE);
        Ajuda.esperar(() -> true);
    }

    private File[] salvos(String pasta) {
        return new File(pasta).listFiles();
    }

    private byte[] ler(Uri uri) throws Exception {
        // Reads everything behind a URI through the activity's resolver, so shared content URIs
        // can be compared byte for byte with files.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        return Utilidades.getBytesInputStream(in);
    }

    /** Types the name one key at a time into the project name dialog and saves. */
    private void nomearProjeto(String nome) throws Exception {
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText campo = (EditText) Ajuda.primeiro(dialogo.getWindow().getDecorView(), EditText.class);
        campo.setText("");
        // Appending one character at a time, instead of setting the whole text, sends each
        // character through the field's editable the way typed keys arrive.
        for (char c : nome.toCharArray()) campo.getText().append(c);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ajuda.esperar(() -> true);
    }

    @Test
    public void salvaECompartilhaImagem() throws Exception {
        clicar("Cor do fundo");
        clicar("Cor");
        // At (0.4, 0.5) the palette gives hue 0.4 × 360 = 144°, saturation 1 and value 2 − 0.5 × 2
        // = 1, which is the colour the background takes.
        int cor = tocarPaleta(0.4f, 0.5f);

        opcao(R.id.salvarImagem);
        esperarDialogo();
        File salvo = salvos(Utilidades.getPastSalvarImg())[0];
        assertTrue(salvo.getName().endsWith(".jpg"));
        Bitmap imagem = BitmapFactory.decodeFile(salvo.getAbsolutePath());
        // The default canvas exports at 1080 by 1080, so (540, 540) is its centre.
        assertEquals(1080, imagem.getWidth());
        assertEquals(1080, imagem.getHeight());
        Ajuda.assertCor(cor, imagem.getPixel(540, 540));

        opcao(R.id.compartilharImagem);
        esperarDialogo();
        Intent envio = proximaActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        Bitmap compartilhada = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
        assertEquals(1080, compartilhada.getWidth());
        Ajuda.assertCor(cor, compartilhada.getPixel(540, 540));
    }

    @Test
    public void imagemComTransparenciaSaiEmPngELimitadaAoMaximo() throws Exception {
        // A 2400x1200 background is exported at 1920x960, and a transparent text background
        // makes the file a PNG.
        fundoDaGaleria(imagem("grande.png", 2400, 1200, Color.GRAY), null);
        // Waits until the cut picture is stored in the temporary project as entry "b" before
        // exporting.
        Ajuda.esperar(() -> background.fileExistsProjeto(background.getFileProjetoTemp(), "b"));
        opcao(R.id.salvarImagem);
        esperarDialogo();
        Bitmap jpeg = BitmapFactory.decodeFile(salvos(Utilidades.getPastSalvarImg())[0].getAbsolutePath());
        // 2400 × 1200 scaled by 0.8 gives 1920 × 960: the width is capped and the 2:1 proportion
        // is kept.
        assertEquals(1920, jpeg.getWidth());
        assertEquals(960, jpeg.getHeight());

        clicar("Cor do fundo");
        // The click opens the menu, but transparency is set on the background directly. The
        // palette helper yields only opaque colours, because HSVToColor sets full alpha.
        background.setCorSolidaBackground(Color.TRANSPARENT);
        opcao(R.id.salvarImagem);
        esperarDialogo();
        File png = null;
        // The folder still holds the earlier JPEG; the loop keeps the last file ending in .png.
        for (File f : salvos(Utilidades.getPastSalvarImg())) if (f.getName().endsWith(".png")) png = f;
        assertNotNull(png);
        assertEquals(0, Color.alpha(BitmapFactory.decodeFile(png.getAbsolutePath()).getPixel(10, 10)));
    }

    @Test
    public void salvaAbreECompartilhaProjeto() throws Exception {
        clicar("Cor do fundo");
        clicar("Cor");
        int cor = tocarPaleta(0.9f, 0.5f);
        adicionarTexto("Salvo");

        opcao(R.id.salvarProjeto);
        // The name mixes in ?, :, quote, *, |, slashes, < and >. The expected file meuprojeto.zip
        // shows that all of them are left out.
        nomearProjeto("meu?:\"*|/\\<>projeto");
        File projeto = new File(Utilidades.getPastSalvarProjeto(), "meuprojeto.zip");
        Ajuda.esperar(() -> projeto.exists() && projeto.length() > 0);
        ZipFile zip = new ZipFile(projeto);
        for (String nome : new String[]{"v", "e", "t", "db"}) assertNotNull(nome, zip.getFileHeader(nome));

        // Changed after saving: another text, a texture.
        tocarVazio();
        adicionarTexto("Depois");
        tocarVazio();
        clicar("Textura");
        assertTrue(background.isBackgroundTextura());

        // Opening lists the saved projects in a grid; only one has been saved in this test.
        opcao(R.id.abrirProjeto);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView grade = (GridView) dialogo.findViewById(R.id.gridViewProjetos);
        assertEquals(1, grade.getAdapter().getCount());
        grade.performItemClick(grade.getAdapter().getView(0, null, grade), 0, 0);
        esperarDialogo();
        Ajuda.animar();

        // Reopening undoes the later texture and second text. The background type and colour and
        // the first element come back as saved.
        assertEquals(1, background.getTipoCorBackground());
        assertEquals(cor, background.getCorSolidaBackground());
        Texto texto = (Texto) background.getElementosTela().get(0);
        assertEquals("Salvo", texto.getText());
        Ajuda.assertCor(cor, corNaTela(5, 5));

        // The project has a name now: sharing writes it under external storage's .temp folder.
        opcao(R.id.compartilharProjeto);
        esperarDialogo();
        Intent envio = proximaActivity();
        assertEquals("application/zip", envio.getType());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        File compartilhado = new File(Utilidades.getDiskGalleryDir() + ".temp", "meuprojeto.zip");
        // The bytes behind the shared URI must equal the zip written under the .temp folder.
        assertArrayEquals(Utilidades.getBytesFromFile(compartilhado), ler(uri));
        assertNotNull(new ZipFile(compartilhado).getFileHeader("e"));
    }

    @Test
    public void salvarComoNomeExistentePerguntaAntes() throws Exception {
        opcao(R.id.salvarProjeto);
        nomearProjeto("existente");
        File projeto = new File(Utilidades.getPastSalvarProjeto(), "existente.zip");
        Ajuda.esperar(() -> projeto.length() > 0);
        esperarDialogo();
        // The size is kept so the test can tell whether the later save under the same name has
        // written anything.
        long tamanho = projeto.length();
        // The default background is a picture ("b") or a texture ("tb").
        ZipFile zip = new ZipFile(projeto);
        assertTrue((zip.getFileHeader("b") != null) ^ (zip.getFileHeader("tb") != null));

        adicionarTexto("Novo");
        opcao(R.id.salvarProjetoComo);
        nomearProjeto("existente");
        // The latest dialog is now the overwrite question, and the file still keeps its old size
        // until it is confirmed.
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.string_overwrite_projeto),
                ((TextView) pergunta.findViewById(android.R.id.message)).getText().toString());
        assertEquals(tamanho, projeto.length());
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the added text changes the zip, which shows up as a new length.
        Ajuda.esperar(() -> projeto.length() != tamanho);
    }

    @Test
    public void projetoSobreviveARotacao() throws Exception {
        fundoDaGaleria(imagem("fundo.png", 600, 400, Color.GREEN), null);
        adicionarTexto("Girado");
        tocarVazio();
        Imagem imagem = adicionarImagem();
        // The picture is written into the project before the state is saved.
        esperarDialogo();
        // Position and width are kept as fractions of the canvas width, so they can be compared
        // after the canvas is laid out again.
        float x = imagem.getPosX() / background.getWidthBackgroundOriginal();
        float w = imagem.getWidth() / background.getWidthBackgroundOriginal();
        float proporcao = background.getWidthBackgroundOriginal() / background.getHeightBackgroundOriginal();

        // recreate destroys the activity and builds a new one, so activity and background must be
        // fetched again.
        controller.recreate();
        activity = controller.get();
        background = (Background) activity.findViewById(R.id.background);
        esperarDialogo();
        Ajuda.animar();

        // The canvas keeps its proportion and the elements their place on it.
        float largura = background.getWidthBackgroundOriginal();
        assertEquals(proporcao, largura / background.getHeightBackgroundOriginal(), 0.01f);
        Ajuda.assertCor(Color.GREEN, corNaTela(2, 2));
        assertEquals("Girado", ((Texto) background.getElementosTela().get(0)).getText());
        Imagem restaurada = (Imagem) background.getElementosTela().get(1);
        assertEquals(x, restaurada.getPosX() / largura, 0.01f);
        assertEquals(w, restaurada.getWidth() / largura, 0.01f);
        // The picture has a red left half and a blue right half. A point a quarter of its width in
        // and halfway down, such as (75, 100) at 300 × 200, falls in the red half.
        Ajuda.assertCor(Color.RED, corNaTela(restaurada.getPosX() + restaurada.getWidth() / 4f, restaurada.getPosY() + restaurada.getHeight() / 2f));
    }

    @Test
    public void girarComMenuAbertoMantemAActivity() throws Exception {
        Texto texto = adicionarTexto("Menu");
        clicar("Tamanho");
        Configuration paisagem = new Configuration(activity.getResources().getConfiguration());
        paisagem.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange delivers the landscape configuration to the running activity, and
        // the next assertion requires the same instance to stay.
        controller.configurationChange(paisagem);
        Ajuda.animar();

        assertSame(activity, controller.get());
        apertar(R.id.buttonMaisTextSize);
        // One press of the plus button leaves the size at 8.1, which shows the Tamanho menu still
        // acts on the text after the change.
        assertEquals(8.1f, texto.getFontSize(), 0.001f);
    }

    @Test
    public void recriarComMenuDeTextoAbertoVoltaAoMenuPrincipal() throws Exception {
        for (String nome : new String[]{"Alinhamento", "Sombra", "Espaçamento"}) {
            adicionarTexto(nome);
            clicar(nome);
            if (nome.equals("Espaçamento")) ((SeekBar) menu().findViewById(R.id.seekBarLetterSpacing)).setProgress(20);

            // The project reloads after the views; the menu of its text goes, as the rows do.
            controller.recreate();
            activity = controller.get();
            background = (Background) activity.findViewById(R.id.background);
            esperarDialogo();
            Ajuda.animar();
            // After each recreation no fragment is left in the bottom bar, and the main menu is
            // shown.
            assertNull(fragmento());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.menuPrincipal).getVisibility());
        }
        assertEquals(3, background.getElementosTela().size());
    }
}
