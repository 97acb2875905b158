/*
 * Shades the stroke with a linear gradient over the whole canvas, from drawColor at the top left
 * to the hue turned half way round at the bottom right, so a point's colour depends on where it
 * lies on the canvas.
 */
package app.common.draw.brush;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import app.common.draw.config.DrawingTools;

/** A stroke shading from the colour to its opposite hue across the canvas. */
public class GradientBrush extends Brush {
    private final int width, height;

    public GradientBrush(int width, int height) {
        super(DrawingTools.GRADIENT);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void preparePaint() {
        super.preparePaint();
        float[] hsv = new float[3];
        Color.colorToHSV(drawColor, hsv);
        // Hue plus 180, modulo 360: red at 0 becomes cyan at 180, and 270 becomes 90.
        hsv[0] = (hsv[0] + 180f) % 360f;
        // Width and height are at least 1, so the gradient never has zero length; the end colour
        // keeps drawColor's alpha.
        paint.setShader(new LinearGradient(0, 0, Math.max(width, 1), Math.max(height, 1), drawColor, Color.HSVToColor(Color.alpha(drawColor), hsv), Shader.TileMode.CLAMP));
    }
}
