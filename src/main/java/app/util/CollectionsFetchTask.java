/*
 * Loads the list of collections in the background and delivers it to a CollectionsListener on the
 * main thread. doInBackground fetches the JSON from the server only when more than 48 hours have
 * passed since the date kept by PrefsHelper; otherwise it reads the list cached by
 * CollectionStore. A freshly parsed list is saved and dated for the next run, and parseCollections
 * turns the JSON array into CategoryItems.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;

import app.core.gallery.model.CategoryItem;
import app.core.gallery.util.NetworkUtils;
import app.image.PrefsHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionsFetchTask extends AsyncTask<String, Void, ArrayList<CategoryItem>> {

	public ArrayList<CategoryItem> collections;
	public CollectionsListener listener;
	public Context context;

	public CollectionsFetchTask(Context context, CollectionsListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public ArrayList<CategoryItem> doInBackground(String... urls) {
		// Starts as an empty list, so a network or JSON error before parsing returns an empty list
		// rather than null, and no date is stored.
		collections = new ArrayList<CategoryItem>();
		try {

			long lastCollectionsDate = PrefsHelper.getLastCollectionsDate(context);
			long currentTime = System.currentTimeMillis();
			// The threshold is 48 * 60 * 60 * 1000 = 172,800,000 ms; for example a list saved 30
			// hours ago gives a diff of 108,000,000 and is read from the cache.
			long diff = (currentTime - lastCollectionsDate);

			/** Mininum diff is 2 days to fetch new updated collections from server. */
			if (diff > (48 * 60 * 60 * 1000)) {
				String resource = NetworkUtils.serviceUrl("https://api.unsplash.com/users/sample_creator/collections?client_id=YOUR_UNSPLASH_ACCESS_KEY");
				URL url = new URL(resource);
				URLConnection connection = url.openConnection();
				StringBuilder builder = new StringBuilder();
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
					String line = null;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				}
				JSONArray array = new JSONArray(builder.toString());
				try {
					// parseCollections returns null on any malformed entry, so collections can be
					// null.
					collections = parseCollections(array);
				} catch (Exception e) {

				}
				// Only a parsed list is stored and dated; after a failed parse the next open asks
				// the server again.
				if (collections != null) {
					PrefsHelper.setLastCollectionsDate(context, System.currentTimeMillis());
					CollectionStore
							.save(context, collections, CollectionStore.FILE_NAME);
				}
			}
			else {
				// Yields null if the cache file is missing or unreadable, and the listener then
				// receives null.
				collections = CollectionStore
						.load(context, CollectionStore.FILE_NAME);
			}
		} catch (Exception e) {
		}

		return collections;

	}

	/**
	 * Any entry lacking title, id or cover_photo.urls.thumb throws JSONException, which drops the
	 * whole list rather than skipping that entry.
	 */
	public ArrayList<CategoryItem> parseCollections(JSONArray array) {
		ArrayList<CategoryItem> collections = new ArrayList<CategoryItem>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				CategoryItem category = new CategoryItem();
				category.setTitle(jsonObject.getString("title"));
				category.setId(jsonObject.getString("id"));
				category.setThumbUrl(jsonObject
						.getJSONObject("cover_photo")
						.getJSONObject("urls")
						.getString("thumb"));
				collections.add(category);
			}
		} catch (JSONException e) {
			return null;
		}
		return collections;
	}

	@Override
	public void onPostExecute(ArrayList<CategoryItem> result) {
		listener.onCollectionsLoaded(result);
	}

	public interface CollectionsListener {

		void onCollectionsLoaded(ArrayList<CategoryItem> collections);
	}

}
