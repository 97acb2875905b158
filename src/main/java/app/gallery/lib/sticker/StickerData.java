/*
 * Static state shared across the sticker screens; nothing here fills or clears it.
 */
package app.gallery.lib.sticker;

import java.util.ArrayList;
import java.util.HashMap;

/** What the sticker screens keep for the life of the process: the index and each category's stickers. */
public class StickerData {
	/**
	 * Null until the loaded index is stored here.
	 */
	public static ArrayList<StickerCategory> categories;
	public static ArrayList<HashMap<String, ArrayList<Sticker>>> cachedStickers = new ArrayList<HashMap<String, ArrayList<Sticker>>>();
}
