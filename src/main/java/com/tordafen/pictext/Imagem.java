/*
 * Loads a working bitmap scaled to the background's scaled size, from a file or from bytes, and
 * draws it as a canvas element with optional transparency, blur and a tinted border. Drawing is
 * lazy: while the inherited gerarNovo flag is set, drawCanvas records the border and the fitted
 * image into two Pictures and clears the flag, and later calls only replay them. Each setter
 * changes a parameter, sets gerarNovo and posts an invalidate, so the next draw re-records. The
 * clone, restore and remove hooks rebuild the transient drawing objects, reload pixels, or release
 * the bitmap and the shared project file.
 */
package com.tordafen.pictext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.glidebitmappool.GlideBitmapPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;

public class Imagem extends Elemento {
    /**
     * Transient, so they are not kept with the saved element; iniciarObjetos recreates paint and
     * the two Pictures after construction, clone and restore.
     */
    private transient Paint paint;
    private transient Picture pictureImage, pictureBorda;
    private transient Canvas canvasPictureImage, canvasPictureBorda;
    private transient Bitmap imageWork = null;
    /**
     * Name of the image inside the project file; restore reads bytes by it and remove compares it
     * with other images.
     */
    private String fileWork = "";
    private TipoImagem tipoImagem = TipoImagem.TIPO_IMAGEM_FILE;

    /**
     * Subtracted from 255 to get the paint alpha, so 0 is fully opaque and 255 is invisible.
     */
    private int trasparency = 0;
    private int blur = 0;
    /**
     * Measured in thousandths of the image size: 50 adds 5% to each side length when fitting.
     */
    private float borderSize = 0;
    private int borderColor = Color.WHITE;

    /**
     * Pixel size of imageWork, cached when the bitmap is set and used as the divisor for every
     * scale in drawCanvas.
     */
    private int widthImageWork, heightImageWork;

    public Imagem(Background background, int id, int posX, int posY, int originalWidth, int originalHeight) {
        super(background, id, posX, posY, originalWidth, originalHeight);
        manterAspecto = true;
        init();
        tipo = "Imagem";
    }

    public void init() {
        iniciarObjetos();
    }

