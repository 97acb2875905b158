/*
 * Exposes the app's sticker selection menu id under the library's package.
 */
package app.gallery.lib;

import com.km.waterfallframes.R;

/** Menu ids of the gallery library's screens. */
public final class MenuRes {
	public static final int menu_sticker_selection = R.menu.menu_sticker_selection;
}
