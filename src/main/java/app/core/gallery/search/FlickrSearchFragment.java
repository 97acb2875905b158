/*
 * Searches an online photo service and lets the user pick a result. search starts a SearchTask,
 * which fetches JSON from Flickr, or from Unsplash when the search type matches
 * ImageSource.unsplash. It turns each entry into a CategoryItem and replaces the shared photos
 * list shown in a three-column grid. A tap on a grid item reaches deliverCollection, which starts
 * a DownloadTask. That task finds the full-size image URL, saves the image in the recent picks
 * folder, and passes the file path and the owner's page link to the PairCallback. Both tasks show
 * a progress dialog while they run.
 */
package app.core.gallery.search;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.waterfallframes.R;

import app.callback.CollectionCallback;
import app.callback.PairCallback;
import app.core.gallery.model.CategoryItem;
import app.core.gallery.util.NetworkUtils;
import app.core.media.browse.source.online.ImageSource;
import app.util.StoragePaths;
import app.gallery.adapter.PhotoAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Online photo search (Flickr, or Unsplash for search type "unsplash"): a grid of results; a tap
 * downloads the photo and delivers its file path and licence page to the PairCallback.
 */
public class FlickrSearchFragment extends Fragment implements CollectionCallback {

    /**
     * %s takes the URL-encoded query, and each %% stays a single percent sign after String.format.
     */
    private static final String FLICKR_SEARCH_URL = "https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY"
            + "&text=%s&safe_search=1&format=json&nojsoncallback=1&license=4%%2C5%%2C8";
    /**
     * %s takes the URL-encoded query; one call returns up to 30 results.
     */
    private static final String UNSPLASH_SEARCH_URL = "https://api.unsplash.com/search/photos?query=%s&per_page=30&client_id=YOUR_UNSPLASH_ACCESS_KEY";
    /**
     * %s takes the encoded photo id; the answer is JSON whose url field is the image to fetch.
     */
    private static final String UNSPLASH_DOWNLOAD_URL = "https://api.unsplash.com/photos/%s/download?client_id=YOUR_UNSPLASH_ACCESS_KEY&safesearch=true";

    /**
     * Set only by newInstance; receives the saved path and the owner link.
     */
    private PairCallback callback;
    private String searchType;
    /**
     * A query asked for before onCreateView, run once the grid exists.
     */
    private String pendingQuery;
    private TextView messageView;
    private RecyclerView photoGrid;
    /**
     * Shared with the adapter, so clearing and refilling it and then calling notifyDataSetChanged
     * updates the grid.
     */
    private final ArrayList<CategoryItem> photos = new ArrayList<>();
    private ProgressDialog progressDialog;

    public static FlickrSearchFragment newInstance(PairCallback callback) {
        FlickrSearchFragment fragment = new FlickrSearchFragment();
        fragment.callback = callback;
        return fragment;
    }

