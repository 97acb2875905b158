/*
 * Callback reporting a save: the source path, the output path, and whether it failed.
 */
package app.callback;

public interface SaveCallback {
	void deliverSave(String originalPath, String savePath, boolean isFail);
}
