/*
 * Custom view that previews a font from the app's assets by drawing a sample string, sized to the
 * view's width and centred. A one-shot global-layout listener records the view's size after
 * layout, and again after a configuration change, then redraws; onDraw sizes the text from these
 * recorded values. Selection changes the fill and text colour and survives state saves through a
 * Bundle that wraps the parent state.
 */
package com.tordafen.pictext;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mp3apps.pictext.R;

public class FontView extends View{
    private Paint paint;
    private String fontName;
    /**
     * Both stay 0 until the layout listener has fired.
     */
    private float widthView = 0, heightView = 0;
    private boolean isSel = false;
    int padding = Utilidades.convertDpToPixel(26);

    public FontView(Context context) {
        super(context);
        initialize();
    }

    public FontView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FontView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        paint = new Paint();
        paint.setAntiAlias(true);

        // Removes itself after the first layout whose size differs from the recorded one. Before
        // Jelly Bean, removeGlobalOnLayoutListener is the older name of the same call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getHeight() != heightView || getWidth() != widthView) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        definirScalePos();
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        definirScalePos();
                    }
                }
            }
        });
    }

    public void definirScalePos() {
        widthView = getWidth();
        heightView = getHeight();

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Typeface typeface;
        String fonte;
        float textSize;
        // fontName starts null, so setFont must be called before the first draw; an empty name
        // draws nothing.
        if (!fontName.equals("")) {
            if(isSel){
                canvas.drawColor(ContextCompat.getColor(getContext(), R.color.colorFontSel));
                paint.setColor(Color.WHITE);
            }else{
                paint.setColor(Color.BLACK);
            }
            // The name must be a file name under the assets fonts folder.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
            paint.setTypeface(typeface);

            //preenche o conteúdo da fonteView com o texto de exemplo na fonte
            fonte = getContext().getString(R.string.fonte);
            paint.setTextSize(50);

            Rect boundsRetangulo = new Rect();
            paint.getTextBounds(fonte, 0, fonte.length(), boundsRetangulo);
            // Text width grows in proportion to size, so a measurement at size 50 gives the size
            // that fills the width minus both paddings. A 400 px view with 50 px padding and a 150
            // px sample gives 300 x 50 / 150 = 100.
            textSize = (widthView - padding*2) * 50 / boundsRetangulo.width();
            //seta tamanho da fonte e o centraliza
            textSize = textSize - Math.round(textSize*0.1);
            // After the 10 percent cut (100 becomes 90), the size is capped at half the view
            // height less 10dp, so short views limit it.
            textSize = (textSize > heightView / 2 - Utilidades.convertDpToPixel(10) ? heightView / 2 - Utilidades.convertDpToPixel(10) : textSize);
            paint.setTextSize(textSize);

            // Measured again at the final size for centring.
            paint.getTextBounds(fonte, 0, fonte.length(), boundsRetangulo);
            //obs. bottom e top são negativos por isso resultado final é negativo
            paint.setTextAlign(Paint.Align.LEFT);
            // x subtracts the ink box midpoint from the view centre; y puts the baseline half the
            // ink height below the centre.
            canvas.drawText(fonte, widthView/2 - (boundsRetangulo.left + boundsRetangulo.right)/2, heightView/2 + boundsRetangulo.height()/2, paint);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Registers the same one-shot listener again, so the size after rotation replaces the old
        // one.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getHeight() != heightView || getWidth() != widthView) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        definirScalePos();
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        definirScalePos();
                    }
                }
            }
        });

        super.onConfigurationChanged(newConfig);
    }

    public void setFont(String fonte) {
        fontName = fonte;

        invalidate();
    }

    public void setIsSel(boolean isSel) {
        this.isSel = isSel;

        invalidate();
    }

    public boolean getIsSel() {
        return isSel;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();

        // The parent state is nested under "superState" and unpacked on restore; Android saves a
        // view's state only when it has an id.
        bundle.putParcelable("superState", superState);
        //end
        bundle.putBoolean("isSel", isSel);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Parcelable superState = state;

        // A state that is not a Bundle goes to the parent unchanged.
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            superState = bundle.getParcelable("superState");

            setIsSel(bundle.getBoolean("isSel"));
        }
        super.onRestoreInstanceState(superState);
    }
}
