/*
 * The editor screen ties the canvas (Background) to three rows of buttons and to a bottom bar
 * where option fragments are stacked. Each button either calls the canvas directly or opens a
 * fragment that edits the selected element. Selection events from the canvas choose the visible
 * row and close any open fragment. Pictures pass through two activity results: the gallery or
 * camera result opens ActivityCrop, and the crop result adds an image or sets the background. A
 * missing permission parks the request in requestPendente or opcaoPendente, and
 * onRequestPermissionsResult replays it once granted.
 */
package com.tordafen.pictext;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.mp3apps.pictext.R;

import java.io.File;

/**
 * The editor: the canvas, the bottom bar that holds the menu fragments and three rows of buttons,
 * one shown at a time: main (nothing selected), text and image.
 */
public class ActivityPrincipal extends AppCompatActivityBackground {

    /**
     * The canvas that owns the elements and the current selection; the buttons of the text and
     * image rows act on background.getElementoSel().
     */
    private Background background;
    /**
     * The three button rows; mostrarMenu keeps exactly one of them visible.
     */
    private View menuPrincipal, menuTexto, menuImagem;
    /**
     * The temporary file the camera app writes into; onActivityResult reads its path for both
     * camera request codes, so it must still point at the same file when the result arrives.
     */
    private File fileCamera;
    // The request (gallery or camera, image or background) that waits for a permission.
    private int requestPendente;
    /**
     * The toolbar item id that waits for the storage permission; it is passed to executarOpcao
     * after the permission is granted.
     */
    private int opcaoPendente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The work folder holds the project being edited, so it is emptied only on a fresh start.
        if (savedInstanceState == null) Utilidades.limparPastaWork();
        setContentView(R.layout.activity_principal);
        setSupportActionBar(findViewById(R.id.toolbar));

