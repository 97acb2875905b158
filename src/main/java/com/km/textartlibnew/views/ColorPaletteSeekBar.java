/*
 * Maps a position from 0 to MAX_POSITION along a gradient bar to a hue at full saturation and
 * brightness. It draws the bar and a two-ring thumb at that position. Each change reports the
 * position, the hue in degrees and the colour to the listener. Touches set the position, and
 * setting a listener reports the current state at once.
 */
package com.km.textartlibnew.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A hue bar with a thumb; reports the colour under the thumb, and its starting colour once a listener is set. */
public class ColorPaletteSeekBar extends View {
    public static final int MAX_POSITION = 100;
    /**
     * Seven evenly spaced gradient stops that end on the colour they start with, so the bar wraps
     * around the hue circle.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    public interface OnColorChangeListener {
        void onColorChange(int seekbarPosition, int colorPosition, int color);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private OnColorChangeListener listener;
    private int position;

    public ColorPaletteSeekBar(Context context) {
        super(context);
    }

    public ColorPaletteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
        report();
    }

    private int getColor() {
        // For example, position 50 gives hue 180. Position 100 gives 360, which is mapped to 0, so
        // both ends give the same colour.
        float hue = 360f * position / MAX_POSITION;
        return Color.HSVToColor(new float[]{hue >= 360 ? 0 : hue, 1f, 1f});
    }

    private void setPosition(int position) {
        // Clamps to the range 0 to MAX_POSITION, because touches beyond either end of the bar
        // produce values outside it.
        this.position = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        report();
    }

    private void report() {
        if (listener != null) {
            // The hue in degrees is truncated to an int. For example, position 33 gives 11880 /
            // 100 = 118.
            listener.onColorChange(position, 360 * position / MAX_POSITION, getColor());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float r = h / 2f;
        // The bar is inset by half the height at each end, so the thumb stays inside the view at
        // both 0 and MAX, and it fills the middle third of the height.
        bar.set(r, h / 3f, w - r, h * 2 / 3f);
        // The gradient spans the bar's pixel width, so it is rebuilt whenever the size changes.
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, HUES, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        float x = bar.left + bar.width() * position / MAX_POSITION;
        thumbPaint.setColor(Color.WHITE);
        // A white disc of radius height/2.5 sits under a coloured disc of radius height/3.5, which
        // shows the current colour.
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 2.5f, thumbPaint);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 3.5f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout the bar has zero width. Returning false ignores the touch and
        // avoids dividing by zero.
        if (bar.width() <= 0) {
            return false;
        }
        // Stops a scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Every touch action, down and up included, moves the thumb to the finger. For example, a
        // touch at the middle of the bar gives position 50.
        setPosition(Math.round((event.getX() - bar.left) / bar.width() * MAX_POSITION));
        return true;
    }
}
