/*
 * Shows a picture under a dark overlay with a clear window cut in it, lets the user drag and
 * pinch-zoom the picture behind that window, and saves the part under the window as a new file.
 * After layout, getSizes records the view size and creates the overlay. setImage decodes the file
 * at a size derived from the view, and definirScalePos calls gerarBitmapForma to place and cut the
 * window, then builds drawMatrix so the picture just covers it. Touch and scale handlers change
 * only drawMatrix, and they clamp it so the picture's edges stay outside the window. cropImage
 * maps the window back through drawMatrix to pixels of the source file, decodes that region on a
 * background thread, masks it with the shape for FORMA aspects, and passes the saved temporary
 * file to the OnCropEventListener.
 */
package com.tordafen.pictext;

import static com.tordafen.pictext.Aspectos.TipoAspecto.FORMA;
import static com.tordafen.pictext.Aspectos.TipoAspecto.ORIGINAL;
import static com.tordafen.pictext.Aspectos.TipoAspecto.RECT;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;

import com.glidebitmappool.GlideBitmapPool;
import com.mp3apps.pictext.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropView extends View {
    /**
     * Zero until the first layout pass; sizesGet turns true once getSizes has read them, and
     * setImageWork waits for that before loading.
     */
    private float widthView = 0f;
    private float heightView = 0f;
    /**
     * Pixel size of the decoded imageWork, which can differ from the file's own size; cropImage
     * rescales with the file's original width.
     */
    private float widthImage;
    private float heightImage;
    /**
     * Window size in its own units: 1x1 for ORIGINAL, the aspect's width and height for RECT, the
     * shape bitmap's pixels for FORMA. The Scaled pair is the window in view pixels, and
     * posXForma/posYForma is its top-left corner.
     */
    private float widthForma;
    private float heightForma;
    private float widthFormaScaled;
    private float heightFormaScaled;
    /**
     * Translation set by definirScalePos that centres the picture at base scale; imagemAlterada
     * compares the matrix against it.
     */
    private float posX;
    private float posY;
    private float posXForma;
    private float posYForma;
    private Bitmap imageWork;
    /**
     * bitmapFormaTotal is the view-sized overlay and keeps only alpha. bitmapFormaAtual holds the
     * decoded shape while a FORMA aspect is active and goes back to GlideBitmapPool when it is
     * dropped.
     */
    private Bitmap bitmapFormaTotal;
    private Bitmap bitmapFormaAtual;
    private Canvas canvasFormaTotal;
    private boolean imageSet = false;
    private Aspectos.Aspecto aspectoAtual = Aspectos.getAspecto(Aspectos.FormaAspecto.ORIGINAL);
    private Matrix drawMatrix;
    private  Paint paint;
    /**
     * Last absolute angle given to rotateCrop, so the next call rotates only by the difference.
     */
    private int rotate = 0;
    /**
     * True once the overlay has been drawn for the current aspect and size; clearing it makes
     * gerarBitmapForma redraw.
     */
    private boolean formaProcessada = false;
    /**
     * Base scale at which the picture just covers the window; the zoom limits and the crop's zoom
     * factor are measured against it.
     */
    private float scale = 1.0f;
    private int mode = MODE_NORMAL;
    private static final int MODE_NORMAL = 0;
    private static final int MODE_DRAG = 1;
    /**
     * A pinch sets MODE_ZOOM, so ACTION_MOVE does not drag the image while it zooms.
     */
    private static final int MODE_ZOOM = 2;
    private float initXDrag = 0;
    private float initYDrag = 0;
    private ScaleGestureDetector mScaleDetector;
    private boolean init = false;
    /**
     * Overlay fill; only its alpha, 200 of 255, survives in the ALPHA_8 overlay bitmap.
     */
    private int corFundoForma = Color.argb(200,50,50,50);
    private boolean sizesGet = false;
    private File fileImg = null;
    OnCropEventListener mListenerCrop;
    private boolean bitmapFormaTotalCriado = false;

    public CropView(Context context) {
        super(context);
        initialize();
    }
    public CropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Reads the view size once after layout, creates the ALPHA_8 overlay bitmap at that size
     * (again, with the image refitted, when the size has changed), and loads a pending file if
     * setImageWork arrived before the size was known.
     */
    public void getSizes(){
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public  void onGlobalLayout() {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                widthView = getWidth();
                heightView = getHeight();
                sizesGet = true;

                // A new overlay is made on the first layout, or when the size changed as after a
                // configuration change; otherwise the existing one is kept. The flag is tested
                // first, so the size of a not-yet-created bitmap is never read.
                if (!bitmapFormaTotalCriado || (bitmapFormaTotal.getWidth() != (int) widthView)
                        || (bitmapFormaTotal.getHeight() != (int) heightView)) {
                    bitmapFormaTotalCriado = true;
                    bitmapFormaTotal = Bitmap.createBitmap((int)widthView, (int)heightView, Bitmap.Config.ALPHA_8);
                    canvasFormaTotal = new Canvas(bitmapFormaTotal);
                    definirScalePos();
                }

                if ((!imageSet)&&(fileImg!=null)&&(fileImg.exists())) setImage(fileImg);
            }
        });
    }

    private void initialize() {
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Registered at construction so the first layout pass supplies the size.
        getSizes();
    }

    public void definirScalePos() {

        if (!imageSet) return;
        if (!init) init = true;

        // Clearing the flag makes gerarBitmapForma recompute the window and recut the overlay,
        // which the fit below reads.
        formaProcessada = false;
        gerarBitmapForma();

        float soma1;
        float soma2;

        // the image must cover the whole shape, so the larger ratio is used
        if ((widthFormaScaled / widthImage) <= (heightFormaScaled / heightImage)) {
            soma1 = heightFormaScaled;
            soma2 = heightImage;
        } else {
            soma1 = widthFormaScaled;
            soma2 = widthImage;
        }

        // Example: window 800x600, picture 400x400; 800/400=2 exceeds 600/400=1.5, so the else
        // branch gives scale 2 and an 800x800 picture that covers the window.
        scale = soma1 / soma2;

        // Centres the scaled picture in the view; the window is centred the same way, so the
        // picture overhangs it evenly.
        posX = widthView / 2 - (widthImage * scale) / 2;
        posY = heightView / 2 - (heightImage * scale) / 2;

        // A fresh matrix drops any earlier drag, zoom or rotation. preScale after setTranslate
        // scales first, so image point (x, y) lands at (posX + scale·x, posY + scale·y).
        drawMatrix = new Matrix();
        drawMatrix.setTranslate(posX, posY);
        drawMatrix.preScale(scale, scale);
        invalidate();
    }


    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (!imageSet) return;
        // The picture is drawn first and the overlay on top. An ALPHA_8 bitmap is drawn in the
        // paint's colour using its alpha, so it darkens everything except the cut window.
        canvas.drawBitmap(imageWork, drawMatrix, paint);
        canvas.drawBitmap(bitmapFormaTotal, 0f, 0f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without an image lets the touch pass to views behind.
        if (!imageSet) return false;

        // The detector sees every event first, so ScaleListener can set MODE_ZOOM before the
        // switch checks the mode.
        mScaleDetector.onTouchEvent(event);
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (mScaleDetector.getScaleFactor() <= 1){
                    initXDrag = event.getRawX();
                    initYDrag = event.getRawY();
                    mode = MODE_DRAG;
                }
                break;

            case MotionEvent.ACTION_UP:
                mode = MODE_NORMAL;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {

                    // Movement since the previous event, not since the finger went down, because
                    // the origin is reset after each move.
                    float xDif = event.getRawX() - initXDrag;
                    float yDif = event.getRawY() - initYDrag;

                    float[] values = new float[9];
                    drawMatrix.getValues(values);

                    // keep the image edges from entering the shape area
                    if ((values[Matrix.MTRANS_X] + xDif) >= posXForma) {
                        // Example: translation 100, window left 120, finger moves 30; 130 ≥ 120,
                        // so xDif becomes 20 and the picture's left edge stops exactly at 120.
                        xDif =  - (values[Matrix.MTRANS_X] - posXForma);
                    }

                    if ((values[Matrix.MTRANS_Y] + yDif) >= posYForma){
                        yDif = - (values[Matrix.MTRANS_Y] - posYForma);
                    }

                    // Same for the right edge: the left edge plus the scaled width must stay at or
                    // beyond the window's right side. MSCALE_X is the current zoomed scale, so the
                    // limit follows pinch zoom.
                    if ((values[Matrix.MTRANS_X] + xDif + (widthImage * values[Matrix.MSCALE_X])) <= (posXForma + widthFormaScaled)) {
                        xDif = - ((values[Matrix.MTRANS_X] + (widthImage * values[Matrix.MSCALE_X])) - (posXForma + widthFormaScaled));
                    }

                    if ((values[Matrix.MTRANS_Y] + yDif + (heightImage * values[Matrix.MSCALE_Y])) <= (posYForma + heightFormaScaled)) {
                        yDif = - ((values[Matrix.MTRANS_Y] + (heightImage * values[Matrix.MSCALE_Y])) - (posYForma + heightFormaScaled));
                    }

                    drawMatrix.postTranslate(xDif, yDif);

                    initXDrag = event.getRawX();
                    initYDrag = event.getRawY();
                }
                break;
        }
        invalidate();

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The new layout size is read after the next layout pass, which remakes the overlay at
        // that size.
        getSizes();
        super.onConfigurationChanged(newConfig);
    }

    public void setAspecto(Aspectos.Aspecto aspecto) {
        // Leaving a FORMA aspect returns its shape bitmap to the pool; between FORMA aspects,
        // gerarBitmapForma assigns a newly loaded shape to the field.
        if ((aspectoAtual.getTipoAspecto()== FORMA) & (aspecto.getTipoAspecto()!=FORMA) && (bitmapFormaAtual!=null) && (!bitmapFormaAtual.isRecycled())) {
            GlideBitmapPool.putBitmap(bitmapFormaAtual);
            bitmapFormaAtual = null;
        }
        aspectoAtual = aspecto;
        // Without an image only the aspect is stored; setImage later fits the picture to it.
        if (!imageSet) return;
        formaProcessada = false;
        definirScalePos();
        invalidate();
    }

    /**
     * Fits the window for the current aspect inside the view, fills the overlay with corFundoForma
     * and cuts the window out of it. Does nothing unless an image is loaded and formaProcessada
     * has been cleared.
     */
    private void gerarBitmapForma() {

        if ((formaProcessada)|(!imageSet)) return;

        bitmapFormaTotal.eraseColor(Color.TRANSPARENT);

        float soma1;
        float soma2;

        // sc fits the picture inside the view (smaller ratio), unlike definirScalePos, which
        // covers. Example: view 1080x1920, picture 1000x500; 1.08 ≤ 3.84, so sc = 1.08.
        if ((widthView / widthImage) <= (heightView / heightImage)) {
            soma1 = widthView;
            soma2 = widthImage;
        } else {
            soma1 = heightView;
            soma2 = heightImage;
        }


        float sc = soma1/soma2;
        float scaleW = 0f;
        float scaleH = 0f;

        if (aspectoAtual.getTipoAspecto() == ORIGINAL) {

            // A 1x1 unit scaled by the fitted picture size, so the window is the whole picture as
            // fitted: 1080x540 in the example above.
            widthForma = 1f;
            heightForma = 1f;

            scaleW = (widthImage * sc) / widthForma;
            scaleH = (heightImage * sc) / heightForma;

        } else if (aspectoAtual.getTipoAspecto() == RECT) {
            widthForma = aspectoAtual.getAspectoWidth();
            heightForma = aspectoAtual.getAspectoHeight();

            // Example: aspect 4:3 in a 1080x1920 view; 270 ≤ 640, so the scale is 270 and the
            // window is 1080x810.
            if ((widthView / widthForma) <= (heightView / heightForma)) {
                soma1 = widthView;
                soma2 = widthForma;
            } else {
                soma1 = heightView;
                soma2 = heightForma;
            }

            scaleW = soma1 / soma2;
            scaleH = scaleW;

        } else if (aspectoAtual.getTipoAspecto() == FORMA) {

            // The shape is loaded at view size and fitted by the same ratio test as RECT.
            bitmapFormaAtual = getBitmapForma((int)widthView, (int)heightView);

            widthForma = bitmapFormaAtual.getWidth();
            heightForma = bitmapFormaAtual.getHeight();

            if ((widthView / widthForma) <= (heightView / heightForma)) {
                soma1 = widthView;
                soma2 = widthForma;
            } else {
                soma1 = heightView;
                soma2 = heightForma;
            }

            scaleW = soma1 / soma2;
            scaleH = scaleW;
        }

        widthFormaScaled = widthForma * scaleW;
        heightFormaScaled = heightForma * scaleH;

        Log.i("background", widthFormaScaled + "x" + heightFormaScaled);

        posXForma = (widthView - (widthForma * scaleW)) / 2; // poe a imagem no meio
        posYForma = (heightView - (heightForma * scaleH)) / 2;

        // The fill gives every overlay pixel alpha 200 before the window is removed.
        canvasFormaTotal.drawColor(corFundoForma);

        Paint pPaint = new Paint();
        // DST_OUT clears overlay alpha wherever the drawn source is opaque, so the source's opaque
        // pixels become the see-through window.
        pPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        Matrix matrixEscalar = new Matrix();
        matrixEscalar.setTranslate(posXForma, posYForma);
        matrixEscalar.preScale(scaleW, scaleH);

        if ((aspectoAtual.getTipoAspecto() == ORIGINAL) || (aspectoAtual.getTipoAspecto() == RECT)) {
            canvasFormaTotal.save();
            canvasFormaTotal.setMatrix(matrixEscalar);
            canvasFormaTotal.drawRect(new Rect(0, 0, (int) widthForma, (int) heightForma), pPaint);
            canvasFormaTotal.restore();

        } else if (aspectoAtual.getTipoAspecto() == FORMA) {
            // Only the shape's opaque pixels are cut, so the window takes the shape's outline.
            canvasFormaTotal.drawBitmap(bitmapFormaAtual, matrixEscalar, pPaint);
        }
        formaProcessada = true;
    }

    private Bitmap getBitmapForma(int newWidth, int newHeight){
        // Decodes the current aspect's resource, sized from the view's width and height.
        return Utilidades.carregarImagemTamanhoResource(aspectoAtual.getIdRes(), (int)widthView, (int)heightView, true);
    }

    public void setImageWork(String urlImg) {
        fileImg = new File(urlImg);
        // Before the size is known the file is only remembered; getSizes loads it later. Once
        // the size is known, the file is loaded at once.
        if ((sizesGet)&&(fileImg.exists())) setImage(fileImg);
    }

    public void setImageWork(Uri urlImg) {
        // The URI is turned into a file path, since setImage and the crop both decode from a File.
        String realPath = RealPathUtil.getRealPathFromURI(getContext(), urlImg);
        fileImg = new File(realPath);
        if ((sizesGet)&&(fileImg.exists())) setImage(fileImg);
    }



    /**
     * Set from the file extension in setImage: png gives PNG, webp gives WEBP, anything else or no
     * extension gives JPEG. The comparison is case-sensitive.
     */
    private TipoImagem tipoImagem = TipoImagem.JPEG;

    private enum TipoImagem {JPEG, PNG, WEBP}

    public void setImage(final File fileImage) {

        tipoImagem = (MimeTypeMap.getFileExtensionFromUrl(fileImage.getAbsolutePath()).equals("png")) ? TipoImagem.PNG : ((MimeTypeMap.getFileExtensionFromUrl(fileImage.getAbsolutePath()).equals("webp") ? TipoImagem.WEBP : TipoImagem.JPEG));
        // The working copy is decoded at a size derived from the view, not at full resolution;
        // cropImage reads the file again for full-size pixels.
        imageWork = Utilidades.carregarImagemTamanho(fileImage, (int) widthView, (int) heightView);

        widthImage = imageWork.getWidth();
        heightImage = imageWork.getHeight();
        imageSet = true;

        // Needs the overlay canvas from getSizes, because the fit calls gerarBitmapForma, which
        // draws on it.
        definirScalePos();
    }

    public void rotateCrop(int angle) {
        if (!imageSet) return;
        // angle is absolute: with rotate at 90, a call with 180 turns the picture 90 more, about
        // its centre in image coordinates.
        drawMatrix.preRotate(angle - rotate, widthImage / 2, heightImage / 2);
        rotate = angle;
        invalidate();
    }

    private boolean imagemAlterada() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        // True once a drag or zoom has moved the matrix off the fit that definirScalePos set.
        return ((values[Matrix.MSCALE_X] != scale) || (values[Matrix.MTRANS_X] != posX) || (values[Matrix.MTRANS_Y] != posY));
    }

    public void cropImage() {

        // The working and overlay bitmaps stay with the view, which still draws them if the crop
        // fails or the listener keeps it; they go back to the pool when it leaves the window.
        final class TaskGerarImagemCrop extends AsyncTask<Void, Void, String> {
            private Bitmap bitmapCropedImage = null;
            ProgressDialog dialog;
            private File fileSaveCrop = null;
            private boolean temTransparencia;

            @Override
            protected void onPreExecute() {

                // Runs on the main thread before the background work; the result picks the output
                // format below.
                temTransparencia = Utilidades.bitmapHasTransparency(imageWork);

                dialog = new ProgressDialog(getContext());
                dialog.setMessage(getContext().getString(R.string.processando_salvar_crop));
                dialog.setCancelable(false);

                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {

                // A vanished source file ends the task with fileSaveCrop still null.
                if (!fileImg.exists()) return null;

                float[] values = new float[9];
                drawMatrix.getValues(values);

                DadosImagem dadosImagemOriginal = Utilidades.getOriginalSizeImage(fileImg);
                float originalWidthImage = dadosImagemOriginal.originalWidthImage;
                // Current zoom relative to the base scale: 2 after a two-fold pinch.
                float fatorZoom = values[Matrix.MSCALE_X] / scale;
                // Source-file pixels per view pixel at base scale. Only the width is read, so the
                // same factor serves the height.
                float escala = originalWidthImage / (widthImage * scale);

                // Example: file 4000 px wide, widthImage 1000, scale 1.08, so escala ≈ 3.70. When
                // zoomed 2x with the window 100 view px right of the picture's left edge, x =
                // 100·3.70/2 ≈ 185, and a 1080 px window gives w = 2000.
                int x = Math.round(Math.abs(((posXForma - values[Matrix.MTRANS_X]) * escala) / fatorZoom));
                int y = Math.round(Math.abs(((posYForma - values[Matrix.MTRANS_Y]) * escala) / fatorZoom));
                int w = Math.round(((widthFormaScaled * escala)/fatorZoom));
                int h = Math.round(((heightFormaScaled * escala)/fatorZoom));

                try {

                    // With no directory given, createTempFile uses the default temporary
                    // directory; the suffix follows the transparency check.
                    fileSaveCrop = File.createTempFile("crop_", temTransparencia ? ".png" : ".jpg");

                    // Decodes only the window's region from the file, in source pixels.
                    bitmapCropedImage = Utilidades.carregarImagemTamanhoRegion(fileImg, x, y, w, h);
                    // A picture that the region decoder cannot read fails the crop like any other
                    // read error.
                    if (bitmapCropedImage == null) throw new IOException("region not decoded: " + fileImg);

                    if (aspectoAtual.getTipoAspecto() == FORMA) {

                        // For a shape the region is masked: the picture is drawn into a pooled
                        // ARGB_8888 bitmap and the shape is drawn over it.
                        Bitmap bitmapTodo = GlideBitmapPool.getBitmap(bitmapCropedImage.getWidth(), bitmapCropedImage.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvasResult = new Canvas(bitmapTodo);

                        Bitmap bitmapFormaCrop = getBitmapForma(w, h);

                        float widthFormaCrop = bitmapFormaCrop.getWidth();
                        float heightFormaCrop = bitmapFormaCrop.getHeight();

                        // Stretches the shape, loaded at view size, to the region's w and h.
                        float scaleW = w / widthFormaCrop;
                        float scaleH = h / heightFormaCrop;
                        Matrix formaCropMatrix = new Matrix();
                        formaCropMatrix.setScale(scaleW, scaleH);

                        Paint pPaint = new Paint();
                        // DST_ATOP keeps the picture's pixels only where the shape is opaque and
                        // takes the shape's alpha, so everything outside the outline turns
                        // transparent.
                        pPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

                        canvasResult.drawBitmap(bitmapCropedImage, 0,0,null);
                        canvasResult.drawBitmap(bitmapFormaCrop, formaCropMatrix, pPaint);

                        GlideBitmapPool.putBitmap(bitmapFormaCrop);
                        GlideBitmapPool.putBitmap(bitmapCropedImage);

                        // An immutable copy is kept so that bitmapTodo can go back to the pool for
                        // reuse.
                        bitmapCropedImage = bitmapTodo.copy(Bitmap.Config.ARGB_8888, false);
                        GlideBitmapPool.putBitmap(bitmapTodo);

                        // The masked result has transparent pixels, so it is written as PNG below.
                        temTransparencia = true;
                    }

                    FileOutputStream out = new FileOutputStream(fileSaveCrop);

                    if (temTransparencia) {
                        bitmapCropedImage.compress(Bitmap.CompressFormat.PNG, Utilidades.QUALIDADE_SALVAR_PNG_CROP, out);
                    } else {
                        bitmapCropedImage.compress(Bitmap.CompressFormat.JPEG, Utilidades.QUALIDADE_SALVAR_JPEG_CROP, out);
                    }
                    out.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    if (bitmapCropedImage != null) GlideBitmapPool.putBitmap(bitmapCropedImage);
                    GlideBitmapPool.clearMemory();
                    // The listener gets null, not the empty or partial file, as the crop failed.
                    if (fileSaveCrop != null) fileSaveCrop.delete();
                    fileSaveCrop = null;
                }

                return null;
            }

            /**
             * Runs on the main thread, so the listener can update views.
             */
            protected void onPostExecute(String result) {
                // fileSaveCrop is null if the source file vanished or the crop could not be read
                // or written.
                if (mListenerCrop!=null) mListenerCrop.onCrop(fileSaveCrop);
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        };

        new TaskGerarImagemCrop().execute();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false without an image makes the detector ignore the pinch.
            if (!imageSet) return false;
            mode = MODE_ZOOM;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!imageSet) return false;
            float[] values = new float[9];
            drawMatrix.getValues(values);
            // zooming out is always handled; zooming in only up to 10x the base scale
            if ((detector.getScaleFactor() <= 1) || ((values[Matrix.MSCALE_X] + detector.getScaleFactor() < 10 * scale) & (detector.getScaleFactor() >= 1))) {
                float escala;

                // A step that would reach or pass the base scale snaps to it instead. Example:
                // base 2, current 2.05, factor 0.9: 2.05 + 0.9 − 1 = 1.95 is not above 2, so
                // escala = 2/2.05 and the scale returns to 2, keeping the window covered.
                if(values[Matrix.MSCALE_X]+detector.getScaleFactor()-1>scale) {
                    escala = detector.getScaleFactor();
                } else {
                    escala = scale /values[Matrix.MSCALE_X];
                }
                // Scaling about the focus point keeps the spot between the fingers in place.
                drawMatrix.postScale(escala, escala, detector.getFocusX(), detector.getFocusY());

                // A zoom out around the focus can pull an image edge into the window, so the
                // translation is clamped again as a drag is.
                drawMatrix.getValues(values);
                float xDif = 0, yDif = 0;
                if (values[Matrix.MTRANS_X] > posXForma) xDif = posXForma - values[Matrix.MTRANS_X];
                else if (values[Matrix.MTRANS_X] + widthImage * values[Matrix.MSCALE_X] < posXForma + widthFormaScaled)
                    xDif = posXForma + widthFormaScaled - (values[Matrix.MTRANS_X] + widthImage * values[Matrix.MSCALE_X]);
                if (values[Matrix.MTRANS_Y] > posYForma) yDif = posYForma - values[Matrix.MTRANS_Y];
                else if (values[Matrix.MTRANS_Y] + heightImage * values[Matrix.MSCALE_Y] < posYForma + heightFormaScaled)
                    yDif = posYForma + heightFormaScaled - (values[Matrix.MTRANS_Y] + heightImage * values[Matrix.MSCALE_Y]);
                drawMatrix.postTranslate(xDif, yDif);
            }

            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Back in MODE_NORMAL, a drag needs a fresh ACTION_DOWN.
            mode = MODE_NORMAL;
            super.onScaleEnd(detector);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Returns the shape, working and overlay bitmaps to the pool, skipping any already
        // recycled, then frees the pool's memory.
        if ((bitmapFormaAtual!=null)&&(!bitmapFormaAtual.isRecycled())) GlideBitmapPool.putBitmap(bitmapFormaAtual);
        if ((imageWork!=null)&&(!imageWork.isRecycled())) GlideBitmapPool.putBitmap(imageWork);
        if ((bitmapFormaTotal!=null)&&(!bitmapFormaTotal.isRecycled())) GlideBitmapPool.putBitmap(bitmapFormaTotal);
        GlideBitmapPool.clearMemory();
    }

    /**
     * Receives the saved crop file on the main thread, or null if the crop failed.
     */
    public interface OnCropEventListener {
        void onCrop(File f);
    }

    public void setOnCropEventListener(OnCropEventListener l) {
        mListenerCrop = l;
    }
}
