/*
 * Callback that hands a single path string to the registered listener.
 */
package app.callback;

public interface PathCallback {
	void deliverPath(String path);
}
