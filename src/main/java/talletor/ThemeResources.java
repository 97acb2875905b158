/*
 * Gives the R.color ids of the text-art screens a second name in the talletor package; two of them
 * are colour-state lists, not plain colours.
 */
package talletor;

import com.km.waterfallframes.R;

/** Colours and colour-state lists of the text-art screens. */
public final class ThemeResources {
    public static final int colorAccent = R.color.colorAccent;
    public static final int selector_text_art_option_icon = R.color.selector_text_art_option_icon;
    public static final int selector_text_art_option_text = R.color.selector_text_art_option_text;
    public static final int transparent = R.color.transparent;
}
