/*
 * Lays out and draws a user-styled block of text for an `Elemento`, with font,
 * bold/italic/underline, letter and line spacing, alignment, border, shadow, solid or gradient
 * fills, and several background box modes. Each setter stores a value, sets `gerarNovo` and calls
 * `getBackground().postInvalidate()`. The next `drawCanvas` then wraps the text through
 * `getInfsTexto` and records four Pictures: background, shadow, border and text. Draws where
 * `gerarNovo` is false replay those Pictures in that fixed order without measuring again. The
 * transient paints, typeface and Pictures are built by `iniciarObjetos`, which the constructor,
 * `processarClone` and `processarRestore` call.
 */
package com.tordafen.pictext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import com.mp3apps.pictext.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Texto extends Elemento {

    /**
     * Background modes. NONE draws no box. SOMENTE draws a box per line at that line's width.
     * COMPLETO draws every line's box at the widest width, so the lines form one block.
     * SOMENTE_LINHA draws separate padded boxes per line, with the line spacing left as gaps
     * between them.
     */
    public static final transient int FUNDO_TEXTO_NONE = 0;
    public static final transient int FUNDO_TEXTO_SOMENTE = 1;
    public static final transient int FUNDO_TEXTO_COMPLETO = 2;
    public static final transient int FUNDO_TEXTO_SOMENTE_LINHA = 3;

    public static final transient int ALIGN_TEXT_LEFT = 1;
    public static final transient int ALIGN_TEXT_CENTER = 2;
    public static final transient int ALIGN_TEXT_RIGHT = 3;
    public static final transient int ALIGN_TEXT_JUSTIFY = 4;
    public static final transient int VERTICAL_ALIGN_TEXT_TOP = 1;
    public static final transient int VERTICAL_ALIGN_TEXT_CENTER = 2;
    public static final transient int VERTICAL_ALIGN_TEXT_BOTTOM = 3;

    /**
     * Divisor that turns border size and shadow offsets into pixels relative to the font size. For
     * example, a border size of 5 at fontSize 40 gives a stroke of round(5 * 0.4) = 2.
     */
    public static final transient float FATOR_BORDA = 100f;

    /**
     * Separator that `getInfsTexto` splits on to break the text into paragraphs before wrapping
     * each one.
     */
    public static final transient String newline = System.getProperty("line.separator");

    /**
     * Rendering objects marked transient and rebuilt by `iniciarObjetos`, so they must exist
     * before `drawCanvas` or any font or style setter runs.
     */
    private transient Paint paintFundo;
    private transient TextPaint paintTexto;
    /**
     * One recorded layer each for background boxes, shadows, borders and fills, filled only while
     * `gerarNovo` is true.
     */
    private transient Picture pictureFundo, pictureSombra, pictureBorda, pictureTexto;
    private transient Canvas canvasPictureFundo, canvasPictureSombra, canvasPictureBorda, canvasPictureTexto;
    private transient Typeface font;

    /**
     * Unscaled size. Drawing multiplies it by the background's height factor, while border and
     * shadow math uses it unscaled.
     */
    private float fontSize = 0;
    private String fontName;
    private boolean isNegrito = false, isItalico = false, isSublinhado = false;
    private int corTexto = Color.WHITE;
    private int alignText = ALIGN_TEXT_LEFT;
    private int verticalAlignText = VERTICAL_ALIGN_TEXT_TOP;
    /**
     * Raw text, possibly holding several paragraphs. Wrapping is recomputed from it each time the
     * layers are re-recorded.
     */
    private String textoView = "";
    private float borderSize = 0;
    private int borderColor = Color.BLACK;
    private int shadowRadius = 0;
    private int shadowPosX = 0;
    private int shadowPosY = 0;
    private int shadowColor = Color.BLACK;
    private int tipoFundo = FUNDO_TEXTO_NONE;
    private int paddingFundo = 0;
    private int fundoColor = Color.YELLOW;
    /**
     * Letter spacing is stored per thousand em. Line spacing and `paddingFundo` are stored in
     * tenths and scaled by the background factors at draw time.
     */
    private int espacamentoLetras = 0;
    private int espacamentoLinhas = 0;

    /**
     * Selects a solid color or a linear or radial gradient for the glyphs, and separately for the
     * background boxes.
     */
    private int tipoCorTexto = CorEdit.TIPO_COR_EDIT_SEL_SOLID;
    private int tipoCorFundoTexto = CorEdit.TIPO_COR_EDIT_SEL_SOLID;

    private int[] coresLinearGradienteTexto = new int[0];
    /**
     * Stops that match `coresLinearGradienteTexto` one to one. They are built by
     * `setCoresGradienteLinearTexto` and used only for vertical text gradients.
     */
    private float[] positionsLinearGradienteTexto;

    private int orientationLinearGradienteTexto = CorEdit.ORIENTATION_VERTICAL_LINEAR_GRADIENTE;

    private int[] coresRadialGradienteTexto = new int[0];
    /**
     * Radial gradient radius as a percentage of half the larger side of the shaded box.
     */
    private float tamanhoRadialGradienteTexto = 100;

    private int[] coresLinearGradienteFundo = new int[0];
    private int orientationLinearGradienteFundo = CorEdit.ORIENTATION_VERTICAL_LINEAR_GRADIENTE;

    private int[] coresRadialGradienteFundo = new int[0];
    private float tamanhoRadialGradienteFundo = 100;

    /**
     * Starts with the first font in the `fonts_array` resource. `fontName` must be set before
     * `iniciarObjetos`, because that method loads the typeface asset by this name.
     */
    public Texto(Background background, int id, int posX, int posY, int originalWidth, int originalHeight) {
        super(background, id, posX, posY, originalWidth, originalHeight);

        super.manterAspecto = false;
        fontName = Utilidades.getContext().getResources().getStringArray(R.array.fonts_array)[0];
        iniciarObjetos();
        tipo = "Texto";
    }

    public void iniciarObjetos() {

        paintTexto = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paintFundo = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Loads the font file from the assets folder "fonts/", so `fontName` must match a file
        // name there.
        font = Typeface.createFromAsset(Utilidades.getContext().getAssets(), "fonts/" + fontName);

        // Bold and italic both set gives BOLD_ITALIC, bold only gives BOLD, italic only gives
        // ITALIC, and neither gives NORMAL.
        paintTexto.setTypeface(Typeface.create(font, (isNegrito & isItalico) ? Typeface.BOLD_ITALIC : !(isNegrito & !isItalico) ? (!isNegrito & isItalico) ? Typeface.ITALIC : Typeface.NORMAL : Typeface.BOLD));

        // Fresh Pictures are empty until `drawCanvas` records them while `gerarNovo` is true.
        pictureFundo = new Picture();
        pictureSombra = new Picture();
        pictureBorda = new Picture();
        pictureTexto = new Picture();
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // The layers are recorded only when something changed and replayed otherwise
        if (gerarNovo) {
            // Pictures are recorded at the element's size, which is their clip; the clipRect calls
            // below limit the content to the same bounds.
            canvasPictureFundo = pictureFundo.beginRecording(viewWidth, viewHeight);
            canvasPictureSombra = pictureSombra.beginRecording(viewWidth, viewHeight);
            canvasPictureBorda = pictureBorda.beginRecording(viewWidth, viewHeight);
            canvasPictureTexto = pictureTexto.beginRecording(viewWidth, viewHeight);

            canvasPictureFundo.clipRect(0, 0, getWidth(), getHeight());
            canvasPictureSombra.clipRect(0, 0, getWidth(), getHeight());
            canvasPictureBorda.clipRect(0, 0, getWidth(), getHeight());
            canvasPictureTexto.clipRect(0, 0, getWidth(), getHeight());

            paintFundo.setColor(fundoColor);
            paintFundo.setStyle(Paint.Style.FILL);

            paintTexto.setColor(corTexto);
            // Scales the stored size to the current work size of the background, so the text
            // follows the background's scale.
            paintTexto.setTextSize(fontSize * getBackground().getFatorHeightFundoWork());
            paintTexto.setStyle(Paint.Style.FILL);
            paintTexto.setUnderlineText(isSublinhado);

            // letterSpacing is in ems and needs API 21. The stored value is per thousand, so 50
            // becomes 0.05 em before width scaling. Below API 21 no spacing is applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                paintTexto.setLetterSpacing((espacamentoLetras / 1000f) * getBackground().getFatorWidthFundoWork());

            // Converts tenths to pixels using the background factors. For example, paddingFundo 30
            // with width factor 2 gives round(3 * 2) = 6, and espacamentoLinhas 50 with height
            // factor 1.5 gives round(7.5) = 8.
            int paddingFundoWork = Math.round((paddingFundo / 10f) * getBackground().getFatorWidthFundoWork());
            int espacamentoLinhasWork = Math.round((espacamentoLinhas / 10f) * getBackground().getFatorHeightFundoWork());
            // The padding is passed as a margin, so each measured line width already includes
            // padding on both sides.
            InfsTexto infsTexto = getInfsTexto(textoView, paintTexto, paddingFundoWork);
            int qtdLinhas = infsTexto.getQtdLinhas();

            int alturaLinha = infsTexto.getAlturaLinha();
            int alturaBaseLinha = infsTexto.getAlturaBaseLinha();

            int posY = 0, posBaseY = 0, xLinha = 0, topoBordas = 0, baseBordas = 0, espacamentoX = 0, maiorLarguraRetangulo = 0;

            // Height of the glyph rows alone. Padding and spacing are added below, depending on
            // the background mode.
            int altura = alturaLinha * qtdLinhas;

            // Justified text stretches to the view, so the widest box is the full width rather
            // than the widest measured line.
            if (alignText == ALIGN_TEXT_JUSTIFY)
                maiorLarguraRetangulo = viewWidth;
            else
                maiorLarguraRetangulo = infsTexto.getMaiorWidthLinha();

            // SOMENTE_LINHA pads every line and puts spacing only between lines; the other modes
            // pad top and bottom once and add spacing after each line. For 3 lines of height 40
            // with padding 6 and spacing 8, SOMENTE_LINHA gives 120 + 18 + 16 = 154, and the other
            // modes give 120 + 12 + 24 = 156.
            int fatorPadding = (tipoFundo == FUNDO_TEXTO_SOMENTE_LINHA) ? qtdLinhas : 2;
            int fatorEspacamento = (tipoFundo == FUNDO_TEXTO_SOMENTE_LINHA) ? qtdLinhas - 1 : qtdLinhas;
            int qualPadding = fatorPadding * paddingFundoWork;

            int alturaEspacamentoLinhas = fatorEspacamento * espacamentoLinhasWork;
            int alturaFundo = altura + qualPadding + alturaEspacamentoLinhas;

            int posYBackground = 0;

            // Top alignment keeps posY at 0. With viewHeight 400, rows 120, spacing 24 and padding
            // 12, center gives 200 - 60 - 12 - 6 = 122 and bottom gives 400 - 120 - 24 - 12 = 244.
            if (verticalAlignText == VERTICAL_ALIGN_TEXT_CENTER) {
                posY = (viewHeight / 2) - (altura / 2) - (alturaEspacamentoLinhas / 2) - (qualPadding / 2);
            } else if (verticalAlignText == VERTICAL_ALIGN_TEXT_BOTTOM) {
                posY = viewHeight - altura - alturaEspacamentoLinhas - qualPadding;
            }

            // Top of the whole block, used only to place the background gradient so it spans every
            // SOMENTE or COMPLETO box as one shape.
            if (verticalAlignText == VERTICAL_ALIGN_TEXT_CENTER) {
                posYBackground = (viewHeight / 2) - (alturaFundo / 2);
            } else if (verticalAlignText == VERTICAL_ALIGN_TEXT_BOTTOM) {
                posYBackground = viewHeight - alturaFundo;
            }
            for (int i = 0; i < qtdLinhas; i++) {
                String texto = infsTexto.getLinha(i).texto;
                int tamanho = infsTexto.getLinha(i).tamanho;
                // `tamanho` may be widened later for background boxes, while `tamanhoOriginal`
                // keeps the measured width, padding included. The gradient width strips the two
                // paddings back off.
                int tamanhoOriginal = infsTexto.getLinha(i).tamanho;
                int tamanhoGradiente = tamanhoOriginal - (paddingFundoWork * 2);
                boolean isPrimeiraLinha = (i == 0);
                boolean isUltimaLinha = (i == (qtdLinhas - 1));
                int posTextoY;

                if (tipoFundo == FUNDO_TEXTO_SOMENTE_LINHA) {
                    posBaseY = (((i + 1) * alturaLinha) + posY - alturaBaseLinha) + (espacamentoLinhasWork * i) + (paddingFundoWork * i) + paddingFundoWork;
                    topoBordas = posBaseY - alturaLinha + alturaBaseLinha - paddingFundoWork;
                    baseBordas = topoBordas + alturaLinha + paddingFundoWork;
                    posTextoY = posBaseY - (paddingFundoWork / 2);
                } else if (tipoFundo == FUNDO_TEXTO_NONE) {
                    // Same baseline rule as the boxed modes, but no box edges are needed.
                    posBaseY = (((i + 1) * alturaLinha) + posY - alturaBaseLinha) + (espacamentoLinhasWork * i) + paddingFundoWork;
                    posTextoY = posBaseY;
                } else {
                    posBaseY = (((i + 1) * alturaLinha) + posY - alturaBaseLinha) + (espacamentoLinhasWork * i) + paddingFundoWork;
                    topoBordas = posBaseY - alturaLinha + alturaBaseLinha - (isPrimeiraLinha ? paddingFundoWork : 0);
                    baseBordas = posBaseY + alturaBaseLinha + (isUltimaLinha ? espacamentoLinhasWork + paddingFundoWork : espacamentoLinhasWork);
                    posTextoY = posBaseY + (espacamentoLinhasWork / 2);
                }

                // Splits on single spaces and spreads the leftover width over the gaps. The width
                // of two spaces is measured and halved to estimate one space. For example,
                // viewWidth 300, a measured width of 212 (padding 6 included), 3 words and a space
                // of 10 give 300 - (212 - 20) = 108 spare, so each gap is 54 and the last word
                // ends at 294, one padding from the edge.
                if (alignText == ALIGN_TEXT_JUSTIFY) {
                    String[] palavras = infsTexto.getLinha(i).texto.split(" ");
                    int numPalavras = infsTexto.getLinha(i).texto.split(" ").length - 1;
                    Rect bounds = new Rect();
                    paintTexto.getTextBounds("  ", 0, 2, bounds);
                    float somaTamanhoPalavra = (float) ((bounds.left + bounds.right) / 2);
                    float somaTamanhoLinha = tamanhoOriginal - (numPalavras * somaTamanhoPalavra);
                    float dif = viewWidth - somaTamanhoLinha;
                    // Extra space distributed between the words to fill the line
                    float margin = dif / numPalavras;
                    int posPalavraX = paddingFundoWork;
                    // For stretched lines, those that are not last and have more than one word,
                    // the gradient spans the full width less padding, so colors line up across all
                    // full lines.
                    int gradienteTamanho = ((viewWidth >= tamanhoOriginal) && !isUltimaLinha && (numPalavras != 0)) ? viewWidth - (paddingFundoWork * 2) : tamanhoOriginal - (paddingFundoWork * 2);
                    for (int p = 0; p < palavras.length; p++) {
                        String palavra = palavras[p];
                        Rect tb = new Rect();
                        paintTexto.getTextBounds(palavra, 0, palavra.length(), tb);
                        // Uses the same left + right measure as `getInfsTexto`, so word widths
                        // agree with the line widths used for the gap math.
                        float tamanhoPalavra = tb.left + tb.right;
                        // Border goes first, because `gerarBorda` leaves the paint back in fill
                        // style with the text color. The shader is cleared before `gerarSombra`
                        // copies the paint, so shadows are solid.
                        gerarBorda(canvasPictureBorda, paintTexto, palavra, posPalavraX, posTextoY);
                        if ((tipoCorTexto == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_LINEAR) & (coresLinearGradienteTexto != null))
                            prepararPaintLinearGradiente(paintTexto, paddingFundoWork, posTextoY + alturaBaseLinha - alturaLinha, gradienteTamanho, alturaLinha, CorEdit.EDIT_COR_TEXT);
                        else if ((tipoCorTexto == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_RADIAL) & (coresRadialGradienteTexto != null))
                            prepararPaintRadialGradiente(paintTexto, paddingFundoWork, posTextoY + alturaBaseLinha - alturaLinha, gradienteTamanho, alturaLinha, CorEdit.EDIT_COR_TEXT);
                        canvasPictureTexto.drawText(palavra, posPalavraX, posTextoY, paintTexto);
                        paintTexto.setShader(null);
                        gerarSombra(canvasPictureSombra, paintTexto, palavra, posPalavraX, posTextoY);
                        // The last line of a paragraph is not stretched and keeps the natural
                        // space width between words.
                        if (!isUltimaLinha)
                            posPalavraX = (int) (posPalavraX + (tamanhoPalavra + margin));
                        else
                            posPalavraX = (int) (posPalavraX + (tamanhoPalavra + somaTamanhoPalavra));
                    }
                    // Stretched lines get a full-width box in the per-line background modes, so
                    // the box matches the spread-out words.
                    if (((tipoFundo == FUNDO_TEXTO_SOMENTE) || (tipoFundo == FUNDO_TEXTO_SOMENTE_LINHA)) && !isUltimaLinha)
                        tamanho = viewWidth;
                    xLinha = paddingFundoWork;
                } else {
                    // The measured width includes both paddings, so the padding offsets the glyphs
                    // inside it. With viewWidth 300, width 212 and padding 6: left gives 6, center
                    // gives 150 - 106 + 6 = 50, and right gives 300 - 212 + 6 = 94.
                    if (alignText == ALIGN_TEXT_LEFT)
                        xLinha = paddingFundoWork;
                    else if (alignText == ALIGN_TEXT_CENTER)
                        xLinha = (viewWidth / 2) - (tamanhoOriginal / 2) + paddingFundoWork;
                    else if (alignText == ALIGN_TEXT_RIGHT)
                        xLinha = viewWidth - tamanhoOriginal + paddingFundoWork;
                    gerarBorda(canvasPictureBorda, paintTexto, texto, xLinha, posTextoY);
                    if ((tipoCorTexto == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_LINEAR) & (coresLinearGradienteTexto != null))
                        prepararPaintLinearGradiente(paintTexto, xLinha, posTextoY + alturaBaseLinha - alturaLinha, tamanhoGradiente, alturaLinha, CorEdit.EDIT_COR_TEXT);
                    else if ((tipoCorTexto == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_RADIAL) & (coresRadialGradienteTexto != null))
                        prepararPaintRadialGradiente(paintTexto, xLinha, posTextoY + alturaBaseLinha - alturaLinha, tamanhoGradiente, alturaLinha, CorEdit.EDIT_COR_TEXT);
                    canvasPictureTexto.drawText(texto, xLinha, posTextoY, paintTexto);
                    paintTexto.setShader(null);
                    gerarSombra(canvasPictureSombra, paintTexto, texto, xLinha, posTextoY);
                }

                // Box position is recomputed from the box width without the padding offset, since
                // the width already contains it. COMPLETO forces every box to the widest width so
                // edges align.
                tamanho = (tipoFundo == FUNDO_TEXTO_COMPLETO) ? maiorLarguraRetangulo : tamanho;
                // `espacamentoX` is the left edge of the widest box and anchors the block-wide
                // background gradient.
                if (alignText == ALIGN_TEXT_CENTER) {
                    xLinha = (viewWidth / 2) - (tamanho / 2);
                    espacamentoX = (viewWidth / 2) - (maiorLarguraRetangulo / 2);
                } else if (alignText == ALIGN_TEXT_RIGHT) {
                    espacamentoX = viewWidth - maiorLarguraRetangulo;
                    xLinha = viewWidth - tamanho;
                } else {
                    xLinha = 0;
                    espacamentoX = 0;
                }
                // In these modes the gradient covers the whole block, so adjacent line boxes show
                // one continuous gradient. SOMENTE_LINHA shades each box on its own.
                if ((tipoFundo == FUNDO_TEXTO_SOMENTE) || (tipoFundo == FUNDO_TEXTO_COMPLETO)) {
                    if ((tipoCorFundoTexto == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_LINEAR) & (coresLinearGradienteFundo != null))
                        prepararPaintLinearGradiente(paintFundo, espacamentoX, posYBackground, maiorLarguraRetangulo, alturaFundo, CorEdit.EDIT_COR_FUNDO_TEXT);
                    else if ((tipoCorFundoTexto == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_RADIAL) & (coresRadialGradienteFundo != null))
                        prepararPaintRadialGradiente(paintFundo, espacamentoX, posYBackground, maiorLarguraRetangulo, alturaFundo, CorEdit.EDIT_COR_FUNDO_TEXT);
                    canvasPictureFundo.drawRect(xLinha, topoBordas, xLinha + tamanho, baseBordas, paintFundo);
                } else if (tipoFundo == FUNDO_TEXTO_SOMENTE_LINHA) {
                    if ((tipoCorFundoTexto == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_LINEAR) & (coresLinearGradienteFundo != null))
                        prepararPaintLinearGradiente(paintFundo, xLinha, topoBordas, tamanho, baseBordas - topoBordas, CorEdit.EDIT_COR_FUNDO_TEXT);
                    else if ((tipoCorFundoTexto == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_RADIAL) & (coresRadialGradienteFundo != null))
                        prepararPaintRadialGradiente(paintFundo, xLinha, topoBordas, tamanho, baseBordas - topoBordas, CorEdit.EDIT_COR_FUNDO_TEXT);
                    canvasPictureFundo.drawRect(xLinha, topoBordas, xLinha + tamanho, baseBordas, paintFundo);
                }
                // Clears the shader so the next line or a solid-color box does not inherit this
                // line's gradient.
                paintFundo.setShader(null);
            }
            // All four recordings end before `gerarNovo` is cleared, so later draws replay
            // finished Pictures without measuring again.
            pictureSombra.endRecording();
            pictureBorda.endRecording();
            pictureTexto.endRecording();
            pictureFundo.endRecording();
            gerarNovo = false;
        }

        // Replay order sets the stacking: boxes at the bottom, then shadows, borders, and glyph
        // fills on top.
        canvas.drawPicture(pictureFundo);
        canvas.drawPicture(pictureSombra);
        canvas.drawPicture(pictureBorda);
        canvas.drawPicture(pictureTexto);

        canvas.restore();
    }

    /**
     * Strokes the text outline into the given canvas when `borderSize` is positive, with stroke
     * width round(borderSize * fontSize / 100) and mitered corners. It then restores fill style,
     * zero stroke and the text color, so the caller's following fill draw needs no reset.
     */
    public void gerarBorda(Canvas canvas, Paint paint, String texto, int x, int y) {
        if (borderSize > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.round(borderSize * (fontSize / FATOR_BORDA)));
            paint.setColor(borderColor);
            paint.setStrokeJoin(Paint.Join.MITER);
            canvas.drawText(texto, x, y, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(corTexto);
        }
    }

    /**
     * Draws a shadow-colored copy of the text with a shadow layer, using a copied paint so
     * `paintTexto` keeps no shadow. Offsets scale by fontSize / 100 and blur by fontSize / 1000.
     * The alpha multiplies the text alpha (255 for gradients) by the shadow alpha: text alpha 128
     * with an opaque shadow gives 128.
     */
    public void gerarSombra(Canvas canvas, Paint paint, String texto, int x, int y) {
        if (shadowRadius > 0) {
            Paint paintSombra = new Paint();
            paintSombra.set(paint);
            int posXSombra = Math.round(shadowPosX * (fontSize / FATOR_BORDA));
            int posYSombra = Math.round(shadowPosY * (fontSize / FATOR_BORDA));

            float alphaSombra = Color.alpha(shadowColor);
            float alphaBorda = Color.alpha(borderColor);
            float alphaTexto = ((tipoCorTexto == CorEdit.TIPO_COR_EDIT_SEL_SOLID) ? Color.alpha(corTexto) : 255);

            paintSombra.setShadowLayer(shadowRadius * (fontSize / 1000), posXSombra, posYSombra, shadowColor);
            paintSombra.setColor(Color.argb(Math.round(alphaTexto * (alphaSombra / 255)), Color.red(shadowColor),
                    Color.green(shadowColor), Color.blue(shadowColor)));
            paintSombra.setStyle(Paint.Style.FILL);
            paintSombra.setStrokeWidth(0);
            canvas.drawText(texto, x, y, paintSombra);
            paintSombra.clearShadowLayer();
        }
    }

    // tipo EDIT_COR_TEXT uses the text gradient, EDIT_COR_FUNDO_TEXT the background gradient
    public void prepararPaintLinearGradiente(Paint paint, int posX, int posY, int tamanhoX, int tamanhoY, int tipo) {
        int[] coresGradientes = new int[0];
        float orientation = 0;

        switch (tipo) {
            case CorEdit.EDIT_COR_TEXT:
                coresGradientes = coresLinearGradienteTexto;
                orientation = orientationLinearGradienteTexto;
                break;

            case CorEdit.EDIT_COR_FUNDO_TEXT:
                coresGradientes = coresLinearGradienteFundo;
                orientation = orientationLinearGradienteFundo;
                break;
        }

        float posBaseX = (orientation == CorEdit.ORIENTATION_HORIZONTAL_LINEAR_GRADIENTE) ? tamanhoX : 0;
        float posBaseY = (orientation == CorEdit.ORIENTATION_VERTICAL_LINEAR_GRADIENTE) ? tamanhoY : 0;

        LinearGradient linearGradient = new LinearGradient(0, 0, posBaseX, posBaseY, coresGradientes, (orientation == CorEdit.ORIENTATION_VERTICAL_LINEAR_GRADIENTE) & (tipo == CorEdit.EDIT_COR_TEXT) ? positionsLinearGradienteTexto : null, Shader.TileMode.REPEAT);
        Matrix translateLinearGradient = new Matrix();
        translateLinearGradient.postTranslate(posX, posY);
        linearGradient.setLocalMatrix(translateLinearGradient);
        paint.setShader(linearGradient);
    }

    /**
     * Centers the gradient in the box with a radius of half the larger side times the percentage.
     * For a 200x40 box, 100 gives radius 100 and 50 gives radius 50. CLAMP extends the outer color
     * past the radius.
     */
    public void prepararPaintRadialGradiente(Paint paint, float pointX, float pointY, float tamanhoX, float tamanhoY, int tipo) {
        int[] coresGradientes = new int[0];
        float tamanho = 0;

        switch (tipo) {
            case CorEdit.EDIT_COR_TEXT:
                coresGradientes = coresRadialGradienteTexto;
                tamanho = tamanhoRadialGradienteTexto;
                break;

            case CorEdit.EDIT_COR_FUNDO_TEXT:
                coresGradientes = coresRadialGradienteFundo;
                tamanho = tamanhoRadialGradienteFundo;
                break;
        }

        float radius = (tamanhoX < tamanhoY) ? (tamanhoY / 2) : (tamanhoX / 2);

        paint.setShader(new RadialGradient(pointX + (tamanhoX / 2), pointY + (tamanhoY / 2), radius * (tamanho / 100), coresGradientes, null, Shader.TileMode.CLAMP));
    }

    /**
     * Like every setter here, it marks the layers stale and asks the background to redraw, so the
     * change appears on the next `drawCanvas`.
     */
    public void setFontSize(float tamanho) {
        fontSize = tamanho;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    /**
     * Before API 21 bold is simulated with fake bold text; otherwise the typeface is rebuilt from
     * both flags. Neither gives NORMAL, italic only gives ITALIC, bold only gives BOLD, and both
     * give BOLD_ITALIC.
     */
    public void setNegrito(boolean boo) {
        isNegrito = boo;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            paintTexto.setFakeBoldText(boo);
        else
            paintTexto.setTypeface(Typeface.create(font, (!isNegrito & isItalico) ? Typeface.ITALIC : !(!isNegrito & !isItalico) ? (isNegrito & !isItalico) ? Typeface.BOLD : Typeface.BOLD_ITALIC : Typeface.NORMAL));
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setItalico(boolean boo) {
        isItalico = boo;
        // Before API 21 italic is simulated by skewing glyphs by -0.4; otherwise it uses the same
        // typeface rebuild as `setNegrito`.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            paintTexto.setTextSkewX((isItalico ? -0.4f : 0));
        else
            paintTexto.setTypeface(Typeface.create(font, (!isNegrito & isItalico) ? Typeface.ITALIC : !(!isNegrito & !isItalico) ? (isNegrito & !isItalico) ? Typeface.BOLD : Typeface.BOLD_ITALIC : Typeface.NORMAL));
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setSublinhado(boolean boo) {
        isSublinhado = boo;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setTextColor(int textColor) {
        corTexto = textColor;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setText(String texto) {
        textoView = texto;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setBorderSize(float tamanho) {
        borderSize = tamanho;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setBorderColor(int temaColor) {
        borderColor = temaColor;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setShadowRadius(int radius) {
        shadowRadius = radius;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setLetterSpacing(int tamanho) {
        espacamentoLetras = tamanho;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setLineSpacing(int tamanho) {
        espacamentoLinhas = tamanho;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setPaddingFundo(int padding) {
        paddingFundo = padding;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setCorFundo(int cor) {
        fundoColor = cor;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setTipoFundo(int tipo) {
        tipoFundo = tipo;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    /**
     * Reloads the typeface asset and reapplies the current bold and italic flags, so the style
     * survives a font change.
     */
    public void setFont(String f) {
        fontName = f;
        font = Typeface.createFromAsset(Utilidades.getContext().getAssets(), "fonts/" + fontName);
        paintTexto.setTypeface(Typeface.create(font, (!isNegrito & isItalico) ? Typeface.ITALIC : !(!isNegrito & !isItalico) ? (isNegrito & !isItalico) ? Typeface.BOLD : Typeface.BOLD_ITALIC : Typeface.NORMAL));
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setAlignText(int align) {
        alignText = align;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setAlignTextVertical(int align) {
        verticalAlignText = align;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setShadowPosX(int posX) {
        shadowPosX = posX;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setShadowPosY(int posY) {
        shadowPosY = posY;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getText() {
        return textoView;
    }

    public int getTextColor() {
        return corTexto;
    }

    public boolean getIsNegrito() {
        return isNegrito;
    }

    public boolean getIsItalico() {
        return isItalico;
    }

    public boolean getIsSublinhado() {
        return isSublinhado;
    }

    public int getAlignText() {
        return alignText;
    }

    public int getAlignTextVertical() {
        return verticalAlignText;
    }

    public float getBorderSize() {
        return borderSize;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getShadowPosX() {
        return shadowPosX;
    }

    public int getShadowPosY() {
        return shadowPosY;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getLetterSpacing() {
        return espacamentoLetras;
    }

    public int getLineSpacing() {
        return espacamentoLinhas;
    }

    public int getTipoFundo() {
        return tipoFundo;
    }

    public int getPaddingFundo() {
        return paddingFundo;
    }

    public int getFundoColor() {
        return fundoColor;
    }

    public String getFontName() {
        return fontName;
    }

    // Breaks the text into lines that fit the view width, word by word
    private InfsTexto getInfsTexto(String t, Paint p, float margem) {
        int viewWidth = getWidth();

        InfsTexto infsTexto = new InfsTexto();

        String[] paragraphs = t.split(newline);
        Paint.FontMetrics fm = p.getFontMetrics();
        int alturaLinhaBase = Math.round(fm.descent);
        int alturaLinha = Math.round(fm.bottom - fm.top);
        Rect bounds = new Rect();

        infsTexto.setAlturaLinha(alturaLinha);
        infsTexto.setAlturaBaseLinha(alturaLinhaBase);

        for (int i = 0; i < paragraphs.length; i++) {
            p.getTextBounds(paragraphs[i], 0, paragraphs[i].length(), bounds);
            // A paragraph exactly as wide as the view takes this branch and wraps, while the
            // per-word test below also rejects exact-width lines.
            if ((bounds.left + bounds.right) + (margem * 2) > viewWidth) {
                String[] words = paragraphs[i].split(" ");
                String line = "";
                for (int j = 0; j < words.length; j++) {
                    // The first word of a line is taken alone, and later ones are joined with one
                    // space.
                    String test = line != "" ? line + " " + words[j] : words[j];
                    p.getTextBounds(test, 0, test.length(), bounds);
                    if (((bounds.left + bounds.right) + (margem * 2)) < (float) viewWidth) {
                        line = test;
                    } else {
                        line = line.replaceAll("^\\s+", "");
                        line = line.replaceAll("\\s+$", "");
                        // An empty line is skipped here, so it is never emitted as a blank row;
                        // the current word then starts the next line.
                        if (!line.equals("")) {
                            p.getTextBounds(line, 0, line.length(), bounds);
                            int larguraLinha = Math.round((bounds.left + bounds.right) + (margem * 2));
                            infsTexto.addLinha(line, larguraLinha);
                            // Keeps the running maximum width, which sets the COMPLETO box width
                            // and the alignment of the block background.
                            larguraLinha = infsTexto.getMaiorWidthLinha() >= larguraLinha ? infsTexto.getMaiorWidthLinha() : larguraLinha;
                            infsTexto.setMaiorWidthLinha(larguraLinha);
                        }
                        line = words[j];
                    }
                }
                // Emits whatever remains after the last word, so no words of a wrapped paragraph
                // are lost.
                if (line != "") {
                    line = line.replaceAll("^\\s+", "");
                    line = line.replaceAll("\\s+$", "");
                    p.getTextBounds(line, 0, line.length(), bounds);
                    int larguraLinha = Math.round((bounds.left + bounds.right) + (margem * 2));
                    infsTexto.addLinha(line, larguraLinha);
                    larguraLinha = infsTexto.getMaiorWidthLinha() >= larguraLinha ? infsTexto.getMaiorWidthLinha() : larguraLinha;
                    infsTexto.setMaiorWidthLinha(larguraLinha);
                }
            } else {
                // A paragraph that fits is kept even when empty. When twice the margin fits the
                // view, a blank paragraph still adds a row of height.
                paragraphs[i] = paragraphs[i].replaceAll("^\\s+", "");
                paragraphs[i] = paragraphs[i].replaceAll("\\s+$", "");
                p.getTextBounds(paragraphs[i], 0, paragraphs[i].length(), bounds);
                int larguraLinha = Math.round((bounds.left + bounds.right) + (margem * 2));
                infsTexto.addLinha(paragraphs[i], larguraLinha);
                larguraLinha = infsTexto.getMaiorWidthLinha() >= larguraLinha ? infsTexto.getMaiorWidthLinha() : larguraLinha;
                infsTexto.setMaiorWidthLinha(larguraLinha);
            }
        }
        return infsTexto;
    }

    /**
     * Stops are i / n plus 0.2 for the first and 0.1 for the others. Three colors give 0.2, 0.433
     * and 0.767, so they stay increasing.
     */
    public void setCoresGradienteLinearTexto(List<Integer> cores) {
        coresLinearGradienteTexto = new int[cores.size()];
        positionsLinearGradienteTexto = new float[cores.size()];
        for (int i = 0; i <= cores.size() - 1; i++) {
            coresLinearGradienteTexto[i] = cores.get(i);
            positionsLinearGradienteTexto[i] = ((float) i / cores.size()) + (i == 0 ? 0.2f : 0.1f);
        }
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    /**
     * Returns a new list built from the array, so the caller's changes do not alter the stored
     * colors.
     */
    public List<Integer> getCoresGradienteLinearTexto() {
        List<Integer> cores = new ArrayList<Integer>();
        for (int i = 0; i <= coresLinearGradienteTexto.length - 1; i++) {
            cores.add(coresLinearGradienteTexto[i]);
        }
        return cores;
    }

    public void setCoresGradienteRadialTexto(List<Integer> cores) {
        coresRadialGradienteTexto = new int[cores.size()];
        for (int i = 0; i <= cores.size() - 1; i++) {
            coresRadialGradienteTexto[i] = cores.get(i);
        }
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public List<Integer> getCoresGradienteRadialTexto() {
        List<Integer> cores = new ArrayList<Integer>();
        for (int i = 0; i <= coresRadialGradienteTexto.length - 1; i++) {
            cores.add(coresRadialGradienteTexto[i]);
        }
        return cores;
    }

    public void setTipoCorTexto(int tipo) {
        tipoCorTexto = tipo;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public int getTipoCorTexto() {
        return tipoCorTexto;
    }

    public void setOrientationGradienteLinearTexto(int orientation) {
        orientationLinearGradienteTexto = orientation;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public int getOrientationGradienteLinearTexto() {
        return orientationLinearGradienteTexto;
    }

    /**
     * Percentage applied to the radial radius. The getter truncates the stored float back to an
     * int.
     */
    public void setTamanhoGradienteRadialTexto(int tamanho) {
        tamanhoRadialGradienteTexto = tamanho;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public int getTamanhoGradienteRadialTexto() {
        return (int) tamanhoRadialGradienteTexto;
    }

    public void setTipoCorFundoTexto(int tipo) {
        tipoCorFundoTexto = tipo;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public int getTipoCorFundoTexto() {
        return tipoCorFundoTexto;
    }

    public void setCoresGradienteLinearFundo(List<Integer> cores) {
        coresLinearGradienteFundo = new int[cores.size()];
        for (int i = 0; i <= cores.size() - 1; i++) {
            coresLinearGradienteFundo[i] = cores.get(i);
        }
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public List<Integer> getCoresGradienteLinearFundo() {
        List<Integer> cores = new ArrayList<Integer>();
        for (int i = 0; i <= coresLinearGradienteFundo.length - 1; i++) {
            cores.add(coresLinearGradienteFundo[i]);
        }
        return cores;
    }

    public void setOrientationGradienteLinearFundo(int orientation) {
        orientationLinearGradienteFundo = orientation;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public int getOrientationGradienteLinearFundo() {
        return orientationLinearGradienteFundo;
    }

    public void setCoresGradienteRadialFundo(List<Integer> cores) {
        coresRadialGradienteFundo = new int[cores.size()];
        for (int i = 0; i <= cores.size() - 1; i++) {
            coresRadialGradienteFundo[i] = cores.get(i);
        }
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public List<Integer> getCoresGradienteRadialFundo() {
        List<Integer> cores = new ArrayList<Integer>();
        for (int i = 0; i <= coresRadialGradienteFundo.length - 1; i++) {
            cores.add(coresRadialGradienteFundo[i]);
        }
        return cores;
    }

    public void setTamanhoGradienteRadialFundo(int tamanho) {
        tamanhoRadialGradienteFundo = tamanho;
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public int getTamanhoGradienteRadialFundo() {
        return (int) tamanhoRadialGradienteFundo;
    }

    @Override
    public void processarClone(Object cloneObj) {
        super.processarClone(cloneObj);
        gerarNovo = true;
        iniciarObjetos();
    }

    @Override
    public void processarRestore(File arquivo) {
        super.processarRestore(arquivo);
        gerarNovo = true;
        iniciarObjetos();
    }

    /**
     * Result of wrapping: each line's text and measured width (padding included), shared line
     * height, baseline offset and widest width. `qtdLinhas` counts lines only through `addLinha`,
     * and the caller keeps `maiorWidthLinha` up to date.
     */
    public class InfsTexto {
        private ArrayList<Linha> linhas = new ArrayList<Linha>();
        private int qtdLinhas = 0;
        private int alturaLinha = 0;
        private int alturaBaseLinha = 0;
        private int maiorWidthLinha = 0;

        private void addLinha(String texto, int tamanho) {
            linhas.add(new Linha(texto, tamanho));
            qtdLinhas++;
        }

        public int getQtdLinhas() {
            return qtdLinhas;
        }

        public void setAlturaLinha(int altura) {
            this.alturaLinha = altura;
        }

        public void setAlturaBaseLinha(int altura) {
            this.alturaBaseLinha = altura;
        }

        public void setMaiorWidthLinha(int largura) {
            this.maiorWidthLinha = largura;
        }

        public int getAlturaLinha() {
            return alturaLinha;
        }

        public int getAlturaBaseLinha() {
            return alturaBaseLinha;
        }

        public int getMaiorWidthLinha() {
            return maiorWidthLinha;
        }

        public Linha getLinha(int i) {
            return linhas.get(i);
        }

        /**
         * One wrapped line, holding its trimmed text and its width including padding on both
         * sides.
         */
        private class Linha {
            String texto;
            int tamanho;

            public Linha(String texto, int tamanho) {
                this.texto = texto;
                this.tamanho = tamanho;
            }
        }
    }
}
