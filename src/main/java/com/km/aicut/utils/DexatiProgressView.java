/*
 * Draws a round progress indicator. A grey disc is drawn first, then a coloured band is clipped to
 * the disc and rises from the bottom in proportion to progress over max, and the text is drawn
 * centred on top. Every setter stores its state and calls invalidate, so the next onDraw picks up
 * the change.
 */
package com.km.aicut.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Round progress view: a wave colour fills the circle from the bottom up to progress/max, with the text in the middle. */
public class DexatiProgressView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private int maxProgress = 100;
    private int progress;
    private String text = "";

    public DexatiProgressView(Context context) {
        this(context, null);
    }

    public DexatiProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.BLUE);
        circlePaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 is multiplied by the display density, so the text keeps the same physical size across
        // screens.
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setWaveColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void updateProgress(int progress, String text) {
        this.progress = progress;
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the shorter side, so the circle fits the view.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, circlePaint);
        // Gives the top edge of the fill. Progress is capped at max, and max is at least 1 to
        // avoid dividing by zero. For example, with cy 50, r 50 and progress 25 of 100, level is
        // 100 - 100*0.25 = 75, so the bottom quarter is filled.
        float level = cy + r - 2 * r * Math.min(1f, progress / (float) Math.max(maxProgress, 1));
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        // Clipping to the circle cuts the full-width rectangle down to a segment of the disc. save
        // and restore undo the clip before the text is drawn.
        canvas.clipPath(clip);
        canvas.drawRect(0, level, getWidth(), getHeight(), wavePaint);
        canvas.restore();
        if (text != null) {
            // Ascent is negative, so shifting by minus half of ascent plus descent centres the
            // glyphs vertically on cy.
            canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
