/*
 * Holds text keys, one per named option, as public static fields with no methods. The fields are
 * not final, so any reassignment changes the key that every later reader uses, and the code
 * writing a value and the code reading it must go through the same field.
 */
package app.gallery;

public class PrefKeys {
	public static String titleOfScreen = "title_of_screen";
	public static String flickrEnable = "flickr_enable";
	public static String topBackgroundEnable = "top_background_enable";
	public static String flickrSearchIcon = "flickr_search_icon";
	public static String selectedIconForGalleryTab = "selected_icon_for_gallery_tab";
	public static String selectedIconForTopBackgroundTab = "selected_icon_for_top_background_tab";
	public static String bgImageOfTopBackground = "bg_image_of_top_background";
	public static String landscape = "landscape";
	public static String selectorForMultiselectionDoneBtn = "selector_for_mutliselection_done_btn";
	public static String minPhoto = "min_photo";
	public static String maxPhoto = "max_photo";
	public static String multiSelection = "multi_selection";
}
