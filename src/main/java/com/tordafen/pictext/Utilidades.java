/*
 * Shared static helpers for an Android image app: storage folder lookup and creation, bitmap
 * decoding sized to fit a box, file and stream copying, permission checks, preferences,
 * connectivity and int/byte packing. The helpers that touch resources, cache folders, preferences
 * or system services read the Context stored by the constructor, so a Utilidades instance must be
 * built before they are called. The three whole-image loaders share one path. A bounds-only decode
 * fills outWidth and outHeight, then carregarNewDensityImagem picks a target width that fits the
 * requested box, and the density fields make the real decode scale to it. Each of the four loaders
 * retries after OutOfMemoryError with fresh options and an inSampleSize that starts from
 * calculateInSampleSize and grows by 1.
 */
package com.tordafen.pictext;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.mp3apps.pictext.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class Utilidades {

    /**
     * Held for the whole process, and each new Utilidades replaces it. Helpers that read it throw
     * a NullPointerException if called before the constructor.
     */
    private static Context context;

    public static Interpolator INTERPOLATOR_ANIM_PADRAO = new AccelerateDecelerateInterpolator();
    public static int VEL_ANIM_PADRAO = 250;

    public static final int QUALIDADE_SALVAR_JPEG_CROP = 75;
    public static final int QUALIDADE_SALVAR_PNG_CROP = 75;
    public static final int QUALIDADE_SALVAR_WEBP = 75;
    public static final int QUALIDADE_SALVAR_JPEG_FINAL = 85;
    public static final int QUALIDADE_SALVAR_PNG_FINAL = 75;

    public static final String s = "senha";

    public static int TAMANHO_IMAGEM_PADRAO = 1080;

    public static int TAMANHO_MAX_IMAGEM_PADRAO = 1920;
    public static int TAMANHO_THUMB_PROJETO=100;

    //requests activitys
    public static final int RESULT_REQUEST_CAMERA = 0;
    public static final int RESULT_REQUEST_GALLERY = 1;

    public static final int RESULT_REQUEST_CROP_ACTIVITY = 2;

    public static final int RESULT_REQUEST_GALLERY_FUNDO = 3;
    public static final int RESULT_REQUEST_CROP_ACTIVITY_FUNDO = 4;
    public static final int RESULT_REQUEST_CAMERA_FUNDO = 5;

    //requests permissions
    public static final int PERMISSAO_GALERIA = 0;
    public static final int PERMISSAO_CAMERA = 1;
    public static final int PERMISSAO_GRAVAR_STORAGE = 2;

    public static final int versao = 9;

    // The sticker server's address, read from the url_server string resource.
    public static String URL_SERVER;

    /**
     * Every static helper reads the context stored here, so one instance must be created before
     * any of them is called. TAMANHO_THUMB_PROJETO and URL_SERVER are also read from the
     * resources at that point.
     */
    public Utilidades(Context context) {
        Utilidades.context = context;
        // getDimension returns pixels for the current screen as a float, and the cast drops the
        // fraction, so 100.8 px becomes 100.
        Utilidades.TAMANHO_THUMB_PROJETO=(int) Utilidades.context.getResources().getDimension(R.dimen.tamanho_thumb_projeto);
        Utilidades.URL_SERVER = context.getString(R.string.url_server);
    }

    public static Context getContext(){
        return context;
    }

    public static File createTemporaryFile(String part, String ext) {
        // tempDir is rebuilt as the .temp subfolder of the cache folder, and mkdirs also creates
        // any missing parents.
        File tempDir= new File(Utilidades.getDiskCacheDir());
        tempDir=new File(tempDir.getAbsolutePath() + "/.temp/");
        if(!tempDir.exists()) {
            tempDir.mkdirs();
        }
        try {
            // createTempFile adds a random part between prefix and suffix, so each call gives a
            // new empty file. It requires a prefix of at least three characters. An IOException is
            // only printed and null is returned, so callers must check for null.
            return File.createTempFile(part, ext, tempDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int convertDpToPixel(float dp){
        Resources resources = Utilidades.context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Android's baseline is 160 dpi, so the factor is densityDpi/160. For example, 3 dp at 480
        // dpi gives 9 px. The int cast truncates, so 1.5 dp at 240 dpi gives 2.25, then 2.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    public static boolean isExternalMounted(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // From Gingerbread on, storage that can't be removed counts as usable even when its
            // state isn't MEDIA_MOUNTED. Older versions accept only the mounted state.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable();
        }
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getDiskCacheDir() {
        String cachePath;
        // getExternalCacheDir can return null even when storage reports mounted, so that is
        // checked before falling back to the internal cache folder. The result always ends with a
        // separator, so callers can append names directly.
        if (isExternalMounted() && Utilidades.context.getExternalCacheDir() != null) {
            cachePath = Utilidades.context.getExternalCacheDir().getPath();
        } else {
            cachePath = Utilidades.context.getCacheDir().getPath();
        }

        return cachePath + File.separator;
    }

    public static String getDiskDir() {

        String cachePath;
        // Returns the same folder as getDiskCacheDir, chosen by the same test and ending with the
        // same trailing separator.
        if (isExternalMounted() && Utilidades.context.getExternalCacheDir() != null) {
            cachePath = Utilidades.context.getExternalCacheDir().getPath();
        } else {
            cachePath = Utilidades.context.getCacheDir().getPath();
        }

        return cachePath + File.separator;
    }

    public static String getDiskGalleryDir(){
        String prefixo="";
        // Uses the root of shared external storage when usable, else the system data folder. The
        // trailing separator lets getPastSalvarImg and getPastSalvarProjeto append their resource
        // folder names.
        if (isExternalMounted() && Environment.getExternalStorageDirectory() != null) {
            prefixo=Environment.getExternalStorageDirectory().getPath();
        }else{
            prefixo=Environment.getDataDirectory().getPath();
        }

        return prefixo + File.separator;
    }

    public static String getPastSalvarImg(){
        // The folder is created on demand, with its parents. The returned string is rebuilt from
        // the same parts, so its ending is whatever the string resource gives it.
        File dir=new File(getDiskGalleryDir()+getContext().getString(R.string.pictext_path_salvos));
        if(!dir.exists()){
            dir.mkdirs();
        }
        return getDiskGalleryDir()+getContext().getString(R.string.pictext_path_salvos);
    }

    public static String getPastSalvarProjeto(){
        // Same pattern as getPastSalvarImg, for the projects folder named by a different string
        // resource.
        File dir=new File(getDiskGalleryDir()+getContext().getString(R.string.pictext_path_salvos_projeto));
        if(!dir.exists()){
            dir.mkdirs();
        }
        return getDiskGalleryDir()+getContext().getString(R.string.pictext_path_salvos_projeto);
    }

    public static File getPastaWork() {
        // mkdir creates only the last level, so this relies on the cache folder already existing.
        File fil = new File(Utilidades.getDiskCacheDir() + "work" + File.separator);
        if (!fil.exists()) {
            fil.mkdir();
        }
        return fil;
    }

    public static void limparPastaWork(){
        // Only direct children are deleted. File.delete removes files and empty folders, so a
        // subfolder that still holds files stays, and failed deletions are ignored.
        File[] cam=getPastaWork().listFiles();
        for(File arq:cam){
            arq.delete();
        }
    }

    /**
     * Reads only the image header, then fits the size inside reqWidth x reqHeight, keeping the
     * aspect ratio and never enlarging. Fitting 4000x3000 into 1080x1080: the width ratio 0.27 is
     * not above the height ratio 0.36, so the result is 1080x810. A 3000x4000 image gives
     * 810x1080, and an 800x600 image stays 800x600.
     */
    public static DadosImagem carregarDadosTamanhoImagemScale(File img, float reqWidth, float reqHeight) {
        float largura;
        float altura;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(img.getAbsolutePath(), options);
        int newWidth;
        int newHeight;
        largura = options.outWidth;
        altura = options.outHeight;
        if (largura > reqWidth || altura > reqHeight) {//se a imagem for maior q a pedida
            // porc is the scale that makes the height fit. If the width would allow more than
            // that, the height is the binding side, and the target width is cut to the height's
            // scale.
            float porc = reqHeight / altura;
            if ((reqWidth / largura) > porc) {
                reqWidth = Math.round(porc * largura);
            }
        }else{//se for igual ai vai ser a menor.. menor delas tem q altera o tamanho
           reqWidth = largura;
        }
        float porc = (reqWidth / largura);
        newWidth = Math.round(largura * porc);
        newHeight = Math.round(altura * porc);

        return new DadosImagem(newWidth, newHeight);
    }

    /**
     * Returns only the target width, using the same fitting rule as
     * carregarDadosTamanhoImagemScale. options must already hold the sizes from a bounds-only
     * decode.
     */
    private static int carregarNewDensityImagem(final BitmapFactory.Options options, float reqWidth, float reqHeight) {
        float largura;
        float altura;
        largura = options.outWidth;
        altura = options.outHeight;
        if (largura > reqWidth || altura > reqHeight) {//se a imagem for maior q a pedida
            float porc = reqHeight / altura;
            if ((reqWidth / largura) > porc) {
                reqWidth = Math.round(porc * largura);
            }
        } else {//se for igual ai vai ser a menor.. menor delas tem q altera o tamanho
            reqWidth=largura;
        }
        return (int) reqWidth;
    }

    public static DadosImagem getOriginalSizeImagemByte(byte[] img) {
        float largura;
        float altura;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // If BitmapFactory can't decode the bytes, outWidth and outHeight are -1, so the result is
        // -1 x -1 rather than an exception.
        BitmapFactory.decodeByteArray(img, 0, img.length, options);
        largura = options.outWidth;
        altura = options.outHeight;

        int newWidth = Math.round(largura);
        int newHeight = Math.round(altura);
        return new DadosImagem(newWidth, newHeight);
    }

    public static Bitmap carregarImagemTamanho(File img, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;


        // Bounds-only pass: no pixels are allocated, and only outWidth and outHeight are filled
        // for the sizing steps below.
        BitmapFactory.decodeFile(img.getAbsolutePath(), options);

        int newDensity = carregarNewDensityImagem(options,reqWidth,reqHeight);

        options.inScaled = true;
        // With inDensity set to the original width and inTargetDensity to the fitted width, the
        // decoder scales by their ratio. A 4000x3000 file asked for 1080x1080 therefore decodes
        // straight to 1080x810.
        options.inDensity = options.outWidth;
        options.inTargetDensity = newDensity;
        options.inJustDecodeBounds = false;
        // The sample is computed here but goes into the options only after an OutOfMemoryError.
        // For 4000x3000 at 1080x1080 it is max(floor(3.70), floor(2.77)) = 3.
        int sample=calculateInSampleSize(options, reqWidth, reqHeight);

        Log.i("IN SAMPLE SIZE", "+" + sample);

        Bitmap resultado = null;
        boolean sucesso = false;
        // retries with a growing sample size until the decode fits in memory
        while (!sucesso) {
            try {
                // An undecodable file makes decodeFile return null without throwing, so the loop
                // ends and null is returned.
                resultado = BitmapFactory.decodeFile(img.getAbsolutePath(), options);
                sucesso = true;
            } catch (OutOfMemoryError e) {
                Log.i("ERRO MEMORY OUT","+"+sample);
                // Retry options are fresh, so they drop the density scaling and decode at full
                // size reduced by inSampleSize. The first retry uses the computed sample and each
                // later one adds 1, such as 3, then 4, then 5.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                sample++;
            }
        }

        return resultado;
    }

    public static Bitmap carregarImagemTamanhoResource(int resourceId, int reqWidth, int reqHeight, boolean criarComoAlpha) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Same bounds, fitting and density steps as carregarImagemTamanho, applied to a drawable
        // resource.
        BitmapFactory.decodeResource(getContext().getResources(), resourceId, options);

        int newDensity = carregarNewDensityImagem(options, reqWidth, reqHeight);

        options.inScaled = true;
        options.inDensity = options.outWidth;
        options.inTargetDensity = newDensity;
        options.inJustDecodeBounds = false;

        if(criarComoAlpha){
            // ALPHA_8 stores one byte per pixel holding only alpha, a quarter of the ARGB_8888
            // size.
            options.inPreferredConfig=Bitmap.Config.ALPHA_8;
        }

        Log.i("DENSITY NEW", "+" + newDensity);

        int sample = calculateInSampleSize(options, reqWidth, reqHeight);

        Log.i("IN SAMPLE SIZE", "+" + sample);

        Bitmap resultado = null;
        boolean sucesso = false;
        while (!sucesso) {
            try {
                resultado = BitmapFactory.decodeResource(getContext().getResources(), resourceId, options);
                sucesso = true;
            } catch (OutOfMemoryError e) {
                Log.i("ERRO MEMORY OUT", "+" + sample);
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                // A shape mask stays alpha-only when it is retried smaller.
                if (criarComoAlpha) options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                sample++;
            }
        }

        return resultado;
    }

    public static Bitmap carregarImagemTamanhoByte(byte[] img, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;


        // Same steps as carregarImagemTamanho on an in-memory image. img must be non-null because
        // its length is read, and the array is parsed twice: once for bounds, once for pixels.
        BitmapFactory.decodeByteArray(img,0,img.length,options);

        int newDensity = carregarNewDensityImagem(options, reqWidth, reqHeight);

        options.inScaled = true;
        options.inDensity = options.outWidth;
        options.inTargetDensity = newDensity;
        options.inJustDecodeBounds = false;
        int sample = calculateInSampleSize(options, reqWidth, reqHeight);

        Log.i("IN SAMPLE SIZE", "+" + sample);

        Bitmap resultado = null;
        boolean sucesso = false;
        while (!sucesso) {
            try {
                resultado = BitmapFactory.decodeByteArray(img,0,img.length, options);
                sucesso = true;
            } catch (OutOfMemoryError e) {
                Log.i("ERRO MEMORY OUT", "+" + sample);
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                sample++;
            }
        }

        return resultado;
    }

    /**
     * Decodes only the rectangle starting at (offsetHorizontal, offsetVertical) with size reqWidth
     * x reqHeight. The rest of the image is never loaded and no density scaling applies.
     */
    public static Bitmap carregarImagemTamanhoRegion(File img, int offsetHorizontal, int offsetVertical, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // No bounds pass runs here. The sample matters only after an OutOfMemoryError, when it
        // goes into the retry options.
        int sample = calculateInSampleSize(options, reqWidth, reqHeight);
        Log.i("IN SAMPLE SIZE", "+" + sample);
        BitmapRegionDecoder bitmapRegionDecoder=null;
        try {
            // An unreadable or unsupported file ends the method with null before any region is
            // decoded.
            bitmapRegionDecoder=BitmapRegionDecoder.newInstance(img.getAbsolutePath(),false);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Bitmap resultado = null;

        boolean sucesso = false;
        while (!sucesso) {
            try {
                // Rect's right and bottom are exclusive, so the region is exactly reqWidth x
                // reqHeight source pixels. With inSampleSize set on a retry, the returned bitmap
                // shrinks by that factor.
                final Rect ret=new Rect(offsetHorizontal, offsetVertical, offsetHorizontal + reqWidth, offsetVertical + reqHeight);
                resultado=bitmapRegionDecoder.decodeRegion(ret,options);
                sucesso = true;
            } catch (OutOfMemoryError e) {
                Log.i("ERRO MEMORY OUT", "+" + sample);
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                sample++;
            }
        }
        // Frees the decoder's native memory and its open file.
        bitmapRegionDecoder.recycle();

        return resultado;
    }

    /**
     * Takes the larger of the two floored ratios. 4000x3000 for 1080x1080 gives 3, and 800x600
     * gives 0, which BitmapFactory treats like 1. A reqWidth or reqHeight of 0 makes the float
     * ratio infinite, and the cast turns it into Integer.MAX_VALUE.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize;

        int sw = (int) Math.floor((float) width / reqWidth);
        int sh = (int) Math.floor((float) height / reqHeight);
        if (sw > sh) {
            inSampleSize = sw;
        } else {
            inSampleSize = sh;
        }

        return inSampleSize;
    }

    public static DadosImagem getOriginalSizeImage(File img) {
        float largura;
        float altura;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode, so only the header is read. An unreadable file gives -1 x -1.
        BitmapFactory.decodeFile(img.getAbsolutePath(), options);
        int newWidth;
        int newHeight;
        largura = options.outWidth;
        altura = options.outHeight;

        newWidth = Math.round(largura);
        newHeight = Math.round(altura);
        return new DadosImagem(newWidth, newHeight);
    }

    public static DadosImagem getOriginalSizeImageResource(int resourceId) {
        float largura;
        float altura;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Resource counterpart of getOriginalSizeImage, reading only bounds through the stored
        // context's resources.
        BitmapFactory.decodeResource(getContext().getResources(), resourceId, options);
        int newWidth;
        int newHeight;
        largura = options.outWidth;
        altura = options.outHeight;

        newWidth = Math.round(largura);
        newHeight = Math.round(altura);
        return new DadosImagem(newWidth, newHeight);
    }

    /**
     * Streams are closed on every path. Failures are only printed, never reported to the caller.
     */
    public static void copyFile(File source, File destination) {
        FileInputStream in = null;
        FileOutputStream ous = null;

        try {
            in = new FileInputStream(source);
            // FileOutputStream creates the destination or truncates an existing one before
            // copying.
            ous = new FileOutputStream(destination);
            FileChannel inCh = in.getChannel(); // get the channel
            FileChannel outCh = ous.getChannel(); // get the channel
            // A single transferTo may copy fewer bytes than requested, so it is repeated from
            // where the last one stopped until the whole file is copied.
            long copiado = 0;
            while (copiado < inCh.size()) copiado += inCh.transferTo(copiado, inCh.size() - copiado, outCh);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (ous != null) ous.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

    public static byte[] getBytesInputStream(InputStream is) throws IOException {
        byte[] resultado=null;
        // For a ByteArrayInputStream, available() is exactly the bytes left, so one read fills the
        // array from the current position. Other streams give no reliable total and are drained in
        // 1 KB chunks until read returns -1. The stream is not closed here; the caller keeps
        // ownership.
        if (is instanceof ByteArrayInputStream) {
            int size = is.available();
            resultado = new byte[size];
            is.read(resultado, 0, size);
        }else{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, len);
            }
            resultado = baos.toByteArray();
        }
        return resultado;
    }

    public static boolean temPermissionGravarParticao(){
        // Checks the current grant only; no dialog is shown.
        return ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED;
    }

    public static void pedirPermissionGravarParticao(AppCompatActivity activity,int codPedido){

        // The answer arrives in the activity's onRequestPermissionsResult carrying codPedido, such
        // as PERMISSAO_GRAVAR_STORAGE, so the caller can tell which request returned.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                codPedido);
    }

    public static boolean temPermissionUsarCamera(){
        return ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED;
    }

    public static void pedirPermissionUsarCamera(AppCompatActivity activity,int codPedido){
        // Same flow as pedirPermissionGravarParticao for the camera permission, with the same
        // codPedido matching in the activity callback.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA},
                codPedido);
    }

    public static void gravarDadoLongPreferences(String preferenciaName,String dadoName,long valor){
        SharedPreferences myPrefs = Utilidades.context.getSharedPreferences
                (preferenciaName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putLong(dadoName, valor);
        // commit writes synchronously and returns only after the value is stored. MODE_PRIVATE
        // keeps the file to this app.
        prefsEditor.commit();
    }

    public static long getDadoLongPreferences(String preferenciaName,String dadoName){
        SharedPreferences myPrefs = Utilidades.context.getSharedPreferences
                (preferenciaName, Context.MODE_PRIVATE);
        // A key never written reads as 0, the same as a stored 0.
        return myPrefs.getLong(dadoName,0L);
    }

    public static boolean temInternet(){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network gives null and therefore false. A network still connecting already
        // counts as online.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public static byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        // Big-endian, highest byte first: 258 becomes {0, 0, 1, 2}, and -1 becomes four 0xFF
        // bytes. byteArrayToInt reverses this.
        b[3] = (byte) (value & 0xFF);
        b[2] = (byte) ((value >> 8) & 0xFF);
        b[1] = (byte) ((value >> 16) & 0xFF);
        b[0] = (byte) ((value >> 24) & 0xFF);
        return b;
    }

    // Converts a byte array to an int value
    public static int byteArrayToInt(byte[] b) {
        // Reads only the first four bytes, so b needs at least four. Masking with 0xFF stops sign
        // extension: without it, byte 0xFF would add -1 instead of 255. {0, 0, 0, (byte) 0xFF}
        // gives 255.
        return (b[3] & 0xFF) + ((b[2] & 0xFF) << 8) + ((b[1] & 0xFF) << 16) + ((b[0] & 0xFF) << 24);
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        // Get the size of the file
        long length = file.length();

        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.
        if (length > Integer.MAX_VALUE) {
            throw new IOException("File is too large!");
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        InputStream is = new FileInputStream(file);
        try {
            // read may return fewer bytes than asked, so the loop continues from offset. A -1
            // means the file ended early and leaves offset short.
            while (offset < bytes.length
                    && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }
        } finally {
            is.close();
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        return bytes;
    }

    public static boolean bitmapHasTransparency(Bitmap bm) {
        // Copies every pixel into an int array first, width × height ints, so a 1080x1080 bitmap
        // needs about 4.7 MB more.
        int[] pixels = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        for (int color : pixels)
            if ((color & 0xff000000) == 0x0) return true;
        return false;
    }

    public static void atualizarItemGaleria(Context context,File f) {
        // Asks the media scanner to index f so it shows up in gallery apps. Both branches send
        // ACTION_MEDIA_SCANNER_SCAN_FILE with the file's Uri; only the way the data is attached
        // differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(f));
            context.sendBroadcast(intent);
        }
    }
}
