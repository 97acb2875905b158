/*
 * Callback that hands the listener a path together with a category string.
 */
package app.callback;

public interface PairCallback {
	void deliverPair(String path, String category);
}