    public void setSearchType(String type) {
        searchType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flickr_search, container, false);
        messageView = view.findViewById(R.id.txt_search_msg);
        photoGrid = view.findViewById(R.id.recycler_view_photos);
        photoGrid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        PhotoAdapter adapter = new PhotoAdapter(getContext(), Glide.with(this), photos);
        // The adapter reports taps to this fragment through deliverCollection.
        adapter.setListener(this);
        photoGrid.setAdapter(adapter);
        // Runs a search that was asked for before the view existed.
        if (pendingQuery != null) {
            search(pendingQuery);
        }
        return view;
    }

    /** Searches the text; an empty text only asks for one. Called before the view exists, it runs once the view is made. */
    public void search(String query) {
        // A blank query only shows a toast; requireContext needs the fragment to be attached.
        if (query == null || query.trim().isEmpty()) {
            Toast.makeText(requireContext(), R.string.msg_enter_some_text_for_search, Toast.LENGTH_SHORT).show();
            return;
        }
        // photoGrid is set in onCreateView, so null means the view doesn't exist yet; a later call
        // replaces the stored query.
        if (photoGrid == null) {
            pendingQuery = query;
            return;
        }
        pendingQuery = null;
        // Leading and trailing spaces are removed before the query is encoded.
        new SearchTask(query.trim()).execute();
    }

    private boolean isUnsplash() {
        // A null search type, or any other value, means Flickr.
        return ImageSource.unsplash.toString().equals(searchType);
    }

    @Override
    public void deliverCollection(CategoryItem photo) {
        // Each tap starts its own download; the photo's thumb URL or id locates the image.
        new DownloadTask(photo).execute();
    }

    private void showProgress(int messageId) {
        // Keeps only the newest dialog, which is the one hideProgress dismisses.
        progressDialog = ProgressDialog.show(requireContext(), "", getString(messageId));
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private class SearchTask extends AsyncTask<Void, Void, ArrayList<CategoryItem>> {
        private final String query;

        SearchTask(String query) {
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            showProgress(R.string.msg_searching_flickr);
        }

        @Override
        protected ArrayList<CategoryItem> doInBackground(Void... voids) {
            ArrayList<CategoryItem> result = new ArrayList<>();
            try {
                // Encoded so spaces and symbols in the query are safe inside the URL.
                String text = URLEncoder.encode(query, "UTF-8");
                if (isUnsplash()) {
                    // Unsplash answers with a results array, and each item gives id, urls.thumb,
                    // user.username and user.links.html.
                    JSONArray items = new JSONObject(NetworkUtils.fetch(NetworkUtils.serviceUrl(String.format(UNSPLASH_SEARCH_URL, text)))).getJSONArray("results");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        CategoryItem photo = new CategoryItem();
                        photo.setId(item.getString("id"));
                        photo.setThumb(item.getJSONObject("urls").getString("thumb"));
                        photo.setUsername(item.getJSONObject("user").getString("username"));
                        photo.setLink(item.getJSONObject("user").getJSONObject("links").getString("html"));
                        result.add(photo);
                    }
                } else {
                    JSONArray items = new JSONObject(NetworkUtils.fetch(NetworkUtils.serviceUrl(String.format(FLICKR_SEARCH_URL, text))))
                            .getJSONObject("photos").getJSONArray("photo");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        CategoryItem photo = new CategoryItem();
                        photo.setId(item.getString("id"));
                        // Flickr gives no thumb URL, so it is built from farm, server, id and
                        // secret with the _q suffix, which DownloadTask later swaps.
                        photo.setThumb(NetworkUtils.serviceUrl("https://farm" + item.getString("farm") + ".staticflickr.com/"
                                + item.getString("server") + "/" + item.getString("id") + "_" + item.getString("secret") + "_q.jpg"));
                        photo.setUsername(item.getString("owner"));
                        // The photo's page, built from owner and id.
                        photo.setLink("https://www.flickr.com/photos/" + item.getString("owner") + "/" + item.getString("id") + "/");
                        result.add(photo);
                    }
                }
                // An empty list means the search worked but found nothing, while null marks a
                // failure.
                return result;
            } catch (Exception e) {
                // no answer or a malformed one
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<CategoryItem> result) {
            // Runs before the isAdded check, so the dialog closes even when the fragment has gone.
            hideProgress();
            if (!isAdded()) {
                return;
            }
            // Old results are cleared even when the search failed.
            photos.clear();
            if (result != null) {
                photos.addAll(result);
            }
            photoGrid.getAdapter().notifyDataSetChanged();
            // The message is chosen either way but shown only when the list is empty: null gives
            // the connection message, an empty list the no-result one.
            if (result == null) {
                messageView.setText(R.string.__gallery_msg_check_internet_connection);
            } else {
                messageView.setText(R.string.no_result_found);
            }
            messageView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class DownloadTask extends AsyncTask<Void, Void, File> {
        private final CategoryItem photo;
        /**
         * Built in the constructor on the main thread, so the fragment must be attached when a tap
         * starts the task.
         */
        private final File folder = new File(StoragePaths.create(requireContext()).recentPicksDir);

        DownloadTask(CategoryItem photo) {
            this.photo = photo;
        }

        @Override
        protected void onPreExecute() {
            showProgress(R.string.msg_download_flickr_photo);
        }

        @Override
        protected File doInBackground(Void... voids) {
            // Named by the current time in milliseconds, so successive downloads get different
            // names.
            File file = new File(folder, System.currentTimeMillis() + ".jpg");
            try {
                String imageUrl;
                if (isUnsplash()) {
                    // Unsplash needs a call to its download endpoint to get the image URL.
                    String answer = NetworkUtils.fetch(NetworkUtils.serviceUrl(String.format(UNSPLASH_DOWNLOAD_URL, URLEncoder.encode(photo.getId(), "UTF-8"))));
                    imageUrl = new JSONObject(answer).getString("url");
                } else {
                    // Flickr's sizes differ only in the suffix: _q is the square thumb, _c the 800px photo.
                    imageUrl = photo.getImageUrl().replace("_q.jpg", "_c.jpg");
                }
                // Creates the folder if needed; an existing folder is left as it is.
                folder.mkdirs();
                // try-with-resources closes both streams even when reading or writing fails.
                try (InputStream in = new URL(imageUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return file;
            } catch (Exception e) {
                // Removes a partly written file, then reports the failure as null.
                file.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            hideProgress();
            if (file != null) {
                // Hands over the saved file's path and the owner's page link.
                callback.deliverPair(file.getAbsolutePath(), photo.getLink());
            } else if (isAdded()) {
                // The failure toast needs an attached fragment; otherwise nothing is shown.
                Toast.makeText(requireContext(), R.string.__gallery_msg_check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
