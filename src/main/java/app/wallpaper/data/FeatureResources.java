package app.wallpaper.data;

import com.km.waterfallframes.R;

import java.util.ArrayList;

/**
 * Shared state of the live wallpaper and the list of features the daily notification walks.
 */
public class FeatureResources {

    /** Notification text of each home feature, in the order the notifications cycle. */
    public static final int[] features = {R.string.notif_frame, R.string.notif_embed_frame,
            R.string.notif_social_poster, R.string.notif_live_wallpaper};

    /** Screen orientation of the wallpaper in degrees: 0 portrait, 270 landscape. */
    public static int orientation = 0;

    /** Photos of the chosen wallpaper category. */
    public static ArrayList<String> selectedPaths = new ArrayList<>();

    /** Images given as "drawable://&lt;id&gt;" or a cached URL. */
    public static ArrayList<String> imageUris = new ArrayList<>();

    public static int getDrawableId(String uri) {
        return Integer.parseInt(uri.substring(uri.indexOf("drawable://") + "drawable://".length()));
    }
}