        // The canvas must be found before the base class and the selection listener are given it.
        background = findViewById(R.id.background);
        setBackground(background);
        setBarraInferior(findViewById(R.id.barraInferior));
        menuPrincipal = findViewById(R.id.menuPrincipal);
        menuTexto = findViewById(R.id.menuTexto);
        menuImagem = findViewById(R.id.menuImagem);
        // A recreated editor starts on the main row while the project reloads, so the menus of the
        // element selected before are dropped, as mostrarMenu does, before they build their views.
        if (savedInstanceState != null)
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Selection events from the canvas decide which row is visible; each branch also empties
        // the bottom bar through mostrarMenu.
        background.setOnActionsElementoEventListener(new Background.OnActionsElementoEventListener() {
            @Override
            public void onSelect(final Elemento elemento) {
                // runOnUiThread runs the change at once on the main thread, or posts it there from
                // any other thread, so the views are always changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any element that is not a Texto gets the image row.
                        mostrarMenu(elemento instanceof Texto ? menuTexto : menuImagem);
                    }
                });
            }

            @Override
            public void onRemove(Elemento elemento) {
                // The element does its own cleanup before the editor goes back to the main row.
                elemento.processarRemove();
                mostrarMenu(menuPrincipal);
            }

            @Override
            public void onAllDeselected() {
                mostrarMenu(menuPrincipal);
            }
        });
    }

    /**
     * Shows one row of buttons and empties the bottom bar, whose menus edit the element that was
     * selected before.
     */
    private void mostrarMenu(View menu) {
        menuPrincipal.setVisibility(menu == menuPrincipal ? View.VISIBLE : View.GONE);
        menuTexto.setVisibility(menu == menuTexto ? View.VISIBLE : View.GONE);
        menuImagem.setVisibility(menu == menuImagem ? View.VISIBLE : View.GONE);
        // Pops every entry that abrirMenu pushed, because a null name with
        // POP_BACK_STACK_INCLUSIVE clears the whole stack. This pop is asynchronous, unlike the
        // immediate pop in onCreate.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Replaces whatever fills the bottom bar and pushes the change on the back stack, so Back or
     * mostrarMenu returns the bar to the row of buttons. Only the colour menu is given a tag; the
     * others pass null.
     */
    private void abrirMenu(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.barraInferior, fragment, tag)
                .addToBackStack(null).commit();
    }

    /**
     * corEdit chooses which colour is edited. tipoCorEdit limits the kinds of fill: borders and
     * shadows are solid only, while the text, text background and canvas pass the element's
     * current type.
     */
    private void abrirMenuCor(int corEdit, int tipoCorEdit) {
        FragmentMenuCor fragmentMenuCor = new FragmentMenuCor();
        fragmentMenuCor.setCorEdit(corEdit);
        fragmentMenuCor.setTipoCorEdit(tipoCorEdit);
        abrirMenu(fragmentMenuCor, "fragmentMenuCor");
    }

    /**
     * This cast only holds while a Texto is selected, which is when the text row is shown; with an
     * image selected it would throw ClassCastException.
     */
    private Texto getTextoSel() {
        return (Texto) background.getElementoSel();
    }

    // Main row

    public void menuAdicionarTexto(View v) {
        pedirTexto("", new TextoListener() {
            @Override
            public void onTexto(String texto) {
                // The new box is placed from the canvas's original size. It spans the middle 80%
                // of the width and a 30% band starting 35% down. For 1000x800 it gets x 100, y
                // 280, width 800 and height 240.
                float width = background.getWidthBackgroundOriginal();
                float height = background.getHeightBackgroundOriginal();
                Texto novo = new Texto(background, background.gerarNovoId(), Math.round(width * 0.1f),
                        Math.round(height * 0.35f), Math.round(width * 0.8f), Math.round(height * 0.3f));
                novo.setFontSize(8);
                novo.setText(texto);
                // The element is added only after OK; Cancel in pedirTexto creates nothing.
                background.addElemento(novo);
            }
        });
    }

    public void menuGaleria(View v) {
        abrirGaleria(Utilidades.RESULT_REQUEST_GALLERY);
    }

    public void menuCamera(View v) {
        abrirCamera(Utilidades.RESULT_REQUEST_CAMERA);
    }

    public void menuGaleriaFundo(View v) {
        abrirGaleria(Utilidades.RESULT_REQUEST_GALLERY_FUNDO);
    }

    public void menuCameraFundo(View v) {
        abrirCamera(Utilidades.RESULT_REQUEST_CAMERA_FUNDO);
    }

    public void menuAdesivos(View v) {
        abrirMenu(new FragmentMenuAdesivoAdd(), null);
    }

    public void menuFundoCor(View v) {
        abrirMenu(new FragmentMenuCorBackground(), null);
    }

    public void menuTextura(View v) {
        abrirMenu(new FragmentMenuTextura(), null);
    }

    // Buttons inside the background menus

    public void menuCorBackground(View v) {
        abrirMenuCor(CorEdit.EDIT_COR_BACKGROUND, background.getTipoCorBackground());
    }

    public void menuAspecto(View v) {
        FragmentMenuCrop fragmentMenuCrop = new FragmentMenuCrop();
        fragmentMenuCrop.setTipoCrop(Aspectos.TipoCrop.BACKGROUND_TEXTURE_COLOR);
        abrirMenu(fragmentMenuCrop, null);
    }

    public void alinharTela(View v) {
        // The view's tag must hold an integer string, which selects the alignment; any other tag
        // throws NumberFormatException.
        background.setAlignTela(Integer.parseInt((String) v.getTag()));
    }

    // Text row

    public void menuEditarTexto(View v) {
        final Texto texto = getTextoSel();
        // The element is captured when the dialog opens and the dialog is prefilled with its text.
        // OK writes the edit back to that same element, even if the selection changes while the
        // dialog is open.
        pedirTexto(texto.getText(), new TextoListener() {
            @Override
            public void onTexto(String novo) {
                texto.setText(novo);
            }
        });
    }

    public void menuFonte(View v) {
        abrirMenu(new FragmentMenuTextFont(), null);
    }

    public void menuTamanho(View v) {
        abrirMenu(new FragmentMenuTextSize(), null);
    }

    public void menuEstilo(View v) {
        abrirMenu(new FragmentMenuTextStyle(), null);
    }

    public void menuCorTexto(View v) {
        abrirMenuCor(CorEdit.EDIT_COR_TEXT, getTextoSel().getTipoCorTexto());
    }

    public void menuBordaTexto(View v) {
        abrirMenu(new FragmentMenuTextBorder(), null);
    }

    public void menuCorBordaTexto(View v) {
        abrirMenuCor(CorEdit.EDIT_COR_BORDA_TEXT, CorEdit.TIPO_COR_EDIT_SEL_SOLID_ONLY);
    }

    public void menuSombra(View v) {
        abrirMenu(new FragmentMenuTextShadow(), null);
    }

    public void menuCorSombra(View v) {
        abrirMenuCor(CorEdit.EDIT_COR_SOMBRA_TEXT, CorEdit.TIPO_COR_EDIT_SEL_SOLID_ONLY);
    }

    public void menuFundoTexto(View v) {
        abrirMenu(new FragmentMenuTextFundo(), null);
    }

    public void menuCorFundoTexto(View v) {
        abrirMenuCor(CorEdit.EDIT_COR_FUNDO_TEXT, getTextoSel().getTipoCorFundoTexto());
    }

    public void menuEspacamento(View v) {
        abrirMenu(new FragmentMenuTextSpacing(), null);
    }

    public void menuAlinhamento(View v) {
        abrirMenu(new FragmentMenuTextAlign(), null);
    }

    // Image row

    public void menuTransparencia(View v) {
        abrirMenu(new FragmentMenuImageTransparency(), null);
    }

    public void menuDesfoque(View v) {
        abrirMenu(new FragmentMenuImageBlur(), null);
    }

    public void menuBordaImagem(View v) {
        abrirMenu(new FragmentMenuImageBorder(), null);
    }

    public void menuCorBordaImagem(View v) {
        abrirMenuCor(CorEdit.EDIT_COR_BORDA_IMAGEM, CorEdit.TIPO_COR_EDIT_SEL_SOLID_ONLY);
    }

    // Both rows

    public void menuPosicao(View v) {
        abrirMenu(new FragmentMenuImageAlign(), null);
    }

    public void menuFrente(View v) {
        background.toFront(background.getElementoSel());
    }

    public void menuTras(View v) {
        background.toBack(background.getElementoSel());
    }

    public void menuDuplicar(View v) {
        // The copy is made asynchronously by the canvas, so it may not exist yet when this
        // returns.
        background.duplicateElementoAsync(background.getElementoSel());
    }

    private interface TextoListener {
        void onTexto(String texto);
    }

    /**
     * Shows an EditText prefilled with atual. The listener runs only on the positive button; the
     * negative button has no listener and leaves everything unchanged.
     */
    private void pedirTexto(String atual, final TextoListener listener) {
        final EditText input = new EditText(this);
        input.setText(atual);
        new AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTexto(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancelar_texto, null)
                .show();
    }

    // Pictures from the gallery and the camera, cut by ActivityCrop

    private void abrirGaleria(int request) {
        // Only one request is remembered: a second denied request before the answer replaces the
        // first.
        if (!Utilidades.temPermissionGravarParticao()) {
            requestPendente = request;
            Utilidades.pedirPermissionGravarParticao(this, Utilidades.PERMISSAO_GALERIA);
            return;
        }
        // The request code comes back in onActivityResult and tells a picture for a new element
        // from a picture for the background.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), request);
    }

    private void abrirCamera(int request) {
        if (!Utilidades.temPermissionUsarCamera()) {
            requestPendente = request;
            Utilidades.pedirPermissionUsarCamera(this, Utilidades.PERMISSAO_CAMERA);
            return;
        }
        // A fresh temporary file is made for each shot. Its content Uri from FileProvider goes to
        // the camera as EXTRA_OUTPUT, and the write grant lets the camera app write to it.
        fileCamera = Utilidades.createTemporaryFile("camera_", ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, ".files", fileCamera));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, request);
    }

    /**
     * The intent already carries either imageUri or imagePath. tipoCrop tells ActivityCrop which
     * kind of crop to offer, and the request code decides where the cut picture goes when it
     * returns.
     */
    private void abrirCrop(Intent intent, Aspectos.TipoCrop tipoCrop, int request) {
        intent.setClass(this, ActivityCrop.class);
        intent.putExtra("tipoCrop", tipoCrop);
        startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, shot or crop stops the chain, and nothing on the canvas changes.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // The gallery gives a content Uri in data, while the camera gives no data and its
            // picture is read from fileCamera, so the two send different extras to the crop.
            case Utilidades.RESULT_REQUEST_GALLERY:
                abrirCrop(new Intent().putExtra("imageUri", data.getData().toString()),
                        Aspectos.TipoCrop.ADD_IMAGE, Utilidades.RESULT_REQUEST_CROP_ACTIVITY);
                break;
            case Utilidades.RESULT_REQUEST_CAMERA:
                abrirCrop(new Intent().putExtra("imagePath", fileCamera.getAbsolutePath()),
                        Aspectos.TipoCrop.ADD_IMAGE, Utilidades.RESULT_REQUEST_CROP_ACTIVITY);
                break;
            case Utilidades.RESULT_REQUEST_GALLERY_FUNDO:
                abrirCrop(new Intent().putExtra("imageUri", data.getData().toString()),
                        Aspectos.TipoCrop.BACKGROUND_IMAGE, Utilidades.RESULT_REQUEST_CROP_ACTIVITY_FUNDO);
                break;
            case Utilidades.RESULT_REQUEST_CAMERA_FUNDO:
                abrirCrop(new Intent().putExtra("imagePath", fileCamera.getAbsolutePath()),
                        Aspectos.TipoCrop.BACKGROUND_IMAGE, Utilidades.RESULT_REQUEST_CROP_ACTIVITY_FUNDO);
                break;
            // ActivityCrop returns the path of the cut file in imageCroped; this result adds it as
            // a new image element.
            case Utilidades.RESULT_REQUEST_CROP_ACTIVITY:
                adicionarImagem(new File(data.getStringExtra("imageCroped")));
                break;
            case Utilidades.RESULT_REQUEST_CROP_ACTIVITY_FUNDO:
                // The cut file from the background crop replaces the canvas background.
                background.setBitmapBackgroundFile(new File(data.getStringExtra("imageCroped")));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result when the request was interrupted, drops the pending action
        // without any message.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        switch (requestCode) {
            case Utilidades.PERMISSAO_GALERIA:
                // The permission is now granted, so abrirGaleria passes its check and opens the
                // gallery with the saved request code.
                abrirGaleria(requestPendente);
                break;
            case Utilidades.PERMISSAO_CAMERA:
                abrirCamera(requestPendente);
                break;
            case Utilidades.PERMISSAO_GRAVAR_STORAGE:
                executarOpcao(opcaoPendente);
                break;
        }
    }

    // Toolbar options: the image and project files

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every toolbar item, including opening a project, first requires the storage permission;
        // the item is replayed after it is granted.
        if (!Utilidades.temPermissionGravarParticao()) {
            opcaoPendente = item.getItemId();
            Utilidades.pedirPermissionGravarParticao(this, Utilidades.PERMISSAO_GRAVAR_STORAGE);
            return true;
        }
        // executarOpcao returns false for ids it does not handle, which leaves them to the base
        // class.
        return executarOpcao(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    private boolean executarOpcao(int id) {
        // The boolean is true for the share item and for the save-as item, and false for plain
        // saving.
        if (id == R.id.salvarImagem) background.salvarImagem(false);
        else if (id == R.id.compartilharImagem) background.salvarImagem(true);
        else if (id == R.id.salvarProjeto) background.salvarProjetoNome(false);
        else if (id == R.id.salvarProjetoComo) background.salvarProjetoNome(true);
        else if (id == R.id.abrirProjeto) background.openDialogProjetos();
        else if (id == R.id.compartilharProjeto) background.compartilharProjeto();
        else return false;
        return true;
    }
}
