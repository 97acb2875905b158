/*
 * Stand-in for the maker's banner ad library, which cannot be had: it shows no banner and hides the container.
 */
package e.c.a;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public final class b {

    public static void f(FrameLayout container, Activity activity) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
