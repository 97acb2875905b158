/*
 * Fetches the photos of one Unsplash collection, lists them in a horizontal strip, downloads the
 * selected photo to local storage and shows it, either in a plain ImageView or as the bitmap of a
 * StickerView with an overlay built from a second image. onCreate starts LoadCollectionTask, whose
 * result goes through parseImages into showCategoryImages, which loads the first photo via
 * loadPhoto. Each loadPhoto task resolves a download URL, saves a JPEG under
 * backgroundDir/mOwnerName and hands the file path to loadImageIntoView. When a sticker path is
 * present, that step also calls setStickerBackground. mSelectedPosition and mImages are shared by
 * the strip, the arrow buttons and the download tasks, and the save menu returns the last
 * displayed path to the caller.
 */
package com.km.waterfallframes.gallerywithflicker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.km.waterfallframes.R;
import com.km.waterfallframes.view.StickerView;

import app.imaging.ProcessDialog;
import app.gallery.adapter.DownloadCategoryAdapter;
import app.core.gallery.model.CategoryItem;
import app.util.ActivityUtils;
import app.core.gallery.util.NetworkUtils;
import app.util.StoragePaths;
import app.image.ImageEntityHolder;
import app.view.shape.ImageEntity;
import app.common.view.shape.MultiTouchHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryImageViewerScreen extends AppCompatActivity {
    public Toolbar toolbar;
    public ImageView imageViewer;
    public ProcessDialog progressDialog;
    public Bitmap stickerBg;
    public StickerView sticker;
    public String pathSticker;
    public CategoryItem unsplashImage;
    public String mOwnerName;
    public String imagePath;
    public ArrayList<CategoryItem> mImages;
    public RecyclerView recyclerView;
    public DownloadCategoryAdapter mDownloadCategoryAdapter;
    public RequestManager mImageRequests;
    public TextView mOwnerText;
    public static final String TAG = CategoryImageViewerScreen.class.getSimpleName();
    public int mSelectedPosition = 0;

    /**
     * Background task that requests the collection's photo list and keeps the raw JSON array in
     * photos, which stays null on any failure.
     */
    public class LoadCollectionTask extends AsyncTask<Void, Void, Void> {
        public JSONArray photos;
        public String collectionId;

        public LoadCollectionTask(String collectionId) {
            this.collectionId = collectionId;
        }

        @Override
        public void onPreExecute() {
            // The dialog is stored in the activity field that the loadPhoto tasks also assign and
            // dismiss.
            progressDialog = new ProcessDialog(CategoryImageViewerScreen.this);
            progressDialog.setMessage(CategoryImageViewerScreen.this.getString(R.string.txt_please_wait));
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                String url = NetworkUtils.serviceUrl("https://api.unsplash.com/collections/" + this.collectionId + "/photos?client_id=" + "YOUR_UNSPLASH_ACCESS_KEY");
                String response = NetworkUtils.fetch(url);
                if (response != null) {
                    // The response must be a top-level JSON array; any other shape throws and is
                    // swallowed below, so photos remains null.
                    this.photos = new JSONArray(response);
                }
            } catch (Exception e) {
                // a failed request leaves photos empty; onPostExecute then closes the screen
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismissDialog();
            }
            if (this.photos != null) {
                try {
                    // parseImages returns null when any entry is malformed. That, or an empty
                    // list, makes showCategoryImages throw. The catch below then closes the
                    // screen, as a failed request does.
                    ArrayList<CategoryItem> images = parseImages(this.photos);
                    showCategoryImages(images);
                } catch (Exception e) {
                    // invalid or empty photo list
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * mImages is assigned before the adapter and the click listener are set up, because both index
     * into it; the first photo loads at once while mSelectedPosition is still 0.
     */
    public final void showCategoryImages(ArrayList<CategoryItem> images) {
        this.mImages = images;
        mDownloadCategoryAdapter = new DownloadCategoryAdapter(this, mImages, mImageRequests);
        recyclerView.setAdapter(mDownloadCategoryAdapter);
        loadPhoto(mImages.get(0));
        mDownloadCategoryAdapter.setListener(new DownloadCategoryAdapter.OnDownloadCategoryClickListener() {
            @Override
            public void onCategoryClick(int position, CategoryItem bean) {
                // Storing the tapped position keeps the arrow buttons and the staleness check in
                // loadPhoto in step with the strip.
                mSelectedPosition = position;
                loadPhoto(mImages.get(position));
            }
        });
    }

    /**
     * imagePath is recorded before the alive check, so the save action can return a path even when
     * the view load is skipped.
     */
    public final void loadImageIntoView(String path) {
        imagePath = path;
        if (ActivityUtils.isActivityAlive(this)) {
            // With a sticker path the photo becomes the StickerView's bitmap and the overlay is
            // then added on top; otherwise it goes straight into the plain ImageView.
            if (pathSticker != null) {
                mImageRequests.asBitmap()
                        .load("file:///" + path)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                sticker.setBitmap(resource);
                                sticker.invalidate();
                                CategoryImageViewerScreen.this.setStickerBackground();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
            } else {
                // The memory cache is bypassed and the disk cache is kept, so a re-selected photo
                // is read again without going through Glide's memory cache.
                mImageRequests.load("file:///" + path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.dexati_default_loader).into(imageViewer);
            }
        }
    }

    public final void setupStickerListener() {
        sticker.setOnLongClickListener(new StickerView.StickerTouchListener() {
            @Override
            public void onStickerReleased(Object stickerObject, MultiTouchHandler.TouchPoint touchPoint) {

            }

            @Override
            public void onStickerLongPress(Object stickerObject, MultiTouchHandler.TouchPoint touchPoint) {

            }
        });
    }

    /**
     * Builds the overlay once. A non-null stickerBg marks it as done, so later photo loads that
     * call this again leave the existing overlay in place.
     */
    public final void setStickerBackground() {
        if (pathSticker == null || stickerBg != null || !ActivityUtils.isActivityAlive(CategoryImageViewerScreen.this)) {
            return;
        }
        mImageRequests.asBitmap()
                .load("file:///" + pathSticker)
                .skipMemoryCache(true)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        stickerBg = resource;
                        if (stickerBg != null) {
                            Rect backgroundDest = sticker.getBackgroundDest();
                            if (backgroundDest != null) {
                                Bitmap scaledOverlay;
                                // The overlay may use at most half the background width and three
                                // quarters of its height.
                                int finalWidth = (int) (backgroundDest.width() * 0.5);
                                int finalHeight = (int) (backgroundDest.height() * .75);
                                // Comparing cross-products picks the limiting side without
                                // floating-point division.
                                if (finalWidth * stickerBg.getHeight() < finalHeight * stickerBg.getWidth()) {
                                    // Width-limited branch, for an overlay wider than the limits'
                                    // aspect, keeping aspect ratio. With limits 500x600, a
                                    // 400x300 overlay becomes 500x375.
                                    scaledOverlay = Bitmap.createScaledBitmap(stickerBg, finalWidth, stickerBg.getHeight() * finalWidth / stickerBg.getWidth(), true);
                                } else {
                                    // Height-limited branch: with limits 500x600, a 300x400
                                    // overlay fails the test (200000 < 180000 is false) and
                                    // becomes 450x600.
                                    scaledOverlay = Bitmap.createScaledBitmap(stickerBg, stickerBg.getWidth() * finalHeight / stickerBg.getHeight(), finalHeight, true);
                                }

                                // Centres the overlay horizontally in the sticker view and rests
                                // its bottom edge on the background's bottom; integer division can
                                // shift it by a pixel.
                                RectF objectRect = new RectF(sticker.getWidth() / 2 - scaledOverlay.getWidth() / 2, backgroundDest.bottom - scaledOverlay.getHeight(),
                                        sticker.getWidth() / 2 + scaledOverlay.getWidth() / 2, backgroundDest.bottom);
                                final ImageEntity overlay = new ImageEntity(scaledOverlay, getResources());
                                // Earlier stickers and text are cleared first, so only this one
                                // overlay remains.
                                sticker.clearStickersAndText();
                                sticker.addOverlay(overlay);
                                sticker.updateLastFrame(CategoryImageViewerScreen.this, objectRect, true);
                                sticker.invalidate();
                                // Publishes the overlay entity through the shared singleton holder
                                // for use outside this screen.
                                ImageEntityHolder.getInstance().setEntity(overlay);
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Sets up the toolbar, Glide request manager, intent extras and views before any task can use
     * them. Without the "data" item or a network connection nothing is loaded, and the screen
     * stays open and empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_image_viewer);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.txt_select_frames));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (ActivityUtils.isActivityAlive(CategoryImageViewerScreen.this)) {
            mImageRequests = Glide.with(this);
        }
        pathSticker = getIntent().getStringExtra("trimmedPath");
        getIntent().getBooleanExtra("WALLPAPER_INTNET", false);
        sticker = findViewById(R.id.img_sticker);
        imageViewer = findViewById(R.id.image_viewer);

        mOwnerText = findViewById(R.id.tv_image_owner);
        sticker.setRecycleBitmapOnDetach(false);
        recyclerView = findViewById(R.id.recycler_view_categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        Intent intent = getIntent();
        unsplashImage = (CategoryItem) intent.getSerializableExtra("data");
        if (unsplashImage != null && NetworkUtils.isOnline(CategoryImageViewerScreen.this)) {
            new LoadCollectionTask(unsplashImage.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // mOwnerName is set after the task starts, yet before loadPhoto reads it, because
            // loadPhoto is reached only from onPostExecute on the main thread.
            mOwnerName = unsplashImage.getName();
        }
        setupStickerListener();
        if (e.c.a.a.h(getApplication()))
            e.c.a.a.j(this);
    }

    /**
     * Each entry must have id, urls.thumb, user.username and user.links.html. One missing key
     * makes the whole result null rather than a partial list, while an empty array gives an empty
     * list.
     */
    public ArrayList<CategoryItem> parseImages(JSONArray jsonArray) {
        ArrayList<CategoryItem> retValue = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                CategoryItem image = new CategoryItem();
                image.setId(jsonObj.getString("id"));
                image.setThumb(jsonObj.getJSONObject("urls").getString("thumb"));
                JSONObject user = jsonObj.getJSONObject("user");
                image.setUsername(user.getString("username"));
                image.setLink(user.getJSONObject("links").getString("html"));
                retValue.add(image);
            }
            return retValue;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_category_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Exceptions are only logged, so super.onDestroy is still reached.
     */
    @Override
    public void onDestroy() {
        try {
            if (!ActivityUtils.isActivityAlive(CategoryImageViewerScreen.this)) {
                mImageRequests.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * At position 0, or before any images are loaded, the position is pinned to 0 and nothing
     * reloads.
     */
    public void onLeftClick(View view) {
        if (mSelectedPosition > 0 && mImages != null) {
            --mSelectedPosition;
            loadPhoto(mImages.get(mSelectedPosition));
            if (mDownloadCategoryAdapter != null) {
                mDownloadCategoryAdapter.selectPosition(mSelectedPosition);
            }
        } else {
            mSelectedPosition = 0;
        }
    }

    /**
     * Home closes the screen. Save returns only once imagePath has been set by loadImageIntoView,
     * and sends the photo path together with the sticker path it was received with.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.action_save) {
            if (imagePath != null) {
                Intent myResult = new Intent();
                myResult.putExtra("path", imagePath);
                myResult.putExtra("trimmedPath", pathSticker);
                setResult(RESULT_OK, myResult);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves forward only while below the last index; with 10 images, position 9 stays put.
     */
    public void onRightClick(View view) {
        if (mSelectedPosition >= 0 && mImages != null && mSelectedPosition < mImages.size() - 1) {
            ++mSelectedPosition;
            loadPhoto(mImages.get(mSelectedPosition));
            if (mDownloadCategoryAdapter != null) {
                mDownloadCategoryAdapter.selectPosition(mSelectedPosition);
            }
        }
    }

    /**
     * Every call starts its own task on the thread pool, so downloads for several tapped photos
     * can run at the same time.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadPhoto(final CategoryItem item) {
        new AsyncTask<Object, Integer, String>() {
            @Override
            public void onPreExecute() {
                progressDialog = new ProcessDialog(CategoryImageViewerScreen.this);
                progressDialog.setMessage(CategoryImageViewerScreen.this.getString(R.string.txt_please_wait));
                super.onPreExecute();
            }

            @Override
            public String doInBackground(Object... objects) {
                // The download endpoint answers with a JSON object whose "url" field names the
                // file to fetch; an error or a missing field leaves url null.
                String requestUrl = NetworkUtils.serviceUrl("https://api.unsplash.com/photos/" + item.getId() + "/download?client_id=" + "YOUR_UNSPLASH_ACCESS_KEY" + "&safesearch=true");
                String response = NetworkUtils.fetch(requestUrl);
                String url = null;
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        url = jsonObject.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The folder is backgroundDir/mOwnerName. The containment check rejects an owner
                // name such as ".." that would resolve outside backgroundDir, and a canonical-path
                // error also yields null.
                File baseDir = new File(String.valueOf(StoragePaths.create(getBaseContext()).backgroundDir));
                String path = StoragePaths.create(getBaseContext()).backgroundDir
                        + File.separator
                        + mOwnerName;
                File storage = new File(path);
                try {
                    if (!isWithinDir(baseDir, storage)) {
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                if (!storage.exists()) {
                    storage.mkdirs();
                }
                if (url != null) {
                    try {
                        URL parsedUrl = new URL(url);
                        // The file name comes from the URL's path plus ".jpeg", so each URL path
                        // maps to one local file.
                        File file = new File(storage, parsedUrl.getPath() + ".jpeg");
                        if (!isWithinDir(baseDir, file)) {
                            return null;
                        }
                        // A file saved earlier for the same URL path is reused without downloading
                        // again.
                        if (file.exists()) {
                            return file.getAbsolutePath();
                        }
                        DisplayMetrics displayMetrics = CategoryImageViewerScreen.this.getResources().getDisplayMetrics();
                        int reqWidth = displayMetrics.widthPixels;
                        int reqHeight = displayMetrics.heightPixels;
                        // Blocks this worker thread until Glide decodes the image, scaled to the
                        // screen size.
                        Bitmap myBitmap = Glide.with(CategoryImageViewerScreen.this)
                                .asBitmap()
                                .override(reqWidth, reqHeight)
                                .load(url)
                                .submit()
                                .get();
                        // Writes the photo as JPEG at quality 90; try-with-resources closes the
                        // stream even when compress throws.
                        try (FileOutputStream ostream = new FileOutputStream(file)) {
                            myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
                        }
                        return file.getAbsolutePath();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (InterruptedException | ExecutionException | IOException e) {
                        e.printStackTrace();
                    }
                }
                // Null signals any failure, and onPostExecute then ignores the result.
                return null;
            }

            @Override
            public void onPostExecute(String path) {
                if (progressDialog != null) {
                    progressDialog.dismissDialog();
                }
                // The reference comparison drops a result whose photo is no longer selected, for
                // example after the user taps ahead while an earlier download is still running.
                if (path != null && item == mImages.get(mSelectedPosition)) {
                    // Owner text and link are updated only after a successful download of the
                    // photo still selected, so they always match the image shown.
                    mOwnerText.setText(item.getUsername());
                    mOwnerText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = item.getLink();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    });
                    loadImageIntoView(path);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Compares canonical paths, so "." and ".." are resolved first: base /x/bg with target
     * /x/bg/../y gives /x/y and false. The trailing separator stops /x/bg2 from passing as being
     * inside /x/bg.
     */
    private static boolean isWithinDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    @Override
    public void onBackPressed() {
        if (stickerBg != null && !stickerBg.isRecycled()) {
            stickerBg = null;
        }
        ImageEntityHolder.getInstance().getEntity();
        if (e.c.a.a.h(getApplication()))
            e.c.a.a.j(this);
        super.onBackPressed();
    }
}