    public void iniciarObjetos() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setDither(true);
        this.pictureImage = new Picture();
        this.pictureBorda = new Picture();
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        // Recording happens only after a change; otherwise the two stored Pictures are replayed as
        // they are.
        if (gerarNovo) {

            canvasPictureImage = pictureImage.beginRecording(getWidth(), getHeight());
            canvasPictureBorda = pictureBorda.beginRecording(getWidth(), getHeight());
            canvasPictureImage.clipRect(0, 0, getWidth(), getHeight());
            canvasPictureBorda.clipRect(0, 0, getWidth(), getHeight());


            paint.setAlpha(255 - trasparency);
            // Independent X and Y factors, so the border silhouette stretches to fill the whole
            // element box even when that distorts the aspect ratio.
            float scaleX = (float) getWidth() / widthImageWork;
            float scaleY = (float) getHeight() / heightImageWork;
            if (borderSize > 0) {
                // The border is the image silhouette stretched to the full size, tinted with the border color
                PorterDuffColorFilter corBordaImagem = new PorterDuffColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
                paint.setColorFilter(corBordaImagem);
                Matrix matrizBorda = new Matrix();
                matrizBorda.setScale(scaleX, scaleY);
                Bitmap fotoBorda = (blur > 0) ? BlurImage(imageWork, blur / 10.0f) : imageWork;
                // The blurred copy goes back to the pool right after it is drawn. This relies on
                // the drawn pixels being recorded into the Picture. A failed blur gives imageWork
                // itself, which stays.
                canvasPictureBorda.drawBitmap(fotoBorda, matrizBorda, paint);
                if (fotoBorda != imageWork) GlideBitmapPool.putBitmap(fotoBorda);
                paint.setColorFilter(null);
            }

            // Example: borderSize 50 and a 400×300 image give a 420×315 box, which leaves room for
            // the border to show around the fitted image.
            float widthImageBorder = widthImageWork + ((borderSize / 1000.0f) * widthImageWork);
            float heightImageBorder = heightImageWork + ((borderSize / 1000.0f) * heightImageWork);

            float escalaConvencional;
            float escalaTela = getWidth() / widthImageBorder;
            float escalaTelaY = getHeight() / heightImageBorder;
            // The smaller factor wins so the enlarged box fits both dimensions; for an 840×600
            // element, 840/420=2 and 600/315≈1.905, so 1.905 is used.
            if (escalaTela <= escalaTelaY) {
                escalaConvencional = getWidth() / widthImageBorder;
            } else {
                escalaConvencional = getHeight() / heightImageBorder;
            }

            canvasPictureImage.save();
            Matrix matriz = new Matrix();
            matriz.postScale(escalaConvencional, escalaConvencional);

            // Centers the unbordered image with that scale: (840−400×1.905)/2≈39 px left and
            // (600−300×1.905)/2≈14 px top.
            float left = (getWidth() - (widthImageWork * escalaConvencional)) / 2;
            float top = (getHeight() - (heightImageWork * escalaConvencional)) / 2;
            matriz.postTranslate(left, top);


            // Blurred separately from the border copy, since that copy was already returned to the
            // pool.
            Bitmap foto = (blur > 0) ? BlurImage(imageWork, blur / 10.0f) : imageWork;
            canvasPictureImage.drawBitmap(foto, matriz, paint);
            if (foto != imageWork) GlideBitmapPool.putBitmap(foto);


            canvasPictureImage.restore();
            this.pictureImage.endRecording();
            this.pictureBorda.endRecording();
            // Clears the bitmap pool after both recordings are complete.
            GlideBitmapPool.clearMemory();
            gerarNovo = false;

        }
        // The border goes down first, so the image is painted over it and only the margin of the
        // silhouette stays visible.
        canvas.drawPicture(pictureBorda);
        canvas.drawPicture(pictureImage);
    }

    public void setBytesWork(byte[] bytes) {
        // The bytes are decoded at a size bounded by the background's scaled dimensions, so the
        // cached width and height come from the decoded bitmap, not from the source.
        imageWork = Utilidades.carregarImagemTamanhoByte(bytes, (int) getBackground().getWidthBackgroundScaled(), (int) getBackground().getHeightBackgroundScaled());
        widthImageWork = imageWork.getWidth();
        heightImageWork = imageWork.getHeight();
        gerarNovo = true;
    }

    public void setFileWork(File arquivoImagem) {
        imageWork = Utilidades.carregarImagemTamanho(arquivoImagem, (int) getBackground().getWidthBackgroundScaled(), (int) getBackground().getHeightBackgroundScaled());
        widthImageWork = imageWork.getWidth();
        heightImageWork = imageWork.getHeight();
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setTransparency(int trasparency) {
        this.trasparency = trasparency;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public int getTransparency() {
        return trasparency;
    }

    public void setBlur(int blur) {
        this.blur = blur;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public int getBlur() {
        return blur;
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setBorderColor(int borderColor) {

        this.borderColor = borderColor;
        gerarNovo = true;
        getBackground().postInvalidate();
    }


    public float getBorderSize() {
        return borderSize;
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Creates a RenderScript context for each call, blurs a copy of input by raio, and returns the
     * new ARGB_8888 bitmap. A radius the intrinsic rejects (it accepts above 0 and up to 25)
     * throws, and the catch returns input itself; callers compare the result with imageWork to
     * tell the two apart.
     */
    Bitmap BlurImage(Bitmap input, float raio) {
        RenderScript rsScript = null;
        try {

            rsScript = RenderScript.create(Utilidades.getContext());
            Allocation alloc = Allocation.createFromBitmap(rsScript, input);

            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));


            script.setRadius(raio);
            script.setInput(alloc);
            // Output bitmap matching the input size; the blur writes to its allocation, and copyTo
            // moves the pixels back into it.
            Bitmap b = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            Allocation outAlloc = Allocation.createFromBitmap(rsScript, b);
            script.forEach(outAlloc);
            outAlloc.copyTo(b);
            return b;
        }catch (Exception ex){
            return input;
        } finally {
            // The context is destroyed on the failure path too.
            if (rsScript != null) rsScript.destroy();
        }
    }

    public int getWidthImageWork() {
        return widthImageWork;
    }

    public int getHeightImageWork() {
        return heightImageWork;
    }

    @Override
    public void processarClone(Object clone){
        super.processarClone(clone);
        iniciarObjetos();
        // Here clone is the source bitmap; a mutable copy gives this element its own pixels,
        // independent of the source.
        Bitmap imageWork = (Bitmap)clone;
        this.imageWork = imageWork.copy(imageWork.getConfig(),true);
        widthImageWork = this.imageWork.getWidth();
        heightImageWork = this.imageWork.getHeight();
        gerarNovo = true;
    }

    @Override
    public void processarRestore(File zipFileProjeto){
        super.processarRestore(zipFileProjeto);
        iniciarObjetos();
        // Recreates the transient objects first, then reloads the pixels from the project file by
        // the stored name, which also sets gerarNovo.
        setBytesWork(getBackground().getBytesFileProjeto(zipFileProjeto,fileWork));
    }


    @Override
    public  void processarRemove(){
        super.processarRemove();
        // Hands the working bitmap back to the pool before the project file is considered.
        GlideBitmapPool.putBitmap(imageWork);
        GlideBitmapPool.clearMemory();
        // The project file is only removed when no other image still uses it
        boolean existeOtherImage = false;
        for (Elemento elemento : getBackground().getElementosTela()) {
            if(elemento instanceof Imagem){
                // Looks for another image element with the same file name; a match keeps the
                // shared project file on disk.
                if(((Imagem) elemento).getNomeFile().equals(getNomeFile())&(elemento!=this)) {
                    existeOtherImage = true;
                    break;
                }
            }
        }
        if(!existeOtherImage){
            getBackground().removeFileProjetoAsync(getBackground().getFileProjetoTemp(), getNomeFile());
        }
    }


    public void setTipoImagem(TipoImagem tipoImagem) {
        this.tipoImagem = tipoImagem;
    }

    public TipoImagem getTipoImagem() {
        return tipoImagem;
    }

    public byte[] getBytesImagem() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encoded as PNG, which keeps the alpha channel of the working bitmap.
        imageWork.compress(Bitmap.CompressFormat.PNG, 75, stream);
        return stream.toByteArray();
    }

    public Bitmap getImageWork() {
        return imageWork;
    }

    public void setNomeFile(String fileWork) {
        this.fileWork = fileWork;
    }

    public String getNomeFile() {
        return fileWork;
    }

    public enum TipoImagem {
        TIPO_IMAGEM_FILE, TIPO_IMAGEM_PROJETO;
    }
}
