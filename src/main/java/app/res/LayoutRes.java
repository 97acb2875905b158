/*
 * Copies the app's R.layout ids into constants of the same names, so screen code can refer to them
 * through this class instead of the app's R class. Each field holds the same int as its R.layout
 * entry, so if a layout file is renamed or deleted, the matching line here must change as well or
 * this class no longer compiles.
 */
package app.res;

import com.km.waterfallframes.R;

/** Layouts of the gallery library's screens. */
public final class LayoutRes {
	public static final int gallery_lib_activity_sticker_category = R.layout.gallery_lib_activity_sticker_category;
	public static final int gallery_lib_activity_sticker_selection_list = R.layout.gallery_lib_activity_sticker_selection_list;
	public static final int gallery_lib_sticker_row_category_item = R.layout.gallery_lib_sticker_row_category_item;
	public static final int gallery_lib_sticker_row_multiphoto_item = R.layout.gallery_lib_sticker_row_multiphoto_item;
	public static final int gallery_lib_item_web_image = R.layout.gallery_lib_item_web_image;
	public static final int gallery_lib_multiselection_activity = R.layout.gallery_lib_multiselection_activity;
	public static final int gallery_lib_row_album_item = R.layout.gallery_lib_row_album_item;
	public static final int gallery_lib_row_multiphoto_item_multiselection = R.layout.gallery_lib_row_multiphoto_item_multiselection;
	public static final int gallery_lib_test_item_1 = R.layout.gallery_lib_test_item_1;
}
