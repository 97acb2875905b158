package app.gallery.listener;

/**
 * Callback for when the user picks an image. It receives the image url and its title.
 */
public interface OnSelectionListener {
	/**
	 * Called with the selected image's url and its title.
	 * 
	 * @param imgUrl
	 * @param title
	 */
	void onSelected(String imgUrl, String title);

}
