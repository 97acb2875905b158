/*
 * Copies the app's R.id values into constants of the same names, so screen code can refer to them
 * through this class instead of the app's R class. Each field holds the same int as its R entry,
 * so if a view or menu item is renamed or removed in the resources, the name here must change too
 * or this class stops compiling.
 */
package app.res;

import com.km.waterfallframes.R;

/** View and menu-item ids of the gallery library's screens. */
public final class IdRes {
	public static final int action_done = R.id.action_done;
	public static final int gridStickersCategory = R.id.gridStickersCategory;
	public static final int imageView1 = R.id.imageView1;
	public static final int textviewStickername = R.id.textviewStickername;
	public static final int toggleButton1 = R.id.toggleButton1;
	/**
	 * Holds the same int as ResIds.toolbar, because both copy R.id.toolbar, so either class can be
	 * used to find that view.
	 */
	public static final int toolbar = R.id.toolbar;
	public static final int albumName = R.id.albumName;
	public static final int gridGallery = R.id.gridGallery;
	public static final int gridview_web_images = R.id.gridview_web_images;
	public static final int hListView1 = R.id.hListView1;
	public static final int image = R.id.image;
	public static final int imageDone1 = R.id.imageDone1;
	public static final int imageview_web_image = R.id.imageview_web_image;
	public static final int layoutGalleryPhoto = R.id.layoutGalleryPhoto;
	public static final int linearBottom = R.id.linearBottom;
	public static final int listViewImage = R.id.listViewImage;
	public static final int scollBottom = R.id.scollBottom;
	public static final int text = R.id.text;
	public static final int textViewActivityStickerInfoSticker = R.id.textViewActivityStickerInfoSticker;
	public static final int textview_msg = R.id.textview_msg;
	public static final int textview_no_gallery_image = R.id.textview_no_gallery_image;
	public static final int textview_photo_counter = R.id.textview_photo_counter;
}
