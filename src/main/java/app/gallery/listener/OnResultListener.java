package app.gallery.listener;

/**
 * Callback that delivers the outcome of an operation as a single string.
 */
public interface OnResultListener {
	// on selection results is provided
	void onResult(String result);
}
