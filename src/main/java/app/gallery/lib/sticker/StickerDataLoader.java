/*
 * Each load call runs one AsyncTask that fetches the URL through NetworkUtils and parses the JSON
 * in the background. It then calls exactly one Listener method on the UI thread. The category
 * argument chooses both the parser and the callback: Index gives categories, and any other value
 * gives stickers.
 */
package app.gallery.lib.sticker;

import android.content.Context;
import android.os.AsyncTask;

import app.core.gallery.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches a sticker list in the background and reports on the UI thread. Category "Index" reads
 * {"categories":[{name, folder, json, thumbnail}]}; any other reads {"stickers":[file, ...]}, whose
 * files lie beside the list.
 */
public class StickerDataLoader {

	public interface Listener {
		void onCategoriesLoaded(ArrayList<StickerCategory> categories);

		void onStickersLoaded(String category, ArrayList<Sticker> stickers);

		void onFailed();

		void onCancelled();
	}

	public void load(Context context, final Listener listener, final String category, final String url) {
		new AsyncTask<Void, Void, ArrayList<?>>() {
			@Override
			protected ArrayList<?> doInBackground(Void... params) {
				try {
					// A null body from fetch makes the JSON parse throw, so offline and non-200
					// answers end in the catch just like bad JSON.
					JSONObject json = new JSONObject(NetworkUtils.fetch(url));
					if ("Index".equals(category)) {
						JSONArray list = json.getJSONArray("categories");
						ArrayList<StickerCategory> categories = new ArrayList<StickerCategory>();
						for (int i = 0; i < list.length(); i++) {
							JSONObject item = list.getJSONObject(i);
							// getString throws on any missing key, so one incomplete entry fails
							// the whole index.
							categories.add(new StickerCategory(item.getString("name"), item.getString("folder"),
									item.getString("json"), item.getString("thumbnail")));
						}
						return categories;
					}
					JSONArray list = json.getJSONArray("stickers");
					// Keeps the list URL up to its last slash, so host/stickers/cats.json gives
					// the folder host/stickers/, and each file name is appended to it.
					String folder = url.substring(0, url.lastIndexOf('/') + 1);
					ArrayList<Sticker> stickers = new ArrayList<Sticker>();
					for (int i = 0; i < list.length(); i++) {
						stickers.add(new Sticker(folder + list.getString(i)));
					}
					return stickers;
				} catch (Exception e) {
					// No body (offline, error status) or not the expected JSON.
					return null;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(ArrayList<?> result) {
				if (result == null) {
					listener.onFailed();
				} else if ("Index".equals(category)) {
					// The cast holds because doInBackground chose the list type by the same Index
					// test.
					listener.onCategoriesLoaded((ArrayList<StickerCategory>) result);
				} else {
					listener.onStickersLoaded(category, (ArrayList<Sticker>) result);
				}
			}

			@Override
			protected void onCancelled() {
				listener.onCancelled();
			}
		}.execute();
	}
}
