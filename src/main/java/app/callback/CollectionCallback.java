/*
 * Callback that hands a single CategoryItem to the registered listener.
 */
package app.callback;

import app.core.gallery.model.CategoryItem;

public interface CollectionCallback {
	void deliverCollection(CategoryItem category);
}
