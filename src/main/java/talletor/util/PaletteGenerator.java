/*
 * Builds a ramp of 11 colours from one colour: the first half blends from black toward it and the
 * second half from it toward white.
 */
package talletor.util;

import androidx.core.graphics.ColorUtils;

/** Shades and tints of one colour, from dark through the colour itself to light. */
public class PaletteGenerator {
    private static final int STEPS = 12;

    public static int[] generate(int color) {
        int[] colors = new int[STEPS - 1];
        for (int i = 1; i < STEPS; i++) {
            // t runs from 1/12 to 11/12, so pure black and pure white are never reached. At i = 6,
            // t is exactly 0.5, the blend factor is 1, and entry 5 is the colour itself.
            float t = i / (float) STEPS;
            // For example, i = 1 gives one sixth of the colour over black, and i = 11 gives a
            // blend five sixths of the way to white.
            colors[i - 1] = t <= 0.5f ? ColorUtils.blendARGB(0xFF000000, color, t * 2)
                    : ColorUtils.blendARGB(color, 0xFFFFFFFF, (t - 0.5f) * 2);
        }
        return colors;
    }
}
