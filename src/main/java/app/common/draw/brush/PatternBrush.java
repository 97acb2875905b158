/*
 * Fills the stroke with concentric rings of drawColor centred on the middle of the canvas, so the
 * stroke shows whichever rings it crosses.
 */
package app.common.draw.brush;

import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import app.common.draw.config.DrawingTools;

/** A stroke painted with rings of the colour around the middle of the canvas. */
public class PatternBrush extends Brush {
    private final int width, height;

    public PatternBrush(int width, int height) {
        super(DrawingTools.PATTERN);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void preparePaint() {
        super.preparePaint();
        int clear = Color.argb(0, Color.red(drawColor), Color.green(drawColor), Color.blue(drawColor));
        // The hard stops at 0.5 make the first half of each radius solid and the second half
        // clear, repeated outwards: brushSize 10 gives rings 5 pixels wide every 10 pixels, and
        // sizes below 2 count as 2.
        paint.setShader(new RadialGradient(width / 2f, height / 2f, Math.max(brushSize, 2f),
                new int[]{drawColor, drawColor, clear, clear}, new float[]{0f, 0.5f, 0.5f, 1f}, Shader.TileMode.REPEAT));
    }
}
