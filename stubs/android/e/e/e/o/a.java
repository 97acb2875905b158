/*
 * Stand-in for a start-up call into the maker's own code, whose purpose nothing in this tree shows.
 * It does nothing.
 */
package e.e.e.o;

import android.app.Activity;

public final class a {

    public static void a(Activity activity) {
    }
}
