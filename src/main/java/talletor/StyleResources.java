/*
 * Gives the R.style ids of the text-style presets a second name in the talletor package. Each
 * field is the same int as its R.style id, so using either gives the same style.
 */
package talletor;

import com.km.waterfallframes.R;

/** Text styles of the style presets, in preset order. */
public final class StyleResources {
    public static final int soft_shadow = R.style.soft_shadow;
    public static final int soft_shadow_below = R.style.soft_shadow_below;
    public static final int glowing_text1 = R.style.glowing_text1;
    public static final int glowing_text2 = R.style.glowing_text2;
    public static final int spooky_text1 = R.style.spooky_text1;
    public static final int spooky_text2 = R.style.spooky_text2;
    public static final int outer_shadow = R.style.outer_shadow;
}
