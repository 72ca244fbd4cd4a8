package com.tordafen.pictext;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.glidebitmappool.GlideBitmapPool;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mp3apps.pictext.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

/**
 * A View whose drawing and touch handling both work in background pixels. Fields below fall into
 * three groups: screen fitting values recomputed by getScales, the gesture state of the current
 * touch, and the project state mirrored into the working zip.
 */
public class Background extends View {
    /**
     * Codes accepted by setAlignTela. The first three pick a horizontal target (left edge, centre,
     * right edge) and the last three a vertical one; each call changes only one axis of the
     * selected element.
     */
    public static final int ALIGN_TELA_LEFT = 0;
    public static final int ALIGN_TELA_CENTER_HORIZONTAL = 1;
    public static final int ALIGN_TELA_RIGHT = 2;
    public static final int ALIGN_TELA_TOP = 3;
    public static final int ALIGN_TELA_CENTER_VERTICAL = 4;
    public static final int ALIGN_TELA_BOTTOM = 5;

    /**
     * Gesture state of the current touch. ACTION_DOWN chooses one of these from where the finger
     * lands, ACTION_MOVE applies it to the selected element, and ACTION_UP returns to
     * ESTADO_CLIQUE_NONE.
     */
    private static final int ESTADO_CLIQUE_NONE = 0;
    private static final int ESTADO_CLIQUE_MOVENDO = 1;
    private static final int ESTADO_CLIQUE_GIRANDO = 2;
    private static final int ESTADO_CLIQUE_ESCALANDO = 3;

    /**
     * Width in degrees of the snap window around 0, 90, 180 and 270 while rotating, so an angle
     * from 87 to 93 becomes exactly 90.
     */
    private static final double GRAUS_TRAVA_ROT = 3;
    /**
     * Selection border thickness in screen pixels. It is multiplied by scaleInversa wherever it is
     * used, because the canvas is scaled by scale while drawing, so the border keeps the same
     * on-screen thickness at any zoom.
     */
    private static final int SIZE_BORDA = 2;
    /**
     * Side of the remove, rotate and resize handle icons in screen pixels. The same value sets the
     * touch area of each handle and the smallest side an element may be resized to.
     */
    private static final int SIZE_BUTTON = Utilidades.convertDpToPixel(36);
    /**
     * Elements may be resized up to 135% of the background size on each axis.
     */
    private static final float PORC_MAX_SIZE = 1.35f;

    /**
     * Receives selection and removal events. ACTION_DOWN calls onAllDeselected on it without
     * checking, so it has to be set before the first touch.
     */
    OnActionsElementoEventListener mListenerActions;
    /**
     * Counter behind gerarNovoId.
     */
    private int idAtual = -1;
    /**
     * The element currently selected, or null. Touch, alignment and duplication all act on this
     * element.
     */
    private Elemento elementoSel = null;
    /**
     * Drawables from which one is picked at random when the view first lays out without a
     * background or a restore in progress.
     */
    private int[] backgroundsDefaults = {R.drawable.background_default1, R.drawable.background_default2,
            R.drawable.background_default3, R.drawable.background_default4, R.drawable.background_default5};

    /**
     * Background size in background pixels: the bitmap size for an image background, or the aspect
     * size for colour and texture backgrounds. getScales derives every screen value from these two
     * numbers.
     */
    private float widthOriginalBackground, heightOriginalBackground;
    /**
     * Display bitmaps. Both are handed back to GlideBitmapPool before they are replaced.
     */
    private Bitmap bitmapBackground = null;
    private Bitmap bitmapTextura = null;

    /**
     * Draw order of the elements. Index 0 is drawn first and sits at the bottom. Touch handling
     * walks the list from the end, so the topmost element under the finger wins.
     */
    private ArrayList<Elemento> elementosTela = new ArrayList<>();

    private Paint paintBorda;
    private Paint paintFundoSel;
    private Paint paintCor;
    private Paint paintTextura;
    /**
     * Handle icons decoded once in initialize and drawn at their native size over the selected
     * element.
     */
    private Bitmap bitmapResize, bitmapRotate, bitmapRemove;
    /**
     * View size in screen pixels. It is filled by the layout listener and stays 0 until the first
     * layout.
     */
    private float widthAreaWork = 0, heightAreaWork = 0;
    /**
     * Becomes true once a background size is known. onDraw draws nothing before that.
     */
    private boolean backgroundIsSet = false;
    /**
     * Last touch point in background pixels. Move and resize apply only the change since this
     * point, then store the new point here.
     */
    private float moveOrgX, moveOrgY;
    /**
     * Rectangle covering the whole background in its own pixels. It serves as the clip and as both
     * source and destination when the image is drawn.
     */
    private Rect rectBitmapBackgroundWork;

    /**
     * Background-to-screen factor for fitting the background inside the view. scaleInversa below
     * is its reciprocal and converts screen distances into background pixels.
     */
    private float scale;
    private float newWidthBackground;
    private float newHeightBackground;
    private float scaleInversa;
    /**
     * One percent of the background width and height. The Work pair is what the public getters
     * return. It normally matches these, and TaskSalvarImagem points it at the output size for the
     * length of an export.
     */
    private float fatorWidthFundo, fatorHeightFundo;
    private float fatorWidthFundoWork, fatorHeightFundoWork;

    /**
     * Offset in screen pixels that centres the scaled background in the view. Drawing translates
     * by it and touch handling subtracts it.
     */
    private int posXCanvas = 0, posYCanvas = 0;
    private int estadoCliqueAtual = ESTADO_CLIQUE_NONE;

    /**
     * Rotation gesture state: the angle under the finger at ACTION_DOWN and the element centre it
     * is measured around, both in background pixels.
     */
    private float angleAtual;
    private double startAngle = 0;
    private float centerX, centerY;

    /**
     * Set whenever the background size changes. The next getScales then passes the old-to-new
     * factor ratio to every element and clears the flag.
     */
    private boolean isNovoBackground = false;
    private Gson gson;
    /**
     * Working project zip. Every entry is written here, and saving copies it to the chosen file.
     */
    private File fileProjetoTemp;
    /**
     * True while saved state is being reloaded. It keeps the layout listener from starting a new
     * temp project and random background, and loadProjeto clears it when the elements are in.
     */
    private boolean isRestore = false;
    /**
     * File name of the saved project, ".zip" included. The empty string means the project has not
     * been named yet.
     */
    private String nomeProjeto = "";
    /**
     * Background type and colour settings, stored as the "db" entry in plain Gson JSON.
     */
    private DadosBackground dadosBackground = new DadosBackground();

    /**
     * All three constructors defer to initialize, so every way of inflating or creating the view
     * sets up the same paints, icons and Gson.
     */
    public Background(Context context) {
        super(context);
        initialize();
    }

    public Background(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Background(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Builds paints and the Gson instance and registers the layout listener. The view has no size
     * at this point, so nothing that depends on dimensions is done here.
     */
    private void initialize() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // Sizes are only known after layout, so the background is set up from the listener that
        // this registers.
        getSizes();

        paintBorda = new Paint();
        paintBorda.setAntiAlias(true);
        paintBorda.setColor(Color.WHITE);
        paintBorda.setStyle(Paint.Style.STROKE);

        paintFundoSel = new Paint();
        paintFundoSel.setAntiAlias(true);
        paintFundoSel.setColor(0x66000000);
        paintFundoSel.setStyle(Paint.Style.FILL);

        paintCor = new Paint();
        paintCor.setAntiAlias(true);
        paintCor.setColor(dadosBackground.corSolidaBackground);
        paintCor.setStyle(Paint.Style.FILL);

        paintTextura = new Paint();
        paintTextura.setAntiAlias(true);
        bitmapResize = BitmapFactory.decodeResource(getResources(), R.drawable.ic_expand);
        bitmapRotate = BitmapFactory.decodeResource(getResources(), R.drawable.ic_reload);
        bitmapRemove = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cancel);

        // Both adapters are registered for the runtime class of elementosTela, which is ArrayList.
        // Every ArrayList passed through this gson, including the one-item list used to duplicate
        // an element, goes through the custom element serializer and deserializer.
        gson = new GsonBuilder().registerTypeAdapter(elementosTela.getClass(), new CustomSerializerElementos())
                .registerTypeAdapter(elementosTela.getClass(), new CustomDeserializerElementos()).create();

        postInvalidate();
    }

