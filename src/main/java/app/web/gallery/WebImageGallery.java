/*
 * Shows a grid of remote background thumbnails for a chosen category and turns a tapped entry into
 * a saved PNG file whose path goes to the result listener. The constructor finds the grid and
 * message views in the given layout, sets up image loader options and immediately loads the
 * "forest" category. Loading runs on an AsyncTask that fetches and parses a JSON list. On the UI
 * thread it then builds an adapter, which also sets the shared base URL that prefixes both
 * thumbnail and full-image paths. A tap downloads the full image behind a progress dialog and
 * writes it to external storage.
 */
package app.web.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.gallerylib.AnimRes;
import com.km.waterfallframes.R;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;
import app.core.gallery.util.NetworkUtils;
import app.gallery.PhotoSection;
import app.gallery.listener.OnResultListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebImageGallery {

    public Context context;
    public RelativeLayout rootLayout;
    public GridView gridView;
    public TextView messageView;
    public OnResultListener listener;
    public ProgressDialog progressDialog;
    /**
     * Entries currently shown; replaced on each successful load so that positions from a grid
     * click index the same list the adapter uses.
     */
    public ArrayList<WebImage> images = new ArrayList<>();
    public ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;
    /**
     * category is read by the background task; baseUrl comes from the JSON "base" field through
     * the adapter constructor and prefixes every relative thumbnail and image path.
     */
    public String category, baseUrl;

    public WebImageGallery(Context context, RelativeLayout rootLayout, OnResultListener listener){
        this.context = context;
        this.listener = listener;
        this.rootLayout = rootLayout;
        // The dialog cannot be cancelled by the user, so it closes only through the dismiss calls
        // in the download listener.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(StringIds.loading_image));
        progressDialog.setCancelable(false);
        // Thumbnails that fail or have an empty URI show the loader drawable, and loaded images
        // are cached in memory and on disk.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageOnFail(DrawableRes.gallery_lib_loader);
        options.showImageForEmptyUri(DrawableRes.gallery_lib_loader);
        options.cacheInMemory(true);
        options.cacheOnDisk(true);
        displayOptions = options.build();
        imageLoader = ImageLoader.getInstance();
        gridView = rootLayout.findViewById(IdRes.gridview_web_images);
        messageView = rootLayout.findViewById(IdRes.textview_msg);
        // A tap needs a network first; the full URL is baseUrl plus the entry's image path, e.g.
        // base "b/" and image "a.jpg" give "b/a.jpg".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                if(isNetworkAvailable()) {
                    String url = baseUrl + images.get(position).imageUrl;
                    downloadImage(url);
                } else {
                    Toast.makeText(WebImageGallery.this.context,
                            WebImageGallery.this.context.getString(StringIds.lable_check_internet),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Starts the first load as soon as the gallery is built, so the forest set appears without
        // any further call.
        loadCategory("forest");
    }

    /**
     * Runs on the background thread: fetches JSON text via NetworkUtils, then reads "base" as the
     * title and each element of "images" as an image and thumbnail pair. It returns null when
     * nothing was fetched. If parsing throws, the partly filled section (title or items still
     * null) is returned, and onPostExecute treats that as a failed load.
     */
    public final PhotoSection fetchImageSet(String reqUrl){
        ArrayList<WebImage> imageArrayList = new ArrayList<>();
        String jsonStatic = NetworkUtils.fetch(NetworkUtils.serviceUrl(reqUrl));
        PhotoSection set = null;
        if (jsonStatic != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStatic);
                set = new PhotoSection();
                set.title = jsonObj.getString("base");
                JSONArray images = jsonObj.getJSONArray("images");
                for (int i = 0; i < images.length(); i++) {
                    JSONObject onePic = images.getJSONObject(i);
                    String link = onePic.getString("image");
                    String thumbnail = onePic.getString("thumbnail");
                    WebImage webImage = new WebImage();
                    webImage.imageUrl = link;
                    webImage.thumbnailUrl = thumbnail;
                    imageArrayList.add(webImage);
                }
                // Assigned only after every element parsed, so one bad element leaves items null
                // rather than a partial list.
                set.items = imageArrayList;
            } catch (JSONException e) {e.printStackTrace();}
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return set;
    }

    /**
     * True only when an active network exists and reports itself connected; a null active network
     * counts as offline.
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Loads the full image through the shared ImageLoader; the callbacks show the dialog on start
     * and dismiss it on completion, failure or cancel.
     */
    public void downloadImage(String imageSrc){
        imageLoader.loadImage(imageSrc, new ImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(loadedImage != null){
                    // Save the downloaded image to external storage and pass its path on
                    String path =
                            Environment.getExternalStorageDirectory().toString() + "/fbsource.png";
                    // The file name is fixed, so each download replaces the previous file; mkdirs
                    // makes sure the parent directory exists before writing.
                    File file = new File(path);
                    file.getParentFile().mkdirs();
                    try (FileOutputStream os = new FileOutputStream(file)) {
                        // A false return from compress becomes an IOException so it shares the
                        // failure path that clears path; PNG is lossless, so the quality value 90
                        // has no effect.
                        if (!loadedImage.compress(Bitmap.CompressFormat.PNG, 90, os)) throw new IOException(path);
                    } catch (IOException e) {e.printStackTrace(); path = null;}
                    // Only a fully written file is passed on; a failed write is reported instead.
                    if (path != null) listener.onResult(path);
                    else Toast.makeText(context, context.getString(R.string.msg_save_failed), Toast.LENGTH_LONG).show();
                } else {
                    // A completed load with a null bitmap is reported as an unsupported format and
                    // nothing is saved.
                    Toast.makeText(context,
                            context.getString(StringIds.text_photo_format_not_supported),
                            Toast.LENGTH_LONG)
                            .show();
                }
                // Reached on both branches, after the result call or the toast.
                progressDialog.dismiss();
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressDialog.show();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure only closes the dialog; no message is shown.
                progressDialog.dismiss();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The category is stored before the task starts because doInBackground reads this field rather
     * than a task argument; each call starts a new task.
     */
    public void loadCategory(String category){
        this.category = category;
        new ListLoadTask().execute();
    }

    public class ListLoadTask extends AsyncTask<Void, Void, PhotoSection> {

        @Override
        public void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        public PhotoSection doInBackground(Void... voids) {
            PhotoSection photoSection = null;
            // Without a network the task returns null.
            if(NetworkUtils.isOnline(context)) {
                try {
                    // Names match case-insensitively among four fixed categories; any other name
                    // leaves the result null, and so does a null category, whose exception is
                    // caught below.
                    if (category.equalsIgnoreCase("forest")) {
                        photoSection = fetchImageSet(
                                "https://cdn3.gallery.example/backgrounds/topbackgrounds/forests.json");
                    } else if (category.equalsIgnoreCase("nature")) {
                        photoSection = fetchImageSet(
                                "https://cdn3.gallery.example/backgrounds/topbackgrounds/nature.json");
                    } else if (category.equalsIgnoreCase("taj")) {
                        photoSection = fetchImageSet(
                                        "https://cdn3.gallery.example/backgrounds/topbackgrounds/tajmahal.json");
                    } else if (category.equalsIgnoreCase("waterfall")) {
                        photoSection = fetchImageSet(
                                        "https://cdn3.gallery.example/backgrounds/topbackgrounds/waterfall.json");
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
            return photoSection;
        }

        @Override
        public void onPostExecute(PhotoSection set){
            // A section counts as loaded only with a title and at least one entry; anything else
            // shows the message view instead of the grid.
            if(set != null && set.title != null && set.items != null && set.items.size() > 0){
                String base = set.title;
                // Swapping the shared list here keeps click positions aligned with the adapter,
                // which receives the same list.
                images = set.items;
                // Building the adapter also sets baseUrl, so thumbnails and later clicks use this
                // section's base.
                ImageAdapter adapter = new ImageAdapter(context, base, images);
                gridView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                gridView.setAdapter(adapter);
            } else {
                // With a network present, the failure is shown as still fetching; without one, the
                // user is asked to check the connection.
                if(isNetworkAvailable()){
                    messageView.setText(context.getString(StringIds.lable_fetching_image));
                } else {
                    messageView.setText(context.getString(StringIds.lable_check_internet));
                }
                messageView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
            super.onPostExecute(set);
        }
    }

    /**
     * Feeds the grid from the current entries; its constructor also writes the outer baseUrl.
     */
    public class ImageAdapter extends BaseAdapter{
        public ArrayList<WebImage> webImages;
        public LayoutInflater inflater;
        public Context context;

        public ImageAdapter(Context context, String base, ArrayList<WebImage> webImageArrayList){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.webImages = webImageArrayList;
            // Every thumbnail and click URL built after this point uses this base.
            baseUrl = base;
        }

        @Override
        public WebImage getItem(int position) {
            return webImages.get(position);
        }

        @Override
        public int getCount() {
            return webImages.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because entries carry no key of their own.
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            // Recycled cells are reused; only a missing view is inflated.
            if (view == null) {
                view = inflater.inflate(
                        LayoutRes.gallery_lib_item_web_image,
                        null);
            }

            final ImageView imageView = view.findViewById(IdRes.imageview_web_image);
            // Each call binds the cell's ImageView to this position's thumbnail, so a recycled
            // cell switches to its new image.
            imageLoader.displayImage(
                    baseUrl + webImages.get(position).thumbnailUrl,
                    imageView,
                    displayOptions,
                    new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Fades the thumbnail in once it has loaded.
                            Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(),
                                    AnimRes.fade_in);
                            imageView.setAnimation(fadeIn);
                            fadeIn.start();
                        }
                    });
            return view;
        }
    }
}
