package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the ColorPickerView library, which no registry here serves: a palette of hues
 * from left to right, white at the top and black at the bottom. Touching it picks the colour
 * under the finger and tells the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    private final Paint paint = new Paint();
    private OnColorChangedListener listener;
    private int color = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        setColor(color, false);
    }

    public void setColor(int color, boolean callback) {
        this.color = color;
        if (callback && listener != null) listener.onColorChanged(color);
        invalidate();
    }

    /**
     * Hue follows x; y runs from white through the full colour at the middle to black.
     */
    private int getColorAt(float x, float y) {
        float hue = 360f * Math.max(0f, Math.min(1f, x / getWidth()));
        float v = Math.max(0f, Math.min(1f, y / getHeight()));
        return Color.HSVToColor(new float[]{hue, v < 0.5f ? v * 2 : 1f, v < 0.5f ? 1f : 2f - v * 2});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            setColor(getColorAt(event.getX(), event.getY()), true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike the library, which draws a saturation-value square beside a separate hue slider
        // and an optional alpha slider, this stub draws a single palette with no alpha control.
        float w = getWidth(), h = getHeight();
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(new LinearGradient(0, 0, 0, h / 2, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h / 2, paint);
        paint.setShader(new LinearGradient(0, h / 2, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, h / 2, w, h, paint);
        // the chosen colour as a swatch in the top left corner
        paint.setShader(null);
        paint.setColor(color);
        canvas.drawRect(0, 0, h / 4, h / 4, paint);
    }
}
