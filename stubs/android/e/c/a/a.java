/*
 * Stand-in for the maker's interstitial ad library, which cannot be had. It never shows an ad:
 * nothing is ever ready, show does nothing, and a preload reports its flow finished at once.
 */
package e.c.a;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public final class a {

    /** Time in ms the real library waits for an ad; kept for callers that set it. */
    public static int a_4;

    /** Told when the ad flow has finished. */
    public interface c_2 {
        void B();
    }

    /** Preload: with no ad to load, the listener (if any) is called back on the main thread. */
    public static void d(final c_2 listener, Application application) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::B);
        }
    }

    /** Whether an interstitial is ready to show: never. */
    public static boolean h(Application application) {
        return false;
    }

    /** Shows the interstitial: nothing to show. */
    public static void j(Activity activity) {
    }
}