    /**
     * The listener is never removed, so it runs on every global layout. Once a background exists
     * it only refits it with getScales; before that, and only when not restoring, it creates a new
     * temp project and a random background.
     */
    public void getSizes() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Refreshed on each layout, so rotation or resizing of the view refits the
                // background on the next getScales.
                widthAreaWork = getWidth();
                heightAreaWork = getHeight();
                if (backgroundIsSet) {
                    getScales();
                } else {
                    if (!isRestore) {
                        try {
                            // A unique file name is reserved in the work folder and the empty file
                            // is deleted at once, so that the first zip4j write creates the
                            // archive at that path.
                            fileProjetoTemp = File.createTempFile("temp_", ".zip", Utilidades.getPastaWork());
                            fileProjetoTemp.delete();

                            // The version entry "v" is the first entry written into a new project
                            // zip.
                            atualizarVersaoProjeto();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Even chance of a default picture or a random texture. The texture is
                        // decoded at its own full size, because it is tiled rather than stretched.
                        Random r = new Random();
                        if (r.nextInt(2) == 0) {
                            int index = r.nextInt(backgroundsDefaults.length);
                            setBitmapBackgroundRes(backgroundsDefaults[index]);
                        } else {
                            // Texture names come from a string array and are turned into drawable
                            // ids by name at run time.
                            String[] textures = getResources().getStringArray(R.array.textures_array);
                            int index = r.nextInt(textures.length);
                            int id = getResources().getIdentifier(textures[index], "drawable", getContext().getPackageName());
                            DadosImagem di = Utilidades.getOriginalSizeImageResource(id);
                            Bitmap bitmapTextura = Utilidades.carregarImagemTamanhoResource(id, di.originalWidthImage,
                                    di.originalHeightImage, false);
                            // The current type is still Imagem here, so this also starts the
                            // animation to the square aspect that colour and texture backgrounds
                            // use.
                            setTipoBackgroundTextura(bitmapTextura);
                        }
                    }
                }
            }
        });
    }

    /**
     * Background-to-screen factor from the last getScales.
     */
    public float getScale() {
        return scale;
    }

    /**
     * Picks the smaller of the two view-to-background ratios so the whole background fits.
     * Example: a 1080x1600 view with a 2000x1000 background gives ratios 0.54 and 1.6, so scale is
     * 0.54 and scaleInversa is 2000/1080, about 1.852. The scaled size is 1080x540, posXCanvas is
     * 0 and posYCanvas is 800 - 270 = 530. The percent factors become 20 and 10.
     */
    private void getScales() {
        scale = (widthAreaWork / widthOriginalBackground) > (heightAreaWork / heightOriginalBackground) ?
                heightAreaWork / heightOriginalBackground : widthAreaWork / widthOriginalBackground;

        scaleInversa = (widthAreaWork / widthOriginalBackground) > (heightAreaWork / heightOriginalBackground) ?
                heightOriginalBackground / heightAreaWork : widthOriginalBackground / widthAreaWork;

        newWidthBackground = widthOriginalBackground * scale;
        newHeightBackground = heightOriginalBackground * scale;
        fatorWidthFundo = widthOriginalBackground / 100f;
        fatorHeightFundo = heightOriginalBackground / 100f;
        posXCanvas = (int) (widthAreaWork / 2 - newWidthBackground / 2);
        posYCanvas = (int) (heightAreaWork / 2 - newHeightBackground / 2);

        // This ratio must be taken before the Work factors are overwritten below. If the old
        // background was 1000 wide (factor 10) and the new one is 2000 (factor 20), elements
        // receive 0.5.
        float fatorWidthAntigo = fatorWidthFundoWork / fatorWidthFundo;
        float fatorHeightAntigo = fatorHeightFundoWork / fatorHeightFundo;

        setFatorWidthFundoWork(fatorWidthFundo);
        setFatorHeightFundoWork(fatorHeightFundo);
        // Elements are rescaled only when the background size changed. A plain relayout of the
        // view refits the screen values but leaves the elements alone.
        if (isNovoBackground) {
            for (Elemento elemento : elementosTela) {
                elemento.processarNovoBackground(fatorWidthAntigo, fatorHeightAntigo);
            }
            isNovoBackground = false;
        }
        // The stroke is set in background pixels, so after canvas scaling it is SIZE_BORDA screen
        // pixels wide.
        paintBorda.setStrokeWidth(SIZE_BORDA * scaleInversa);

        postInvalidate();
    }

    /**
     * Draws the background and every element in background pixel coordinates onto canvas, scaled
     * by scale and clipped to rectCanvas. It serves the screen (isCompleto false, with selection
     * shading, border and handles), export and thumbnail (isCompleto true, content only). It is
     * synchronized so an export on a worker thread cannot interleave with a screen draw while the
     * Work factors are switched.
     */
    public synchronized void gerarVisualizacao(Canvas canvas, Bitmap bitmapBase, float scale, Rect rectCanvas, boolean isCompleto) {
        canvas.save();
        canvas.scale(scale, scale);
        canvas.clipRect(rectCanvas);
        if (dadosBackground.tipoBackground == TipoBackground.Imagem) {
            // rectCanvas is both source and destination, so the bitmap is drawn one to one in
            // background pixels. Export passes a bitmap decoded at exactly the output size for
            // this reason.
            canvas.drawBitmap(bitmapBase, rectCanvas, rectCanvas, null);
        } else if (dadosBackground.tipoBackground == TipoBackground.Cor) {
            // The colour paint is rebuilt on every draw from dadosBackground, so the setters only
            // have to store a value and invalidate.
            if (dadosBackground.tipoCorBackground == CorEdit.TIPO_COR_EDIT_SEL_SOLID) {
                paintCor.setColor(dadosBackground.corSolidaBackground);
                paintCor.setShader(null);
            } else if (dadosBackground.tipoCorBackground == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_LINEAR) {
                // A horizontal orientation runs the gradient along the width and a vertical one
                // along the height. Any other value gives a zero-length gradient line.
                float posX2 = dadosBackground.orientationLinearGradienteBackground == CorEdit.ORIENTATION_HORIZONTAL_LINEAR_GRADIENTE ? widthOriginalBackground : 0f;
                float posY2 = dadosBackground.orientationLinearGradienteBackground == CorEdit.ORIENTATION_VERTICAL_LINEAR_GRADIENTE ? heightOriginalBackground : 0f;
                Shader shader = new LinearGradient(0, 0, posX2, posY2, dadosBackground.coresLinearGradienteBackground, null, Shader.TileMode.REPEAT);
                paintCor.setShader(shader);
            } else if (dadosBackground.tipoCorBackground == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_RADIAL) {
                // The radius is half the longer side times the size percentage. Example: 1000x800
                // at 50 gives 500 * 0.5 = 250, centred at (500, 400).
                float radius = widthOriginalBackground < heightOriginalBackground ? heightOriginalBackground/2f : widthOriginalBackground/2f;
                Shader shader = new RadialGradient(widthOriginalBackground/2f, heightOriginalBackground/2f,
                        radius * (dadosBackground.tamanhoRadialGradienteBackground /100f),
                        dadosBackground.coresRadialGradienteBackground, null, Shader.TileMode.CLAMP);
                paintCor.setShader(shader);
            }
            canvas.drawRect(rectCanvas, paintCor);
        } else if (dadosBackground.tipoBackground == TipoBackground.Textura) {
            // drawPaint fills the whole clip with the repeating shader. The tiles are laid out in
            // background pixels, so they scale along with the canvas.
            canvas.drawPaint(paintTextura);
        }
        // Elements are drawn in list order, so later ones cover earlier ones, which matches the
        // top-down hit testing in onTouchEvent.
        for (int i = 0; i < elementosTela.size(); i++) {
            Elemento elemento = elementosTela.get(i);
            int posXElemento = elemento.getPosX();
            int posYElemento = elemento.getPosY();
            int width = elemento.getWidth();
            int height = elemento.getHeight();
            int rot = elemento.getRot();
            canvas.save();
            // Each element is placed at its top-left corner and then rotated about its own centre,
            // matching the inverse rotation used in onTouchEvent.
            canvas.translate(posXElemento, posYElemento);
            canvas.rotate(rot, width / 2f, height / 2f);
            // The dark fill appears behind the selected element only on screen and only while a
            // move, rotate or resize gesture is active, so it disappears on ACTION_UP.
            if ((!isCompleto) &
                    elemento.getIsSel() &
                    ((estadoCliqueAtual == ESTADO_CLIQUE_ESCALANDO) |
                            (estadoCliqueAtual == ESTADO_CLIQUE_MOVENDO) |
                            (estadoCliqueAtual == ESTADO_CLIQUE_GIRANDO))) {
                canvas.drawRect(0, 0, width, height, paintFundoSel);
            }
            // For complete renders the element is flagged before and after drawing through
            // setGerarNovo.
            if (isCompleto) elemento.setGerarNovo(true);
            elemento.drawCanvas(canvas);
            if (isCompleto) elemento.setGerarNovo(true);
            // Border and handles are drawn only on screen and only for the selected element.
            if (elemento.getIsSel() & (!isCompleto)) {
                // The border sits SIZE_BORDA screen pixels outside the element bounds on every
                // side.
                canvas.drawRect(-SIZE_BORDA * scaleInversa,
                        -SIZE_BORDA * scaleInversa,
                        width + SIZE_BORDA * scaleInversa,
                        height + SIZE_BORDA * scaleInversa, paintBorda);
                canvas.save();
                // Scaling by scaleInversa cancels the outer scale so the icons keep their native
                // screen size. Positions are therefore in screen pixels: a 400 wide element at
                // scale 0.5 puts the remove icon at x = 200 - SIZE_BUTTON.
                canvas.scale(scaleInversa, scaleInversa);
                // Remove at top right, rotate at bottom left, resize at bottom right, matching the
                // touch rectangles in onTouchEvent.
                canvas.drawBitmap(bitmapRemove, ((width * scale) - SIZE_BUTTON), 0, null);
                canvas.drawBitmap(bitmapRotate, 0, ((height * scale) - SIZE_BUTTON), null);
                canvas.drawBitmap(bitmapResize, ((width * scale) - SIZE_BUTTON), ((height * scale) - SIZE_BUTTON), null);
                canvas.restore();
            }
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a background size is known, because scale and the work rectangle
        // are unset before that.
        if (!backgroundIsSet) return;
        canvas.save();
        canvas.translate(posXCanvas, posYCanvas);
        gerarVisualizacao(canvas, bitmapBackground, scale, rectBitmapBackgroundWork, false);
        canvas.restore();
    }

    /**
     * Renders the finished picture at output resolution on a worker thread, saves it as PNG when
     * any pixel is transparent and as JPEG otherwise, and then either shares the file or adds it
     * to the gallery. A modal progress dialog covers the work.
     */
    class TaskSalvarImagem extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private final boolean isCompartilhar;

        TaskSalvarImagem(boolean isCompartilhar) {
            this.isCompartilhar = isCompartilhar;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getContext());
            dialog.setMessage(getContext().getString(R.string.processando_salvar_img));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // For colour and texture backgrounds bitmap stays null; gerarVisualizacao reads it
            // only for image backgrounds.
            Bitmap bitmap = null, bitmapSaida;
            File file = null;
            int widthCanvas, heightCanvas;
            // The image case reloads the original "b" bytes from the zip, so the export is sharper
            // than the screen bitmap, which was decoded to fit the view.
            if (dadosBackground.tipoBackground == TipoBackground.Imagem) {
                byte[] bytes = getBytesFileProjeto(fileProjetoTemp, "b");
                DadosImagem di = Utilidades.getOriginalSizeImagemByte(bytes);
                // Only oversized images are reduced, and then so that the longer side equals the
                // limit. Example with a limit of 2000: 4000x3000 gives scale 0.5 and a 2000x1500
                // output, while 1500x1800 stays at scale 1.
                float scale = 1f;
                if ((di.originalWidthImage > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO) |
                        (di.originalHeightImage > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO)) {
                    scale = di.originalWidthImage > di.originalHeightImage ?
                            Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / (float) di.originalWidthImage :
                            Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / (float) di.originalHeightImage;
                }
                widthCanvas = Math.round(di.originalWidthImage * scale);
                heightCanvas = Math.round(di.originalHeightImage * scale);
                bitmap = Utilidades.carregarImagemTamanhoByte(bytes, widthCanvas, heightCanvas);
            } else {
                // Colour and texture backgrounds export at the stored aspect size, set when the
                // aspect animation ends.
                widthCanvas = dadosBackground.widthAspecto;
                heightCanvas = dadosBackground.heightAspecto;
            }
            // ARGB_8888 keeps an alpha channel, so the transparency check below can choose PNG.
            bitmapSaida = Bitmap.createBitmap(widthCanvas, heightCanvas, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapSaida);

            // The work factors are switched to the output size only while rendering, so element
            // percentages resolve to output pixels. They are set back afterwards so the screen
            // draw keeps using the background factors; the lock keeps a screen draw, which goes
            // through gerarVisualizacao, from running in between.
            synchronized (Background.this) {
                setFatorWidthFundoWork(widthCanvas / 100f);
                setFatorHeightFundoWork(heightCanvas / 100f);
                gerarVisualizacao(canvas, bitmap, 1f, new Rect(0, 0, widthCanvas, heightCanvas), true);
                setFatorWidthFundoWork(fatorWidthFundo);
                setFatorHeightFundoWork(fatorHeightFundo);
            }

            FileOutputStream fos = null;
            try {
                // The transparency test picks both the file extension and the compression format,
                // so the file name always matches its content.
                boolean isImgTransparent = Utilidades.bitmapHasTransparency(bitmapSaida);
                if (!isCompartilhar) {
                    file = File.createTempFile("salvo_", isImgTransparent ? ".png" : ".jpg", new
                            File(Utilidades.getPastSalvarImg()));
                } else {
                    file = Utilidades.createTemporaryFile("share_",
                            isImgTransparent ? ".png" : ".jpg");
                }
                fos = new FileOutputStream(file);
                bitmapSaida.compress(isImgTransparent ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                        isImgTransparent ? Utilidades.QUALIDADE_SALVAR_PNG_FINAL : Utilidades.QUALIDADE_SALVAR_JPEG_FINAL, fos);

                // Sharing uses a content URI from FileProvider instead of the file path. The
                // receiving app gets the stream through EXTRA_STREAM.
                if (isCompartilhar) {
                    Uri photoURI = FileProvider.getUriForFile(getContext(),
                            ".files",
                            file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The new task flag is needed by startActivity when the context is not an
                    // Activity.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    getContext().startActivity(shareIntent);
                } else {
                    Utilidades.atualizarItemGaleria(getContext(), file);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the file is written or the write failed.
            if (dialog.isShowing()) dialog.dismiss();
        }
    }

    /**
     * Starts the export. true shares the image and false saves it to the picture folder.
     */
    public void salvarImagem(boolean isCompartilhar) {
        new TaskSalvarImagem(isCompartilhar).execute();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Screen to background pixels: subtract the centring offset, then multiply by
        // scaleInversa. Example: offset (0, 530), scaleInversa about 1.852, a touch at (540, 800)
        // becomes (1000, 500).
        float xMove = event.getX() * scaleInversa - posXCanvas * scaleInversa;
        float yMove = event.getY() * scaleInversa - posYCanvas * scaleInversa;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean temOutroSelect = false;
                // Walking from the top down, the first element hit sets temOutroSelect, and every
                // element below it is then simply deselected.
                for (int i = elementosTela.size() - 1; i >= 0; i--) {
                    Elemento elemento = elementosTela.get(i);
                    float rot = elemento.getRot();
                    float posXElemento = elemento.getPosX();
                    float posYElemento = elemento.getPosY();
                    float width = elemento.getWidth();
                    float height = elemento.getHeight();

                    float realX, realY;
                    // The point is rotated back by the element's angle about its centre, so the
                    // axis-aligned element and handle rectangles below can test it in the
                    // element's own unrotated frame.
                    if (rot > 0) {
                        float[] pts = {xMove, yMove};
                        Matrix matrix = new Matrix();
                        matrix.setRotate(rot, posXElemento + width / 2, posYElemento + height / 2);
                        matrix.invert(matrix);
                        matrix.mapPoints(pts);
                        realX = pts[0];
                        realY = pts[1];
                    } else {
                        realX = xMove;
                        realY = yMove;
                    }

                    // Element body in background pixels, before rotation.
                    RectF rectElemento = new RectF(
                            posXElemento,
                            posYElemento,
                            posXElemento + width,
                            posYElemento + height);

                    // Handle areas are SIZE_BUTTON screen pixels converted to background pixels,
                    // in the corners where gerarVisualizacao draws the icons: BL rotate, BR
                    // resize, TR remove.
                    RectF rectButtonBL = new RectF(
                            posXElemento,
                            posYElemento + height - (SIZE_BUTTON * scaleInversa),
                            posXElemento + (SIZE_BUTTON * scaleInversa),
                            posYElemento + height);
                    RectF rectButtonBR = new RectF(
                            posXElemento + width - (SIZE_BUTTON * scaleInversa),
                            posYElemento + height - (SIZE_BUTTON * scaleInversa),
                            posXElemento + width,
                            posYElemento + height);
                    RectF rectButtonTR = new RectF(
                            posXElemento + width - (SIZE_BUTTON * scaleInversa),
                            posYElemento,
                            posXElemento + width,
                            posYElemento + (SIZE_BUTTON * scaleInversa));

                    // temSelect marks that this element took the touch and starts a gesture.
                    boolean temSelect = false;
                    if (temOutroSelect) {
                        elemento.setIsSel(false);
                    } else if (rectButtonBR.contains(realX, realY)) {
                        estadoCliqueAtual = ESTADO_CLIQUE_ESCALANDO;
                        temSelect = true;
                        selectElemento(elemento);
                        moveOrgX = xMove;
                        moveOrgY = yMove;
                    } else if (rectButtonBL.contains(realX, realY)) {
                        selectElemento(elemento);
                        estadoCliqueAtual = ESTADO_CLIQUE_GIRANDO;
                        centerX = rectElemento.left + width / 2;
                        centerY = rectElemento.top + height / 2;
                        double dif_y = realY - centerY;
                        double dif_x = realX - centerX;
                        startAngle = Math.toDegrees(Math.atan2(dif_y, dif_x));
                        temSelect = true;
                    } else if (elemento.getIsSel() & rectButtonTR.contains(realX, realY)) {
                        removeElemento(elemento);
                    } else if (rectElemento.contains(realX, realY)) {
                        estadoCliqueAtual = ESTADO_CLIQUE_MOVENDO;
                        selectElemento(elemento);
                        moveOrgX = xMove;
                        moveOrgY = yMove;
                        temSelect = true;
                    } else {
                        if (elemento.getIsSel()) {
                            elemento.setIsSel(false);
                            elementoSel = null;
                        }
                    }
                    // Once one element is hit, all lower ones are deselected by the first branch.
                    if (temSelect) temOutroSelect = true;

                    this.postInvalidate();
                }
                // Fires after the whole pass if the touch left nothing selected.
                if (elementoSel == null) mListenerActions.onAllDeselected();
                break;
            case MotionEvent.ACTION_UP:
                // Ends the gesture and redraws so the selection shading goes away.
                estadoCliqueAtual = ESTADO_CLIQUE_NONE;
                this.postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the selected element is changed. The loop stops at it with the break after
                // postInvalidate.
                for (int i = elementosTela.size() - 1; i >= 0; i--) {
                    Elemento elemento = elementosTela.get(i);
                    float rot = elemento.getRot();
                    float posXElemento = elemento.getPosX();
                    float posYElemento = elemento.getPosY();
                    float width = elemento.getWidth();
                    float height = elemento.getHeight();

                    float realX, realY;
                    if (rot > 0) {
                        float[] pts = {xMove, yMove};
                        Matrix matrix = new Matrix();
                        matrix.setRotate(rot, posXElemento + width / 2, posYElemento + height / 2);
                        matrix.invert(matrix);
                        matrix.mapPoints(pts);
                        realX = pts[0];
                        realY = pts[1];
                    } else {
                        realX = xMove;
                        realY = yMove;
                    }

                    if (elemento.getIsSel()) {
                        switch (estadoCliqueAtual) {
                            // Adds the finger's movement since the last event to the position,
                            // then stores the new point so each event applies only its own
                            // increment.
                            case ESTADO_CLIQUE_MOVENDO:
                                float movX = xMove - moveOrgX;
                                float movY = yMove - moveOrgY;
                                elemento.setPosX(Math.round(posXElemento + movX));
                                elemento.setPosY(Math.round(posYElemento + movY));
                                moveOrgX = xMove;
                                moveOrgY = yMove;
                                break;
                            case ESTADO_CLIQUE_GIRANDO:
                                double dif_y = realY - centerY;
                                double dif_x = realX - centerX;
                                double ang = Math.toDegrees(Math.atan2(dif_y, dif_x));
                                // Angle of the finger around the element centre, relative to the
                                // start angle, added to the element's rotation.
                                angleAtual = (float) ((ang - startAngle) + rot);
                                // Negative results are wrapped into 0 to 360 before snapping.
                                angleAtual = angleAtual < 0 ? angleAtual + 360 : angleAtual;
                                // Angles within GRAUS_TRAVA_ROT of 90, 180 or 270 snap to that
                                // value, and anything at or above 357 or at or below 3 snaps to 0.
                                // Example: 88.5 becomes 90, 181 becomes 180, 358.9 and 2.5 both
                                // become 0.
                                angleAtual = ((Math.abs(angleAtual) >= (90 - GRAUS_TRAVA_ROT)) &
                                        (Math.abs(angleAtual) <= (90 + GRAUS_TRAVA_ROT))) ? (angleAtual < 0 ? -90 : 90) : angleAtual;
                                angleAtual = ((Math.abs(angleAtual) >= (180 - GRAUS_TRAVA_ROT)) &
                                        (Math.abs(angleAtual) <= (180 + GRAUS_TRAVA_ROT))) ? (angleAtual < 0 ? -180 : 180) : angleAtual;
                                angleAtual = ((Math.abs(angleAtual) >= (270 - GRAUS_TRAVA_ROT)) &
                                        (Math.abs(angleAtual) <= (270 + GRAUS_TRAVA_ROT))) ? (angleAtual < 0 ? -270 : 270) : angleAtual;
                                angleAtual = ((Math.abs(angleAtual) >= (360 - GRAUS_TRAVA_ROT)) | (Math.abs(angleAtual) <= (0 + GRAUS_TRAVA_ROT))) ? 0 : angleAtual;
                                // The int cast truncates, so 45.9 is stored as 45.
                                elemento.setRot((int) angleAtual);
                                break;
                            // Resizing grows the element by the finger's movement, measured in the
                            // element's own axes so it follows the rotated corner.
                            case ESTADO_CLIQUE_ESCALANDO:
                                float w, h;
                                movX = xMove - moveOrgX;
                                movY = yMove - moveOrgY;

                                // Rotates the screen delta by -rot into the element frame.
                                // Example: at rot 90 a drag of 10 to the right gives x about 0 and
                                // y = -10, so the element's height shrinks by 10.
                                float x = (float) (movX * Math.cos(rot * Math.PI / 180) +
                                        movY * Math.sin(rot * Math.PI / 180));
                                float y = (float) (movY * Math.cos(rot * Math.PI / 180) +
                                        movX * -Math.sin(rot * Math.PI / 180));

                                // Free resize: width and height change independently, each clamped
                                // between the handle size in background pixels and 135% of the
                                // background side.
                                if (!elemento.getManterAspecto()) {
                                    w = width + x;
                                    h = height + y;

                                    // newWidthBackground * scaleInversa equals the background
                                    // width in background pixels. With a 2000x1000 background the
                                    // caps are 2700 and 1350.
                                    float minWidth = Math.round(SIZE_BUTTON * scaleInversa);
                                    float maxWidth = newWidthBackground * PORC_MAX_SIZE * scaleInversa;
                                    float minHeight = Math.round(SIZE_BUTTON * scaleInversa);
                                    float maxHeight = newHeightBackground * PORC_MAX_SIZE * scaleInversa;

                                    // If SIZE_BUTTON were 100 screen pixels and scaleInversa 2,
                                    // the smallest side would be 200 background pixels.
                                    w = Math.round(w) < minWidth ? Math.round(SIZE_BUTTON * scaleInversa) : Math.round(w);
                                    h = Math.round(h) < minHeight ? Math.round(SIZE_BUTTON * scaleInversa) : Math.round(h);
                                    w = Math.round(w) > maxWidth ? (int)(newWidthBackground * PORC_MAX_SIZE * scaleInversa) : Math.round(w);
                                    h = Math.round(h) > maxHeight ? (int)(newHeightBackground * PORC_MAX_SIZE * scaleInversa) : Math.round(h);
                                    elemento.setWidth(Math.round(w));
                                    elemento.setHeight(Math.round(h));
                                } else {
                                    // Proportional resize: the axis with the larger relative
                                    // change drives the width, and the height follows from the
                                    // original width to height ratio.
                                    float origWidth = elemento.getOriginalWidth();
                                    float origHeight = elemento.getOriginalHeight();

                                    // Example: original 200x100, current 200x100, x = 20 and y =
                                    // 5. 20/200 = 0.1 beats 5/100 = 0.05, so w = 220 and h =
                                    // (20/200) * 100 + 100 = 110.
                                    w = (Math.abs(x / width) >= Math.abs(y / height)) ? width + x : (width + y / height * width);
                                    h = ((w - origWidth) / origWidth) * origHeight + origHeight;
                                    w = Math.round(w);
                                    h = Math.round(h);

                                    // With b the handle size in background pixels, the minimum
                                    // makes the shorter original side equal b. Example: original
                                    // 200x100 and b = 60: 60/200 < 60/100, so the minimum is
                                    // 120x60.
                                    float minWidth = (Math.round(SIZE_BUTTON * scaleInversa) / origWidth > Math.round(SIZE_BUTTON * scaleInversa) / origHeight) ?
                                            (Math.round(SIZE_BUTTON * scaleInversa) / origWidth * origWidth) :
                                            (Math.round(SIZE_BUTTON * scaleInversa) / origHeight * origWidth);

                                    float minHeight = (Math.round(SIZE_BUTTON * scaleInversa) / origWidth > Math.round(SIZE_BUTTON * scaleInversa) / origHeight) ?
                                            (Math.round(SIZE_BUTTON * scaleInversa) / origWidth * origHeight) :
                                            (Math.round(SIZE_BUTTON * scaleInversa) / origHeight * origHeight);

                                    // The largest proportional size that fits the scaled
                                    // background. It is multiplied below by PORC_MAX_SIZE and scaleInversa.
                                    float maxWidth = (newWidthBackground / origWidth < newHeightBackground / origHeight) ?
                                            (newWidthBackground / origWidth * origWidth) :
                                            (newHeightBackground / origHeight * origWidth);
                                    // Example: scaled background 1080x540, original 200x100. Both
                                    // ratios are 5.4, so the else branches give 1080x540; times
                                    // 1.35 and scaleInversa (about 1.852) the caps become about
                                    // 2700x1350.
                                    float maxHeight = (newWidthBackground / origWidth < newHeightBackground / origHeight) ?
                                            (newWidthBackground / origWidth * origHeight) : (newHeightBackground / origHeight * origHeight);

                                    // below the minimum, fall back to the smallest size that keeps the proportion
                                    if ((w <= minWidth) | (h <= minHeight)) {
                                        // Both sides are reset together when either falls below
                                        // its minimum, so the proportion survives the clamp.
                                        w = Math.round(minWidth);
                                    }
                                    // Same test with the operands swapped, so h is reset whenever
                                    // w was.
                                    if ((h <= minHeight) | (w <= minWidth)) {
                                        h = Math.round(minHeight);
                                    }
                                    // The caps are applied per axis after the minimum.
                                    w = w > (int) (maxWidth * PORC_MAX_SIZE * scaleInversa) ? (int) (maxWidth * PORC_MAX_SIZE * scaleInversa) : w;
                                    h = h > (int) (maxHeight * PORC_MAX_SIZE * scaleInversa) ? (int) (maxHeight * PORC_MAX_SIZE * scaleInversa) : h;

                                    elemento.setWidth(Math.round(w));
                                    elemento.setHeight(Math.round(h));
                                }
                                // Logs the resulting size in background pixels.
                                Log.i("elemento", Math.round(w) + "x" + Math.round(h));
                                // The new point becomes the base for the next move event.
                                moveOrgX = xMove;
                                moveOrgY = yMove;
                                break;
                        }
                        this.postInvalidate();
                        break;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Percent factors that the element code can read. They equal the background factors except
     * during an export, when they hold the output size.
     */
    public float getFatorWidthFundoWork() {
        return fatorWidthFundoWork;
    }

    public void setFatorWidthFundoWork(float fatorWidthFundoWork) {
        this.fatorWidthFundoWork = fatorWidthFundoWork;
    }

    public float getFatorHeightFundoWork() {
        return fatorHeightFundoWork;
    }

    public void setFatorHeightFundoWork(float fatorHeightFundoWork) {
        this.fatorHeightFundoWork = fatorHeightFundoWork;
    }

    /**
     * The listener is called from touch handling and selection changes; see the interface for when
     * each method fires.
     */
    public void setOnActionsElementoEventListener(OnActionsElementoEventListener listenerActions) {
        this.mListenerActions = listenerActions;
    }

    /**
     * Post-increment: returns the current value and then advances, so the first id handed out is
     * -1, then 0, 1 and so on.
     */
    public int gerarNovoId() {
        return idAtual++;
    }

    /**
     * The display bitmap is decoded to fit the view, while the original file is copied unchanged
     * into the zip as "b" in the background, behind a progress dialog.
     */
    public void setBitmapBackgroundFile(File file) {
        setBitmapBackground(Utilidades.carregarImagemTamanho(file, (int) widthAreaWork, (int) heightAreaWork));
        ArrayList<FileName> files = new ArrayList<>();
        files.add(new FileName("b", file));
        addFileProjetoAsyncMsg(fileProjetoTemp, null, null, files);
    }

    /**
     * Decodes a drawable background no larger than the view, keeping its proportions, then stores
     * the decoded bitmap as the "b" entry.
     */
    public void setBitmapBackgroundRes(int resId) {
        Bitmap bitmapTemp;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), resId, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        // Target width. Example with a 1080x1600 view: a 3000x2000 image gives ratios 0.36 and
        // 0.8, so the width 1080 is used and it decodes at 1080x720. A 1000x3000 image gives 1.08
        // and 0.533, so the width becomes round(1000 * 0.533) = 533 and it decodes at 533x1600.
        int size = imageWidth;
        if ((imageWidth > widthAreaWork) | (imageHeight > heightAreaWork)) {
            if ((widthAreaWork / imageWidth) > (heightAreaWork / imageHeight)) {
                size = Math.round(imageWidth * (heightAreaWork / imageHeight));
            } else {
                size = (int) this.widthAreaWork;
            }
        }

        // Setting inDensity to the source width and inTargetDensity to the target width makes the
        // decoder scale by target / source, which yields the target width directly.
        options.inScaled = true;
        options.inDensity = options.outWidth;
        options.inTargetDensity = size;
        options.inJustDecodeBounds = false;
        bitmapTemp = BitmapFactory.decodeResource(getResources(), resId, options);

        setBitmapBackground(bitmapTemp);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The downscaled bitmap, not the resource, is stored, as JPEG at quality 75.
        bitmapBackground.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);

        ArrayList<FileBytes> files = new ArrayList<>();

        files.add(new FileBytes("b", byteArrayOutputStream.toByteArray()));
        addFileProjetoAsyncMsg(fileProjetoTemp, null, files, null);
    }

    /**
     * Decodes the "b" entry to fit the view and sets it as the background.
     */
    private void setBitmapBackgroundProjeto(File fileProjetoTemp) {
        setBitmapBackground(Utilidades.carregarImagemTamanhoByte(getBytesFileProjeto(fileProjetoTemp, "b"),
                (int) widthAreaWork, (int) heightAreaWork));
    }

    /**
     * Installs an image background: hands the previous bitmaps back to GlideBitmapPool, takes the
     * size from the new bitmap, switches the type to Imagem and refits with getScales. bitmap must
     * not be null, since its size is read straight away.
     */
    public void setBitmapBackground(Bitmap bitmap) {
        if (bitmapBackground != null) {
            if (!bitmapBackground.isRecycled()) GlideBitmapPool.putBitmap(bitmapBackground);
        }
        if (bitmapTextura != null) {
            if (!bitmapTextura.isRecycled()) GlideBitmapPool.putBitmap(bitmapTextura);
            bitmapTextura = null;
        }

        // The field is replaced only after the old bitmap went back to the pool.
        bitmapBackground = bitmap;
        widthOriginalBackground = bitmapBackground.getWidth();
        heightOriginalBackground = bitmapBackground.getHeight();
        rectBitmapBackgroundWork = new Rect(0, 0, (int) widthOriginalBackground, (int) heightOriginalBackground);
        backgroundIsSet = true;
        // The size may have changed, so getScales rescales the elements by the old-to-new factor
        // ratio.
        isNovoBackground = true;

        setTipoBackgroundImagem();

        getScales();

        // An image background makes any stored texture obsolete, so "tb" is deleted from the zip
        // in the background.
        if (fileExistsProjeto(fileProjetoTemp, "tb")) removeFileProjetoAsync(fileProjetoTemp, "tb");
    }

    /**
     * New elements go on top and become selected. Image elements that have no stored entry yet are
     * then written into the zip behind a progress dialog.
     */
    public void addElemento(Elemento elemento) {
        elementosTela.add(elemento);
        selectElemento(elemento);
        postInvalidate();

        atualizarImagensProjetoAsyncMsg();
    }

    /**
     * Clears isSel on every element except the one with aElemento's id. Elements are matched by
     * id, not by reference. Only a null argument also clears elementoSel.
     */
    public void deselectAllElements(Elemento aElemento) {
        for (int i = 0; i < elementosTela.size(); i++) {
            Elemento elemento = elementosTela.get(i);
            if (aElemento == null || elemento.getId() != aElemento.getId())
                elemento.setIsSel(false);
        }
        if (aElemento == null) elementoSel = null;
    }

    /**
     * The listener and the selection reference change only when the selection moves to a different
     * element. Selecting the same element again leaves its flag as it is.
     */
    public void selectElemento(Elemento elemento) {
        deselectAllElements(elemento);
        if (elementoSel != elemento) {
            if(mListenerActions != null) mListenerActions.onSelect(elemento);
            elementoSel = elemento;
            elemento.setIsSel(true);
        }
    }

    /**
     * The listener is told first, while the element is still in the list. The selection is cleared
     * whatever was selected.
     */
    public void removeElemento(Elemento elemento) {
        if(mListenerActions != null) mListenerActions.onRemove(elemento);
        elementosTela.remove(elemento);
        elementoSel = null;
    }

    public Elemento getElementoSel() {
        return elementoSel;
    }

    /**
     * Swaps the element with the next one, so it moves one step up in draw order rather than to
     * the very top.
     */
    public void toFront(Elemento elemento) {
        int index = elementosTela.indexOf(elemento);
        if ((elementosTela.size() > 1) & (index < (elementosTela.size() - 1))) {
            elementosTela.set(index, elementosTela.get(index + 1));
            elementosTela.set(index + 1, elemento);
        }
        postInvalidate();
    }

    /**
     * Swaps with the previous one, one step down in draw order. The first element stays where it
     * is.
     */
    public void toBack(Elemento elemento) {
        int index = elementosTela.indexOf(elemento);
        if ((elementosTela.size() > 1) & (index > 0)) {
            elementosTela.set(index, elementosTela.get(index - 1));
            elementosTela.set(index - 1, elemento);
        }
        postInvalidate();
    }

    /**
     * Makes a deep copy of an element through a JSON round trip on a worker thread, then adds it
     * on top on the UI thread.
     */
    public void duplicateElementoAsync(final Elemento e) {
        class Task extends AsyncTask<Void, Void, Elemento> {
            @Override
            protected Elemento doInBackground(Void... voids) {
                // The copy is built from a one-item ArrayList so that the adapters registered for
                // ArrayList handle the element's subclass.
                synchronized (this) {
                    ArrayList<Elemento> elementoTela = new ArrayList<>();
                    elementoTela.add(e);
                    Elemento elemento = (Elemento) gson.fromJson(gson.toJson(elementoTela), elementoTela.getClass()).get(0);
                    // The back-reference to this view is set on the copy again after the JSON
                    // round trip.
                    elemento.setBackground(Background.this);
                    // The copy is placed 20 pixels down and right, so it does not hide the
                    // original.
                    elemento.setPosX(elemento.getPosX() + 20);
                    elemento.setPosY(elemento.getPosY() + 20);

                    // An Imagem copy is given the source's working image through processarClone,
                    // and other types pass null.
                    if (e instanceof Imagem) {
                        elemento.processarClone(((Imagem) e).getImageWork());
                    } else {
                        elemento.processarClone(null);
                    }
                    return elemento;
                }
            }

            @Override
            protected void onPostExecute(Elemento elemento) {
                super.onPostExecute(elemento);
                // The list, the selection and the listener are touched on the UI thread only,
                // where onDraw walks the list. The copy gets a new id, as any new element.
                elemento.setId(gerarNovoId());
                elementosTela.add(elemento);
                selectElemento(elemento);
                postInvalidate();
            }
        }
        new Task().execute();
    }

    /**
     * Moves the selected element to an edge or the centre of the background on one axis. The edges
     * are measured on the rotated bounding box, and the element keeps its centre of rotation.
     */
    public void setAlignTela(int tipo) {
        if (elementoSel != null) {
            float newPosX = elementoSel.getPosX();
            float newPosY = elementoSel.getPosY();
            float width = elementoSel.getWidth();
            float height = elementoSel.getHeight();
            double angle = elementoSel.getRot() * Math.PI / 180;

            // Size of the rotated bounding box. Example: 200x100 at 90 degrees gives w = 100 and h
            // = 200.
            float w = (float) ((width * Math.abs(Math.cos(angle))) + (height * Math.abs(Math.sin(angle))));
            float h = (float) ((height * Math.abs(Math.cos(angle))) + (width * Math.abs(Math.sin(angle))));
            // The rotated box is centred on the element centre, so its left edge is posX + width/2
            // - w/2. For the 200x100 element at 90 degrees, posX = 50 - 100 = -50 puts the visible
            // box at 0..100.
            if (tipo == ALIGN_TELA_LEFT) {
                newPosX = w / 2 - width / 2;
            } else if (tipo == ALIGN_TELA_CENTER_HORIZONTAL) {
                // newWidthBackground * scaleInversa is the background width in background pixels.
                // The centre branches use the unrotated size, since centring does not depend on
                // rotation.
                newPosX = (newWidthBackground * scaleInversa) / 2 - width / 2;
            } else if (tipo == ALIGN_TELA_RIGHT) {
                // Example with a 2000 wide background and the same element: 2000 - 50 - 100 =
                // 1850, so the centre is 1950 and the box spans 1900..2000.
                newPosX = (newWidthBackground * scaleInversa) - w / 2 - width / 2;
            } else if (tipo == ALIGN_TELA_TOP) {
                newPosY = h / 2 - height / 2;
            } else if (tipo == ALIGN_TELA_CENTER_VERTICAL) {
                newPosY = (newHeightBackground * scaleInversa) / 2 - height / 2;
            } else if (tipo == ALIGN_TELA_BOTTOM) {
                newPosY = ((newHeightBackground * scaleInversa) - h / 2 - height / 2);
            }
            // Positions are rounded to whole background pixels.
            elementoSel.setPosX(Math.round(newPosX));
            elementoSel.setPosY(Math.round(newPosY));

            postInvalidate();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up on the next draw.
     */
    public ArrayList<Elemento> getElementosTela() {
        return elementosTela;
    }

    /**
     * Replaces the list and adopts the last element flagged as selected. If none is flagged, the
     * previous selection reference is kept.
     */
    public void setElementosTela(ArrayList<Elemento> elementosTela) {
        this.elementosTela = elementosTela;
        for (Elemento elemento : this.elementosTela) {
            if (elemento.getIsSel()) elementoSel = elemento;
        }
        postInvalidate();
    }

    public float getWidthBackgroundScaled() {
        return newWidthBackground;
    }

    public float getHeightBackgroundScaled() {
        return newHeightBackground;
    }

    public float getWidthBackgroundOriginal() {
        return widthOriginalBackground;
    }

    public float getHeightBackgroundOriginal() {
        return heightOriginalBackground;
    }

    public int getSizeButton() {
        return SIZE_BUTTON;
    }

    public float getScaleInversa() {
        return scaleInversa;
    }

    public float getPorcMaxSize() {
        return PORC_MAX_SIZE;
    }

    /**
     * Saving the view state also writes the whole project into the temp zip on the calling thread,
     * so that the path stored in the bundle can be reloaded.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", parcelable);
        bundle.putString("fileTempProjeto", fileProjetoTemp.getAbsolutePath());
        bundle.putString("nomeProjeto", nomeProjeto);

        // Versions, elements, thumbnail and background settings are written now, before the bundle
        // is returned.
        salvarProjeto(fileProjetoTemp);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("superState");
            // The bundle holds the absolute path of the working zip. An empty default gives a file
            // that does not exist, which skips the restore.
            fileProjetoTemp = new File(bundle.getString("fileTempProjeto", ""));
            if (fileProjetoTemp.exists()) {
                nomeProjeto = bundle.getString("nomeProjeto", "");
                // Set before loadProjeto so the layout listener does not start a new project while
                // the restore runs.
                isRestore = true;

                loadProjeto(fileProjetoTemp);
            }

            // The parent's own state is passed on unchanged.
            state = superState;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Kind of background; it decides which branch gerarVisualizacao draws.
     */
    private enum TipoBackground{
        Imagem, Cor, Textura
    }

    /**
     * Background settings serialized as the "db" entry. Because the type is stored here,
     * loadProjeto knows whether to read "b" or "tb".
     */
    class DadosBackground{
        public TipoBackground tipoBackground = TipoBackground.Imagem;
        /**
         * Aspect size in background pixels, set when setAspecto's animation finishes. Colour and
         * texture backgrounds, and exports of them, use it.
         */
        public int widthAspecto = 0, heightAspecto = 0;
        public int tipoCorBackground = CorEdit.TIPO_COR_EDIT_SEL_SOLID;
        /**
         * Solid colour used when tipoCorBackground is the solid mode.
         */
        public int corSolidaBackground = Color.RED;
        public int[] coresLinearGradienteBackground = new int[0];
        public int orientationLinearGradienteBackground = CorEdit.ORIENTATION_VERTICAL_LINEAR_GRADIENTE;
        public int[] coresRadialGradienteBackground = new int[0];
        public float tamanhoRadialGradienteBackground = 100;
    }

    /**
     * Returns false when the zip does not exist or cannot be read; the zip4j error is printed.
     */
    public boolean fileExistsProjeto(File fileProjeto, String nomeFile) {
        if (fileProjeto.exists()) {
            try {
                ZipFile zipFile = new ZipFile(fileProjeto);
                return zipFile.getFileHeader(nomeFile) != null;
            } catch (ZipException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes entries into the zip from three sources: whole files under their own names, byte
     * arrays under given names, and files under given names. Any existing entry with the same name
     * is removed first, so each call replaces entries. Errors are printed and not passed on.
     */
    public void addFileProjeto(File fileProjeto, ArrayList<File> files, ArrayList<FileBytes> bytes,
                               ArrayList<FileName> names) {
        try {
            ZipFile zipFile = new ZipFile(fileProjeto);

            ZipParameters zipParameters = new ZipParameters();
            // Plain files go in with default parameters and keep their file name in the archive.
            if (files != null) {
                for (File file : files) {
                    // Headers are read only when the archive already exists, since a new archive
                    // has none.
                    if (fileProjeto.exists() && zipFile.getFileHeader(file.getName()) != null) {
                        zipFile.removeFile(file.getName());
                    }
                    zipFile.addFile(file, zipParameters);
                }
            }
            // Byte arrays are streamed in with setSourceExternalStream, which zip4j needs when the
            // data comes from a stream and the name is set explicitly.
            if (bytes != null) {
                for (FileBytes dados : bytes) {
                    ByteArrayInputStream isImage
                            = new ByteArrayInputStream(dados.getBytes());
                    zipParameters.setFileNameInZip(dados.getName());
                    zipParameters.setSourceExternalStream(true);
                    if (fileProjeto.exists() && zipFile.getFileHeader(dados.getName()) != null) {
                        zipFile.removeFile(dados.getName());
                    }
                    zipFile.addStream(isImage, zipParameters);
                    // The name and stream flag are reset after each entry, because the same
                    // parameters object is reused for the next source.
                    zipParameters.setFileNameInZip("");
                    zipParameters.setSourceExternalStream(false);
                }
            }
            // Files added under a chosen name, such as the original background added as "b".
            if (names != null) {
                for (FileName dados : names) {
                    zipParameters.setFileNameInZip(dados.getName());
                    zipParameters.setSourceExternalStream(true);
                    if (fileProjeto.exists() && zipFile.getFileHeader(dados.getName()) != null) {
                        zipFile.removeFile(dados.getName());
                    }
                    zipFile.addFile(dados.getFile(), zipParameters);
                    zipParameters.setFileNameInZip("");
                    zipParameters.setSourceExternalStream(false);
                }
            }
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bytes of one entry, or null when the entry is missing or reading fails.
     */
    public byte[] getBytesFileProjeto(File fileProjeto, String nomeFile) {
        byte[] result;
        try {
            ZipFile zipFile = new ZipFile(fileProjeto);
            FileHeader fh = zipFile.getFileHeader(nomeFile);
            if (fh != null) {
                InputStream is = zipFile.getInputStream(fh);
                result = Utilidades.getBytesInputStream(is);
            } else result = null;
        } catch (ZipException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public File getFileProjetoTemp() {
        return fileProjetoTemp;
    }

    /**
     * Deletes an entry when present. Errors are printed only.
     */
    public void removeFileProjeto(File fileProjeto, String nomeFile) {
        try {
            ZipFile zipFile = new ZipFile(fileProjeto);
            if(zipFile.getFileHeader(nomeFile) != null) zipFile.removeFile(nomeFile);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes an entry on a worker thread behind a modal progress dialog.
     */
    public void removeFileProjetoAsyncMsg(final File fileProjeto, final String nomeFile) {
        class Task extends AsyncTask<Void, Void, Void> {
            private ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(getContext());
                dialog.setMessage(getContext().getString(R.string.processando_salvar_crop));
                dialog.setCancelable(false);
                dialog.show();
            }
            @Override
            protected Void doInBackground(Void... voids) {
                removeFileProjeto(fileProjeto, nomeFile);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        }
        new Task().execute();
    }

    /**
     * Removes an entry on a worker thread without any dialog. Used when the background type
     * changes.
     */
    public void removeFileProjetoAsync(final File fileProjeto, final String nomeFile) {
        class Task extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                removeFileProjeto(fileProjeto, nomeFile);
                return null;
            }
        }
        new Task().execute();
    }

    /**
     * Runs addFileProjeto on a worker thread behind a modal dialog, so the user cannot act while
     * the zip is being rewritten.
     */
    class TaskAddFileProjeto extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private File fileProjeto;
        private ArrayList<File> files;
        private ArrayList<FileBytes> bytes;
        private ArrayList<FileName> names;

        public TaskAddFileProjeto(File fileProjeto, ArrayList<File> files, ArrayList<FileBytes> bytes,
                                  ArrayList<FileName> names) {
            this.fileProjeto = fileProjeto;
            this.files = files;
            this.bytes = bytes;
            this.names = names;
        }
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getContext());
            dialog.setMessage(getContext().getString(R.string.processando_salvar_crop));
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            addFileProjeto(fileProjeto, files, bytes, names);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            if (dialog.isShowing()) dialog.dismiss();
        }
    }

    /**
     * Starts TaskAddFileProjeto with the given sources. Any of the three lists may be null.
     */
    public void addFileProjetoAsyncMsg(File fileProjeto, ArrayList<File> files, ArrayList<FileBytes> bytes,
                               ArrayList<FileName> names) {
        new TaskAddFileProjeto(fileProjeto, files, bytes, names).execute();
    }

    /**
     * Stores the bytes of each image element that has no entry yet, naming the entry by the
     * current time in milliseconds. The element is then switched to the project image type and
     * given that name, so later calls skip it.
     */
    public void atualizarImagensProjeto() {
        ArrayList<FileBytes> bytes = new ArrayList<>();
        for (Elemento elemento : elementosTela) {
            if (elemento instanceof Imagem) {
                Imagem imagem = (Imagem) elemento;
                if(imagem.getNomeFile() == "") {
                    String nomeImagem = new Long(System.currentTimeMillis()).toString();
                    bytes.add(new FileBytes(nomeImagem, imagem.getBytesImagem()));
                    imagem.setTipoImagem(Imagem.TipoImagem.TIPO_IMAGEM_PROJETO);
                    imagem.setNomeFile(nomeImagem);
                }
            }
        }
        // All new images are written in one addFileProjeto call.
        addFileProjeto(fileProjetoTemp, null, bytes, null);
    }

    /**
     * Same work on a worker thread, without a dialog.
     */
    public void atualizarImagensProjetoAsync() {
        class Task extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                atualizarImagensProjeto();
                return null;
            }
        }
        new Task().execute();
    }

    /**
     * Same work on a worker thread behind a modal dialog; addElemento uses this.
     */
    public void atualizarImagensProjetoAsyncMsg() {
        class Task extends AsyncTask<Void, Void, Void> {
            private ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(getContext());
                dialog.setMessage(getContext().getString(R.string.processando_salvar_crop));
                dialog.setCancelable(false);
                dialog.show();
            }
            @Override
            protected Void doInBackground(Void... voids) {
                atualizarImagensProjeto();
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        }
        new Task().execute();
    }

    /**
     * Uses a plain Gson, since DadosBackground has no custom adapter. getBytes uses the platform
     * charset, as does the new String that reads it back in loadProjeto.
     */
    public void atualizarDadosBackground() {
        ArrayList<FileBytes> bytes = new ArrayList<>();
        Gson gson = new Gson();
        bytes.add(new FileBytes("db", gson.toJson(dadosBackground, DadosBackground.class).getBytes()));
        addFileProjeto(fileProjetoTemp, null, bytes, null);
    }

    /**
     * Serialized with the instance that holds the custom element adapters.
     */
    public void atualizarElementosProjeto() {
        ArrayList<FileBytes> bytes = new ArrayList<>();
        bytes.add(new FileBytes("e", gson.toJson(elementosTela).getBytes()));
        addFileProjeto(fileProjetoTemp, null, bytes, null);
    }

    /**
     * Stores the version number from Utilidades as bytes under "v".
     */
    public void atualizarVersaoProjeto() {
        ArrayList<FileBytes> bytes = new ArrayList<>();
        bytes.add(new FileBytes("v", Utilidades.intToByteArray(Utilidades.versao)));
        addFileProjeto(fileProjetoTemp, null, bytes, null);
    }

    /**
     * Fits the longer background side to TAMANHO_THUMB_PROJETO. Example with a limit of 200: a
     * 2000x1000 background gives ratios 0.1 and 0.2, so the smaller, 0.1, yields a 200x100
     * thumbnail.
     */
    public void atualizarThumbProjeto() {
        float scaleThumb = (Utilidades.TAMANHO_THUMB_PROJETO / widthOriginalBackground) <
                (Utilidades.TAMANHO_THUMB_PROJETO / heightOriginalBackground) ?
                (Utilidades.TAMANHO_THUMB_PROJETO / widthOriginalBackground) :
                (Utilidades.TAMANHO_THUMB_PROJETO / heightOriginalBackground);

        // ARGB_4444 halves memory compared with 8888. The result is stored as a JPEG at quality
        // 50.
        Bitmap result = Bitmap.createBitmap((int) (widthOriginalBackground * scaleThumb),
                (int) (heightOriginalBackground * scaleThumb), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);

        // Drawn as a complete render, so no handles or border appear in the thumbnail.
        gerarVisualizacao(canvas, bitmapBackground, scaleThumb, new Rect(0, 0,
                (int) widthOriginalBackground, (int) heightOriginalBackground), true);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);

        ArrayList<FileBytes> bytes = new ArrayList<>();
        bytes.add(new FileBytes("t", byteArrayOutputStream.toByteArray()));
        addFileProjeto(fileProjetoTemp, null, bytes, null);

        // The temporary bitmap goes back to GlideBitmapPool once its bytes are stored.
        GlideBitmapPool.putBitmap(result);
    }

    /**
     * Saves straight to the known name unless salvarComo is set or the project has no name.
     * Otherwise asks for a name, confirms before overwriting an existing file, and then saves.
     */
    public void salvarProjetoNome(boolean salvarComo) {
        // Both conditions must hold for a quick save.
        if((!salvarComo) & (!nomeProjeto.equals(""))) {
            salvarProjetoAsyncMsg(new File(Utilidades.getPastSalvarProjeto() + File.separator + nomeProjeto));
        } else{
            // The dialog title is a fixed string, while the buttons use string resources.
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Nome do projeto");

            final EditText input = new EditText(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 500);
            input.setLayoutParams(lp);
            // Shows the current name without its last extension, so "card.zip" appears as "card".
            input.setText(nomeProjeto.replaceFirst("[.][^.]+$", ""));

            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Deletions arrive with empty source text and are always allowed.
                    if (source.length() < 1) {
                        return null;
                    }
                    String invalid = "?:\"*|/\\<>";
                    char lastChar = source.charAt(source.length() - 1);
                    if (invalid.indexOf(lastChar) > -1) {
                        return source.subSequence(0, source.length() - 1);
                    }
                    return null;
                }
            };

            input.setFilters(new InputFilter[]{inputFilter});

            final InputMethodManager inputMgr =
                    (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is forced open when the field gains focus, and hidden again by
            // either button.
            input.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus)
                        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            });

            alert.setView(input);

            alert.setPositiveButton(R.string.salvar_texto, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // ".zip" is appended to what was typed, and it becomes the project name even
                    // if the user then declines to overwrite.
                    nomeProjeto = input.getText().toString() + ".zip";
                    inputMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    File fileProjeto = new File(Utilidades.getPastSalvarProjeto() + File.separator + nomeProjeto);
                    // An existing file is overwritten only after a yes in the second dialog.
                    if (!fileProjeto.exists()) {
                        salvarProjetoAsyncMsg(fileProjeto);
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setMessage(R.string.string_overwrite_projeto);
                        alert.setPositiveButton(R.string.string_sim, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                salvarProjetoAsyncMsg(fileProjeto);
                            }
                        });
                        alert.setNegativeButton(R.string.string_nao, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.create().show();
                    }
                }
            });

            alert.setNegativeButton(R.string.cancelar_texto, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    inputMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });

            // Focus is requested before the dialog shows, which triggers the keyboard listener
            // above.
            input.requestFocus();
            alert.show();
        }
    }

    /**
     * Writes version, elements, thumbnail and background settings into the temp zip, in that
     * order.
     */
    public void atualizarProjetoSalvar() {
        atualizarVersaoProjeto();
        atualizarElementosProjeto();
        atualizarThumbProjeto();
        atualizarDadosBackground();
    }

    /**
     * Brings the temp zip up to date, makes sure the target exists, and copies the temp zip over
     * it unless the target is the temp zip itself, as when saving instance state.
     */
    public void salvarProjeto(File fileProjeto) {
        atualizarProjetoSalvar();

        if (!fileProjeto.exists()) {
            try {
                fileProjeto.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Paths are compared, so saving to the temp file just refreshes its entries without
        // copying.
        if (!fileProjeto.getAbsolutePath().equals(fileProjetoTemp.getAbsolutePath())) {
            Utilidades.copyFile(fileProjetoTemp, fileProjeto);
        }
    }
    
    /**
     * Saves a copy of the project to a shareable file on a worker thread, then starts the share
     * chooser on the UI thread.
     */
    class TaskCompartilharProjeto extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private Intent share;
        
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getContext());
            dialog.setMessage(getContext().getString(R.string.processando_salvar_crop));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File fileProjeto = null;
             // A named project is copied into a hidden .temp folder under the gallery directory
             // with the same name, and an unnamed one goes to a temp file with a pictext_ prefix.
             if (!nomeProjeto.equals("")) {
                fileProjeto = new File(Utilidades.getDiskGalleryDir() + File.separator + ".temp" + File.separator + nomeProjeto);
                fileProjeto.getParentFile().mkdirs();
            } else {
                try {
                    fileProjeto = Utilidades.createTemporaryFile("pictext_", ".zip");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Writes every entry into the temp zip and copies it to the share file.
            salvarProjeto(fileProjeto);

            share = new Intent(Intent.ACTION_SEND);
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri photoURI = FileProvider.getUriForFile(getContext(),
                    ".files",
                    fileProjeto);
            share.setType("application/zip");
            share.putExtra(Intent.EXTRA_STREAM, photoURI);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The share intent is built on the worker thread and started here on the UI thread.
            getContext().startActivity(share);

            if (dialog.isShowing()) dialog.dismiss();
        }
    }

    public void compartilharProjeto() {
        new TaskCompartilharProjeto().execute();
    }

    /**
     * Loads a project in two chained tasks that share one dialog: first the settings and
     * background, applied on the UI thread with getScales, and only then the elements. A project
     * outside the temp zip is copied into it first, so later edits go to the working copy.
     */
    private void loadProjeto(final File fileProjeto) {
        final ProgressDialog dialog = new ProgressDialog(getContext());
        // Loading the temp zip itself, as on a restore, skips the copy and leaves the project name
        // alone.
        final boolean isLoadTemp = fileProjeto.getAbsolutePath().equals(fileProjetoTemp.getAbsolutePath());

        class TaskCarregarBackground extends AsyncTask<Void, Void, Void> {
            Bitmap bitmapBytesBackground;
            @Override
            protected void onPreExecute() {
                dialog.setMessage(getContext().getString(R.string.processando_salvar_crop));
                dialog.setCancelable(false);
                dialog.show();
            }
            @Override
            protected Void doInBackground(Void... voids) {
                // The copy is made before any entry is read, so the temp zip holds the loaded
                // project.
                if (!isLoadTemp) Utilidades.copyFile(fileProjeto, fileProjetoTemp);

                // Without a "db" entry the current background settings stay in place.
                if (fileExistsProjeto(fileProjeto, "db")) {
                    byte[] bytes = getBytesFileProjeto(fileProjeto, "db");
                    String json = new String(bytes);
                    dadosBackground = new Gson().fromJson(json, DadosBackground.class);
                }

                // Only an image background is decoded on the worker thread, fitted to the view.
                if(dadosBackground.tipoBackground == TipoBackground.Imagem) {
                    bitmapBytesBackground = Utilidades.carregarImagemTamanhoByte(getBytesFileProjeto(fileProjeto, "b"),
                            (int) widthAreaWork, (int) heightAreaWork);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Applying the background here, on the UI thread, runs getScales before the
                // elements are parsed.
                if(dadosBackground.tipoBackground == TipoBackground.Imagem) setBitmapBackground(bitmapBytesBackground);
                else if (dadosBackground.tipoBackground == TipoBackground.Cor ||
                        dadosBackground.tipoBackground == TipoBackground.Textura) {
                    // Colour and texture backgrounds take their size from the stored aspect, and
                    // the texture is decoded from "tb" at that size.
                    setAspectoLoadProjeto();
                    if (dadosBackground.tipoBackground == TipoBackground.Textura) {
                        Bitmap bitmapTextura = Utilidades.carregarImagemTamanhoByte(getBytesFileProjeto(fileProjeto, "tb"),
                                (int) widthOriginalBackground, (int) heightOriginalBackground);
                        setBackgroundTextura(bitmapTextura);
                    }

                }
                // Started only from the first task's onPostExecute, so elements always load after
                // the background has been sized.
                class TaskCarregarElementos extends AsyncTask<Void, Void, Void> {
                    @Override
                    protected void onPreExecute() {
                        dialog.setMessage(getContext().getString(R.string.processando_salvar_crop));
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    @Override
                    protected Void doInBackground(Void... voids) {
                        if(fileExistsProjeto(fileProjeto, "e")) {
                            byte[] bytes = getBytesFileProjeto(fileProjeto, "e");
                            String json = new String(bytes);
                            // The parsed list replaces elementosTela. Each element gets the
                            // back-reference to this view and restores its own data from the
                            // loaded zip, and the last one flagged as selected is adopted.
                            elementosTela = gson.fromJson(json, elementosTela.getClass());

                            for (Elemento elemento : elementosTela) {
                                elemento.setBackground(Background.this);
                                elemento.processarRestore(fileProjeto);
                                if (elemento.getIsSel()) elementoSel = elemento;
                            }
                        }
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // The restore flag is cleared only when the elements are in, so the layout
                        // listener stays off for the whole load.
                        isRestore = false;
                        // A loaded project file lends its name, so a later quick save writes back
                        // to the same file.
                        if(!isLoadTemp) nomeProjeto = fileProjeto.getName();
                        postInvalidate();
                        if (dialog.isShowing()) dialog.dismiss();
                    }
                }
                new TaskCarregarElementos().execute();
            }
        }
        new TaskCarregarBackground().execute();
    }

    /**
     * Runs salvarProjeto on a worker thread behind a modal dialog.
     */
    public void salvarProjetoAsyncMsg(final File fileProjeto) {
        class Task extends AsyncTask<Void, Void, Void> {
            private ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(getContext());
                dialog.setMessage(getContext().getString(R.string.processando_salvar_crop));
                dialog.setCancelable(false);
                dialog.show();
            }
            @Override
            protected Void doInBackground(Void... voids) {
                salvarProjeto(fileProjeto);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        }
        new Task().execute();
    }

    /**
     * Shows a grid of the .zip files in the project folder with their thumbnails, and loads the
     * one tapped.
     */
    public void openDialogProjetos() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = inflater.inflate(R.layout.layout_dialog_abrir_projeto, null);
        builder.setView(dialogView);
        final AlertDialog alerta = builder.create();

        final GridView gridView = dialogView.findViewById(R.id.gridViewProjetos);
        TextView tvPath = dialogView.findViewById(R.id.tvPathProjetos);
        Button button = dialogView.findViewById(R.id.buttonCancelarAbrirProjeto);
        tvPath.setText(getContext().getString(R.string.string_caminho_projetos) +
                " " + new File(Utilidades.getPastSalvarProjeto()).getAbsolutePath() + File.separator);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta.dismiss();
            }
        });

        final ArrayList<DadosProjeto> dadosProjetos = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, which leaves the grid
        // empty.
        File[] files = new File(Utilidades.getPastSalvarProjeto()).listFiles();
        if (files != null) {
            for (File file : files) {
                // Each project is listed under its name without the extension, with the "t" bytes
                // read from its zip here. A zip without a thumbnail gives null bytes.
                if (file.isFile() && file.getPath().endsWith(".zip")) {
                    DadosProjeto dados = new DadosProjeto(file.getName().replaceFirst("[.][^.]+$", ""), file,
                            getBytesFileProjeto(file, "t"));
                    dadosProjetos.add(dados);
                }
            }
        }

        // Grid positions index straight into dadosProjetos, so the adapter must keep the same
        // order.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadProjeto(dadosProjetos.get(position).getFile());
                alerta.dismiss();
            }
        });

        gridView.setAdapter(new AdapterAbrirProjetos(getContext(), dadosProjetos));

        alerta.setCancelable(true);
        alerta.setCanceledOnTouchOutside(true);
        alerta.show();
    }

    /**
     * onSelect fires when the selection moves to a different element, onRemove just before an
     * element leaves the list, and onAllDeselected after a touch leaves nothing selected.
     */
    public interface OnActionsElementoEventListener {
        void onSelect(Elemento elemento);
        void onRemove(Elemento elemento);
        void onAllDeselected();
    }

    /**
     * The setters below store into dadosBackground and invalidate. gerarVisualizacao rebuilds the
     * shader from these values on the next draw.
     */
    public int getTipoCorBackground() {
        return dadosBackground.tipoCorBackground;
    }

    public void setTipoCorBackground(int tipoCorBackground) {
        dadosBackground.tipoCorBackground = tipoCorBackground;
        postInvalidate();
    }

    public int getCorSolidaBackground() {
        return dadosBackground.corSolidaBackground;
    }

    public void setCorSolidaBackground(int corSolidaBackground) {
        dadosBackground.corSolidaBackground = corSolidaBackground;
        postInvalidate();
    }

    /**
     * Returns a copy, so changing the list does not change the stored colours.
     */
    public List<Integer> getCoresLinearGradienteBackground() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i <= dadosBackground.coresLinearGradienteBackground.length - 1; i++) {
            list.add(dadosBackground.coresLinearGradienteBackground[i]);
        }
        return list;
    }

    /**
     * Copies the colours into a new array. The list must not hold null, since each value is
     * unboxed.
     */
    public void setCoresLinearGradienteBackground(List<Integer> coresLinearGradienteBackground) {
        dadosBackground.coresLinearGradienteBackground = new int[coresLinearGradienteBackground.size()];
        for (int i = 0; i <= coresLinearGradienteBackground.size() - 1; i++) {
            dadosBackground.coresLinearGradienteBackground[i] = coresLinearGradienteBackground.get(i);
        }
        postInvalidate();
    }

    public int getOrientationLinearGradienteBackground() {
        return dadosBackground.orientationLinearGradienteBackground;
    }

    public void setOrientationLinearGradienteBackground(int orientationLinearGradienteBackground) {
        dadosBackground.orientationLinearGradienteBackground = orientationLinearGradienteBackground;
        postInvalidate();
    }

    public List<Integer> getCoresRadialGradienteBackground() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i <= dadosBackground.coresRadialGradienteBackground.length - 1; i++) {
            list.add(dadosBackground.coresRadialGradienteBackground[i]);
        }
        return list;
    }

    /**
     * Same copy for the radial gradient colours.
     */
    public void setCoresRadialGradienteBackground(List<Integer> coresRadialGradienteBackground) {
        dadosBackground.coresRadialGradienteBackground = new int[coresRadialGradienteBackground.size()];
        for (int i = 0; i <= coresRadialGradienteBackground.size() - 1; i++) {
            dadosBackground.coresRadialGradienteBackground[i] = coresRadialGradienteBackground.get(i);
        }
        postInvalidate();
    }

    public int getTamanhoRadialGradienteBackground() {
        return (int)dadosBackground.tamanhoRadialGradienteBackground;
    }

    /**
     * Percentage of half the longer side used as the radial radius; 100 reaches the edge of the
     * longer side.
     */
    public void setTamanhoRadialGradienteBackground(float tamanhoRadialGradienteBackground) {
        dadosBackground.tamanhoRadialGradienteBackground = tamanhoRadialGradienteBackground;
        postInvalidate();
    }

    /**
     * Restores the aspect size stored in dadosBackground as the background size for colour and
     * texture projects, marks it as new and refits.
     */
    public void setAspectoLoadProjeto() {
        widthOriginalBackground = dadosBackground.widthAspecto;
        heightOriginalBackground = dadosBackground.heightAspecto;
        rectBitmapBackgroundWork = new Rect(0, 0, (int) widthOriginalBackground,
                (int) heightOriginalBackground);
        backgroundIsSet = true;
        isNovoBackground = true;

        getScales();
    }

    /**
     * Animates the background to a new aspect. A factor first scales the shorter side to
     * TAMANHO_IMAGEM_PADRAO; if the longer side then exceeds TAMANHO_MAX_IMAGEM_PADRAO, it scales
     * the longer side to that maximum instead. Example with 1000 and 2000 as the two limits: 9x16
     * gives 1000x1778, and 1x3 first gives 1000x3000 and then 667x2000.
     */
    public void setAspecto(Aspectos.Aspecto aspecto) {
        final float widthNovoBackground, heightNovoBackground,
                widthAntigoBackground, heightAntigoBackground;
        float fatorRedimensionamento;

        widthNovoBackground = aspecto.getAspectoWidth();
        heightNovoBackground = aspecto.getAspectoHeight();
        // The factor is computed from the shorter side.
        if (widthNovoBackground < heightNovoBackground) fatorRedimensionamento = Utilidades.TAMANHO_IMAGEM_PADRAO / widthNovoBackground;
        else fatorRedimensionamento = Utilidades.TAMANHO_IMAGEM_PADRAO / heightNovoBackground;
        // Caps the longer side when the first factor made it too large.
        if (((widthNovoBackground * fatorRedimensionamento) > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO) ||
                ((heightNovoBackground * fatorRedimensionamento) > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO)) {
            if (widthNovoBackground > heightNovoBackground) fatorRedimensionamento = Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / widthNovoBackground;
            else fatorRedimensionamento = Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / heightNovoBackground;
        }

        widthAntigoBackground = this.widthOriginalBackground;
        heightAntigoBackground = this.heightOriginalBackground;

        // Each frame reads only the animated fraction, which runs from 0 to 1 over
        // VEL_ANIM_PADRAO.
        ValueAnimator va = ValueAnimator.ofFloat(widthAntigoBackground - widthNovoBackground * fatorRedimensionamento);
        final float finalFatorRedimensionamento = fatorRedimensionamento;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The size is interpolated from the old size to the target and rounded up. Every
                // frame marks it as new, so getScales rescales the elements step by step along
                // with the background.
                widthOriginalBackground = (int) Math.ceil(widthAntigoBackground +
                        (((widthNovoBackground * finalFatorRedimensionamento) -
                                widthAntigoBackground) * animation.getAnimatedFraction()));
                heightOriginalBackground = (int) Math.ceil(heightAntigoBackground +
                        (((heightNovoBackground * finalFatorRedimensionamento) -
                                heightAntigoBackground) * animation.getAnimatedFraction()));

                rectBitmapBackgroundWork = new Rect(0, 0, (int) widthOriginalBackground,
                        (int) heightOriginalBackground);
                backgroundIsSet = true;
                isNovoBackground = true;
                // On the last frame the final size is stored in dadosBackground, where export and
                // reload find it.
                if (animation.getAnimatedFraction() >= 1.0f) {
                    dadosBackground.widthAspecto = (int) widthOriginalBackground;
                    dadosBackground.heightAspecto = (int) heightOriginalBackground;
                    Log.i("background", widthOriginalBackground + "x" + heightOriginalBackground);
                }
                // Refits and redraws on every frame.
                getScales();
            }
        });
        va.setInterpolator(Utilidades.INTERPOLATOR_ANIM_PADRAO);
        va.setDuration(Utilidades.VEL_ANIM_PADRAO);
        va.start();
    }

    /**
     * Only the type changes here; the caller supplies the bitmap and size.
     */
    public void setTipoBackgroundImagem() {
        dadosBackground.tipoBackground = TipoBackground.Imagem;
    }

    /**
     * Switching from an image starts the square aspect animation. The image and texture entries
     * are then deleted from the zip, and the bitmaps go back to the pool.
     */
    public void setTipoBackgroundCor() {
        if(dadosBackground.tipoBackground == TipoBackground.Imagem) setAspecto(Aspectos.getAspecto(
                Aspectos.FormaAspecto.QUADRADO));

        dadosBackground.tipoBackground = TipoBackground.Cor;

        // Both entry removals run on worker threads.
        if (fileExistsProjeto(fileProjetoTemp, "b")) removeFileProjetoAsync(fileProjetoTemp, "b");
        if (fileExistsProjeto(fileProjetoTemp, "tb")) removeFileProjetoAsync(fileProjetoTemp, "tb");

        // The bitmaps are let go once pooled, so a later switch does not pool them again.
        if (bitmapBackground != null){
            if (!bitmapBackground.isRecycled()) GlideBitmapPool.putBitmap(bitmapBackground);
            bitmapBackground = null;
        }
        if (bitmapTextura != null){
            if (!bitmapTextura.isRecycled()) GlideBitmapPool.putBitmap(bitmapTextura);
            bitmapTextura = null;
        }

        postInvalidate();
    }

    /**
     * Stores the texture as WEBP under "tb", switches the type, deletes "b", returns the old
     * bitmaps to the pool and installs the new texture. An image background first starts the
     * square aspect animation.
     */
    public void setTipoBackgroundTextura(Bitmap bitmapTextura) {
        if(dadosBackground.tipoBackground == TipoBackground.Imagem) setAspecto(Aspectos.getAspecto(
                Aspectos.FormaAspecto.QUADRADO));

        // The bitmap passed in is compressed as it is, at full size.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmapTextura.compress(Bitmap.CompressFormat.WEBP, Utilidades.QUALIDADE_SALVAR_WEBP, byteArrayOutputStream);

        ArrayList<FileBytes> files = new ArrayList<>();
        files.add(new FileBytes("tb", byteArrayOutputStream.toByteArray()));
        addFileProjetoAsyncMsg(fileProjetoTemp, null, files, null);

        // The type is set before "b" is deleted and the bitmaps are released, so a draw in between
        // takes the texture branch.
        dadosBackground.tipoBackground = TipoBackground.Textura;

        if (fileExistsProjeto(fileProjetoTemp, "b")) removeFileProjetoAsync(fileProjetoTemp, "b");

        // The image bitmap is released and its field cleared.
        if (bitmapBackground != null) {
            if (!bitmapBackground.isRecycled()) GlideBitmapPool.putBitmap(bitmapBackground);
            bitmapBackground = null;
        }
        // The previous texture goes back to the pool. setBackgroundTextura then replaces the
        // field.
        if (this.bitmapTextura != null) {
            if (!this.bitmapTextura.isRecycled()) GlideBitmapPool.putBitmap(this.bitmapTextura);
        }

        // Points the texture paint at the new bitmap and redraws.
        setBackgroundTextura(bitmapTextura);
    }
    /**
     * True when the background is a tiled texture.
     */
    public boolean isBackgroundTextura() {
        return dadosBackground.tipoBackground == TipoBackground.Textura;
    }

    /**
     * Keeps the bitmap and tiles it in both directions through a BitmapShader. Used directly on
     * project load, where the zip entry already exists.
     */
    public void setBackgroundTextura(Bitmap bitmapTextura) {
        this.bitmapTextura = bitmapTextura;
        BitmapShader bitmapShader = new BitmapShader(this.bitmapTextura,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paintTextura.setShader(bitmapShader);
        postInvalidate();
    }
}
