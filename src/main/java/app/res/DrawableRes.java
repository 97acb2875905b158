/*
 * Copies the app's R.drawable ids into constants of the same names, so screen code can refer to
 * them through this class instead of the app's R class.
 */
package app.res;

import com.km.waterfallframes.R;

/** Drawables of the gallery library's screens. */
public final class DrawableRes {
	public static final int gallery_lib_loading_white = R.drawable.gallery_lib_loading_white;
	public static final int ic_loading = R.drawable.ic_loading;
	public static final int border = R.drawable.border;
	public static final int gallery_lib_loader = R.drawable.gallery_lib_loader;
	public static final int selector_done_btn = R.drawable.selector_done_btn;
}
