/*
 * A callback with two events: a picked colour as a packed ARGB int, and a picked font given by its
 * path.
 */
package talletor.listener;

import androidx.annotation.ColorInt;

/** Receives a picked colour swatch or font row. */
public interface TalleTorChangeListener {
    void onColorChanged(@ColorInt int color);

    void onFontChanged(String fontPath);
}
