/*
 * Callback that hands a single AlbumItem to the registered listener.
 */
package app.callback;

import app.model.AlbumItem;

public interface ResultCallback {
	void deliverPhoto(AlbumItem item);
}
