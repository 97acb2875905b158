/*
 * Immutable holder for one sticker image's address, built by StickerDataLoader.
 */
package app.gallery.lib.sticker;

/** One sticker: the absolute URL of its image. */
public class Sticker {
	private final String path;

	public Sticker(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
