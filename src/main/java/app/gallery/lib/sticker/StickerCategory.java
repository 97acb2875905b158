/*
 * Immutable record of one index entry as parsed by StickerDataLoader.
 */
package app.gallery.lib.sticker;

/** One sticker category of the index: its folder URL ends in "/", so folder + jsonName is its list. */
public class StickerCategory {
	/**
	 * jsonName holds the entry's json key and imageName its thumbnail key, both as read from the
	 * index.
	 */
	private final String name, folder, jsonName, imageName;

	public StickerCategory(String name, String folder, String jsonName, String imageName) {
		this.name = name;
		this.folder = folder;
		this.jsonName = jsonName;
		this.imageName = imageName;
	}

	public String getName() {
		return name;
	}

	public String getFolder() {
		return folder;
	}

	public String getJsonName() {
		return jsonName;
	}

	public String getImageName() {
		return imageName;
	}
}
