/*
 * Converts dp to pixels with TypedValue and the display metrics, then rounds to the nearest pixel;
 * for example 10 dp at density 2.625 gives 26.25, which becomes 26.
 */
package editor.core.frame.util;

import android.content.res.Resources;
import android.util.TypedValue;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(float dp, Resources res) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }
}
