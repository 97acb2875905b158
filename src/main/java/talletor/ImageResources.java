/*
 * Gives the candy1 drawable id a second name in the talletor package.
 */
package talletor;

import com.km.waterfallframes.R;

/** Drawables of the text-art screens. */
public final class ImageResources {
    public static final int candy1 = R.drawable.candy1;
}
