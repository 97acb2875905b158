/*
 * Gives the app's array resource ids a second name in the talletor package, so the text-art code
 * reads them from here instead of importing R itself.
 */
package talletor;

import com.km.waterfallframes.R;

/** Arrays of the text-art screens. */
public final class ArrayResources {
    public static final int font_names = R.array.font_names;
    public static final int font_path = R.array.font_path;
    public static final int image_ids_candy = R.array.image_ids_candy;
    public static final int image_ids_hot_metal = R.array.image_ids_hot_metal;
    public static final int image_ids_text = R.array.image_ids_text;
}
