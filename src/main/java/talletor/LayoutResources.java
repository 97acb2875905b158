/*
 * Gives the ids of the three text-art layouts a second name in the talletor package, so screens
 * inflate them without importing R.
 */
package talletor;

import com.km.waterfallframes.R;

/** Layouts of the text-art screens. */
public final class LayoutResources {
    public static final int activity_add_text_land_screen = R.layout.activity_add_text_land_screen;
    public static final int activity_edit_input_text = R.layout.activity_edit_input_text;
    public static final int fragment_text_art_properties = R.layout.fragment_text_art_properties;
}
