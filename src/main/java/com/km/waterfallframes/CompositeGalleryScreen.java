/*
 * Offers several ways to choose an image and routes the choice by the "extra_feature_type" extra.
 * setupViews starts two background loads: a grid of files, taken from the saved recent paths for
 * GALLERY or from the cut folder for AI_CUT, and up to ten of the newest MediaStore photos, shown
 * in fixed image views. It also wires the system picker and an Unsplash search. For GALLERY, paths
 * from the picker and search are saved to the recent list and returned as "path". For AI_CUT, a
 * new image goes through AICutScreen (111) and CategorySelectionScreen (112); FrameEditingActivity
 * then opens with both paths and this screen finishes.
 */
package com.km.waterfallframes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.km.aicut.AICutScreen;
import com.km.waterfallframes.gallerywithflicker.FlickerSearchActivity;

import e.c.a.a;
import app.imaging.AppPreferences;
import app.imaging.FolderPaths;
import app.imaging.ImageUtils;
import app.core.media.browse.adapter.GalleryAdapter;
import app.core.media.browse.source.online.ImageSource;
import app.util.CollectionsFetchTask;
import app.image.PrefsHelper;
import app.image.UriCopyTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CompositeGalleryScreen extends AppCompatActivity {

    public LinearLayout galleryView;
    public LinearLayout categoryLayout;

    public RecyclerView recentRecycler;
    public RecyclerView categoryRecycler;
    /**
     * Name of a FeatureType constant from the intent, compared by toString(). A null or unknown
     * value loads no grid files and returns chosen paths as GALLERY does.
     */
    public String featureType;
    /**
     * Paths for the grid shown in recentRecycler; loadGalleryFiles replaces this list on a
     * background thread.
     */
    public ArrayList<String> galleryPaths;
    /**
     * Up to ten MediaStore file paths, newest first, one per fixed image view.
     */
    public ArrayList<String> recentPaths;
    public CollectionsFetchTask fileLoadTask;
    public AsyncTask<Void, Void, Void> galleryTask, recentTask;
    /**
     * The cut image path held while CategorySelectionScreen is open; it is later sent as
     * "trimmedPath" to FrameEditingActivity.
     */
    public String selectedPath;
    public String targetKind;
    public TextView privacyText;

    static {
        // Lets AppCompat widgets use vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * This and the following static bridges are used by the anonymous listeners and tasks below;
     * each forwards to the matching instance member or field.
     */
    public static void requestPicker(CompositeGalleryScreen screen) {
        screen.openPicker();
    }

    public static void requestSearch(CompositeGalleryScreen screen, EditText text) {
        screen.launchSearch(text);
    }

    public static ArrayList getGalleryPaths(CompositeGalleryScreen screen) {
        return screen.galleryPaths;
    }

    public static ArrayList setGalleryPaths(CompositeGalleryScreen screen, ArrayList list) {
        screen.galleryPaths = list;
        return list;
    }

    public static String getFeatureType(CompositeGalleryScreen screen) {
        return screen.featureType;
    }

    public static String[] getSavedPaths(CompositeGalleryScreen screen) {
        return screen.loadSavedPaths();
    }

    public static void showGallery(CompositeGalleryScreen screen) {
        screen.populateGallery();
    }

    public static ArrayList getRecentPaths(CompositeGalleryScreen screen) {
        return screen.recentPaths;
    }

    public static ArrayList setRecentPaths(CompositeGalleryScreen screen, ArrayList list) {
        screen.recentPaths = list;
        return list;
    }

    public static void showRecent(CompositeGalleryScreen screen) {
        screen.showRecentPaths();
    }

    public static void onGalleryImagePicked(CompositeGalleryScreen screen, String path) {
        screen.finishWithSelection(path);
    }

    public static void onRecentImagePicked(CompositeGalleryScreen screen, String path) {
        screen.finishWithPath(path);
    }

    @Override
    public void onBackPressed() {
        if (a.h(getApplication()))
            a.j(CompositeGalleryScreen.this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composite_selection);
        Glide.with(this);
        setupViews();
        if (a.h(getApplication())) {
            a.j(CompositeGalleryScreen.this);
        }
    }

    public final void setupViews() {
        // featureType must be read before loadGalleryFiles starts, because the background task
        // branches on it.
        this.featureType = getIntent().getStringExtra("extra_feature_type");
        Toolbar toolbarActionBar = findViewById(R.id.actionbar);
        setSupportActionBar(toolbarActionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        this.recentRecycler = findViewById(R.id.recycler_view_recents);
        this.categoryRecycler = findViewById(R.id.recycler_view_categories);
        this.galleryView = findViewById(R.id.layout_gallery_view);
        this.categoryLayout = findViewById(R.id.layout_category);
        TextView recentTitle = findViewById(R.id.txt_title_recent);

        this.galleryView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CompositeGalleryScreen.this.openPicker();
            }
        });
        final EditText searchEdit = findViewById(R.id.edittext_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Other keyboard actions are left to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                CompositeGalleryScreen.this.launchSearch(searchEdit);
                return true;
            }
        });
        findViewById(R.id.imageview_search).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CompositeGalleryScreen.this.launchSearch(searchEdit);
            }
        });
        // Three columns; populateGallery later sets its GalleryAdapter on this recycler.
        GridLayoutManager recentLayoutManager = new GridLayoutManager(this, 3);
        this.recentRecycler.setLayoutManager(recentLayoutManager);

        // A single scrolling row.
        this.categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Both loads run at the same time on the thread pool; each fills its own list in the
        // background and updates the views in onPostExecute.
        loadGalleryFiles();

        loadRecentImages();
        // The category row is shown only when targetKind equals BACKGROUND's name. A null value
        // hides it.
        if (this.targetKind == null || !this.targetKind.equals(TargetKind.BACKGROUND.toString())) {
            this.categoryLayout.setVisibility(View.GONE);
        } else {
            this.categoryLayout.setVisibility(View.VISIBLE);
        }
        privacyText = findViewById(R.id.txt_gallery_privacy);
        // Makes the links inside the privacy text respond to taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Callback from UriCopyTask after a picked content Uri has been copied to a local file. A null
     * or missing file sets RESULT_CANCELED. Otherwise the absolute path is saved to the recent
     * list when featureType is GALLERY, and then routed by finishWithPath.
     */
    private void handlePickedFile(Uri inputUri, File resultFile, boolean everythingOk) {
        if (resultFile != null && resultFile.exists()) {
            String fileLocation = resultFile.getAbsolutePath();
            if (featureType != null && featureType.equals(FeatureType.GALLERY.toString()))
                saveRecentPath(fileLocation);
            finishWithPath(fileLocation);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Binds as many paths as there are image views, whichever runs out first. With 4 paths, views
     * 1 to 4 get a center-cropped image and a click listener, and views 5 to 10 are left as they
     * are. Loading through the application context ties the Glide requests to the application
     * rather than to this activity.
     */
    public final void showRecentPaths() {
        if (this.recentPaths != null && this.recentPaths.size() > 0) {
            AppCompatImageView[] recentImageViews = getRecentImageViews();
            int j = 0;
            while (j < this.recentPaths.size() && j < recentImageViews.length) {
                // recentPath is a new local on each pass, so each click listener captures its own
                // path.
                String recentPath = this.recentPaths.get(j);
                Glide.with(getApplicationContext()).load(recentPath).apply(new RequestOptions().centerCrop()).into(recentImageViews[j]);
                recentImageViews[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRecentImagePicked(CompositeGalleryScreen.this, recentPath);

                    }
                });
                j++;
            }
        }
    }

    /**
     * Shows the grid only when loadGalleryFiles found at least one path; an empty result leaves
     * the recycler without an adapter. Tapping an item goes to finishWithSelection.
     */
    public final void populateGallery() {
        if (this.galleryPaths != null && this.galleryPaths.size() > 0) {
            GalleryAdapter adapter = new GalleryAdapter(this.galleryPaths, this);
            this.recentRecycler.setAdapter(adapter);
            adapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String path) {
                    onGalleryImagePicked(CompositeGalleryScreen.this, path);

                }
            });
        }
    }

    /**
     * AI_CUT grid items come from the cut folder, so they skip AICutScreen and go straight to
     * category selection (112). The path is stored in selectedPath for the later
     * FrameEditingActivity step. Any other feature type returns the path as "path" and finishes.
     */
    public final void finishWithSelection(String imagePath) {
        if (this.featureType != null && this.featureType.equals(FeatureType.AI_CUT.toString())) {
            this.selectedPath = imagePath;
            Intent intent = new Intent(this, CategorySelectionScreen.class);
            intent.putExtra("data", imagePath);
            startActivityForResult(intent, 112);
            return;
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("path", imagePath);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public final void openPicker() {
        if (ImageUtils.isAppInstalled(getApplicationContext(), "com.google.android.apps.photos") && !AppPreferences.getImageProviderFlag(this)) {
            Intent getIntent = new Intent("android.intent.action.GET_CONTENT");
            getIntent.setPackage("com.google.android.apps.photos");
            getIntent.setType("image/*");
            if (getIntent.resolveActivity(getPackageManager()) != null)
                startActivityForResult(getIntent, 200);
        } else {
            Intent getIntent = new Intent("android.intent.action.GET_CONTENT");
            getIntent.setType("image/*");
            if (getIntent.resolveActivity(getPackageManager()) != null)
                startActivityForResult(getIntent, 200);
        }
    }

    /**
     * A null featureType returns the path like GALLERY. AI_CUT results return through request 111.
     */
    public final void finishWithPath(String imagePath) {
        if (FeatureType.AI_CUT.toString().equals(this.featureType)) {
            Intent cutIntent = new Intent(this, AICutScreen.class);
            cutIntent.putExtra("url", imagePath);
            // Sends "paid_user" and "result_return" as true; the reply comes back under 111 and
            // onActivityResult reads its "path" extra.
            cutIntent.putExtra("paid_user", true);
            cutIntent.putExtra("result_return", true);
            startActivityForResult(cutIntent, 111);
        } else {
            Intent resultIntent = new Intent();

            resultIntent.putExtra("path", imagePath);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Opens FlickerSearchActivity with the Unsplash source and the raw, untrimmed text of the box,
     * which may be empty. The chosen path comes back under 121.
     */
    public final void launchSearch(EditText searchEdit) {
        Intent searchIntent = new Intent(this, FlickerSearchActivity.class);
        searchIntent.putExtra(FlickerSearchActivity.EXTRA_SEARCH_TYPE, ImageSource.unsplash.toString());
        searchIntent.putExtra(FlickerSearchActivity.EXTRA_SEARCH_VALUES, searchEdit.getText().toString());
        startActivityForResult(searchIntent, 121);

    }

    @SuppressLint({"StaticFieldLeak"})
    public void loadGalleryFiles() {
        this.galleryTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            public Void doInBackground(Void... voidArr) {
                // The list is replaced at the start of each run, so a second load does not append
                // to the first result.
                setGalleryPaths(CompositeGalleryScreen.this, new ArrayList<String>());
                File galleryFolderFile = null;
                if (CompositeGalleryScreen.this.getFeatureType(CompositeGalleryScreen.this) != null && FeatureType.AI_CUT.toString().equals(CompositeGalleryScreen.this.getFeatureType(CompositeGalleryScreen.this))) {
                    galleryFolderFile = new File(FolderPaths.create(CompositeGalleryScreen.this).cutFolder);
                } else if (CompositeGalleryScreen.this.getFeatureType(CompositeGalleryScreen.this) != null && FeatureType.GALLERY.toString().equals(CompositeGalleryScreen.this.getFeatureType(CompositeGalleryScreen.this))) {
                    String[] savedPaths = getSavedPaths(CompositeGalleryScreen.this);
                    if (savedPaths != null) {
                        // Example: a stored "b.jpg#@a.jpg#@b.jpg" yields [b.jpg, a.jpg] when both
                        // files exist, because the second b.jpg is already in the list.
                        for (String path : Arrays.asList(savedPaths)) {
                            if (!CompositeGalleryScreen.this.getGalleryPaths(CompositeGalleryScreen.this).contains(path) && new File(path).exists()) {
                                CompositeGalleryScreen.this.getGalleryPaths(CompositeGalleryScreen.this).add(path);
                            }
                        }
                    }
                }
                if (galleryFolderFile != null && galleryFolderFile.exists()) {
                    File[] files = galleryFolderFile.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.toLowerCase().endsWith(".png")
                                    || filename.toLowerCase().endsWith(".jpeg")
                                    || filename.toLowerCase().endsWith(".jpg");
                        }
                    });
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File file1, File file2) {
                            // Newest first: file2 is compared with file1, so a file modified at
                            // time 200 sorts before one modified at time 100.
                            return Long.valueOf(file2.lastModified()).compareTo(Long.valueOf(file1.lastModified()));
                        }
                    });
                    for (File file : files) {
                        // The contains check keeps each absolute path only once; it scans the
                        // whole list for every file.
                        if (!CompositeGalleryScreen.this.getGalleryPaths(CompositeGalleryScreen.this).contains(file.getAbsolutePath())) {
                            CompositeGalleryScreen.this.getGalleryPaths(CompositeGalleryScreen.this).add(file.getAbsolutePath());
                        }
                    }
                }
                return null;
            }

            public void onPostExecute(Void result) {
                showGallery(CompositeGalleryScreen.this);
            }
        };
        this.galleryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @SuppressLint({"StaticFieldLeak"})
    public final void loadRecentImages() {
        this.recentTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                setRecentPaths(CompositeGalleryScreen.this, new ArrayList<String>());
                super.onPreExecute();
            }

            public Void doInBackground(Void... voidArr) {
                // Sorted by date_added descending; column 0 is _data, which holds the image's file
                // path.
                Cursor photoCursor = CompositeGalleryScreen.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_id"}, null, null, "date_added DESC");
                if (photoCursor != null) {
                    photoCursor.moveToFirst();
                    for (int i = 0; i < photoCursor.getCount(); i++) {
                        String imagePath = photoCursor.getString(0);
                        File tmpImageFile = new File(imagePath);
                        // Rows whose file is gone are skipped, and the walk continues until ten
                        // paths are found or the cursor runs out.
                        if (tmpImageFile.exists()) {
                            getRecentPaths(CompositeGalleryScreen.this).add(imagePath);
                        }
                        // Ten matches the number of image views returned by getRecentImageViews.
                        if (getRecentPaths(CompositeGalleryScreen.this).size() >= 10) {
                            break;
                        }
                        photoCursor.moveToNext();
                    }
                    photoCursor.close();
                }
                return null;
            }

            public void onPostExecute(Void result) {
                showRecent(CompositeGalleryScreen.this);
            }
        };
        this.recentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public final AppCompatImageView[] getRecentImageViews() {
        // Order matters: view j shows recent path j, so the first view shows the newest image.
        return new AppCompatImageView[]{findViewById(R.id.iv_recent_gallery_1), findViewById(R.id.iv_recent_gallery_2), findViewById(R.id.iv_recent_gallery_3), findViewById(R.id.iv_recent_gallery_4), findViewById(R.id.iv_recent_gallery_5), findViewById(R.id.iv_recent_gallery_6), findViewById(R.id.iv_recent_gallery_7), findViewById(R.id.iv_recent_gallery_8), findViewById(R.id.iv_recent_gallery_9), findViewById(R.id.iv_recent_gallery_10)};
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Reply from AICutScreen: its "path" is kept as selectedPath and sent to
                // CategorySelectionScreen, whose reply arrives as 112.
                case 111:
                    try {
                        if (data == null) {
                            setResult(RESULT_CANCELED);
                            break;
                        } else {
                            String path = data.getStringExtra("path");
                            this.selectedPath = path;
                            Intent intent = new Intent(this, CategorySelectionScreen.class);
                            intent.putExtra("data", path);
                            startActivityForResult(intent, 112);
                            break;
                        }
                    } catch (Exception e) {
                        return;
                    }
                // Reply from CategorySelectionScreen: its "imagePath" and the saved cut path open
                // FrameEditingActivity, and this screen finishes without setting a result.
                case 112:
                    try {
                        if (data == null) {
                            setResult(RESULT_CANCELED);
                            break;
                        } else {
                            String path = data.getStringExtra("imagePath");
                            Intent intent = new Intent(this, FrameEditingActivity.class);
                            intent.putExtra("imagePath", path);
                            intent.putExtra("trimmedPath", this.selectedPath);
                            startActivity(intent);
                            finish();
                            break;
                        }
                    } catch (Exception e) {
                        return;
                    }
                // Reply from the search screen: the path is handled like a picked file, saved to
                // recents for GALLERY and then routed by finishWithPath.
                case 121:
                    try {
                        if (data == null) {
                            setResult(RESULT_CANCELED);
                            break;
                        } else {
                            String path = data.getStringExtra("path");
                            if (featureType != null && featureType.equals(FeatureType.GALLERY.toString()))
                                saveRecentPath(path);
                            finishWithPath(path);
                            break;
                        }
                    } catch (Exception e) {
                        return;
                    }
                // Reply from the system picker: UriCopyTask copies the content Uri to a local file
                // and then calls handlePickedFile.
                case 200:
                    try {
                        if (data != null) {
                            new UriCopyTask(this, data.getData(), new UriCopyTask.UriCopyListener() {
                                @Override
                                public void onUriCopied(Uri inputUri, File resultFile, boolean everythingOk) {
                                    CompositeGalleryScreen.this.handlePickedFile(inputUri, resultFile, everythingOk);

                                }
                            }).execute(new Void[0]);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        break;
                    } catch (Exception e) {
                        return;
                    }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Only tasks whose status is RUNNING are cancelled, with interruption allowed, and their
        // fields are cleared; pending or finished tasks are left alone.
        if (this.fileLoadTask != null && this.fileLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.fileLoadTask.cancel(true);
            this.fileLoadTask = null;
        }

        if (this.galleryTask != null && this.galleryTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.galleryTask.cancel(true);
            this.galleryTask = null;
        }
        if (this.recentTask != null && this.recentTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.recentTask.cancel(true);
            this.recentTask = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without a result, which the caller receives as cancelled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Constants are matched against the "extra_feature_type" string through toString(); allValues
     * builds a new array on each call.
     */
    public enum FeatureType {
        AI_CUT,
        GALLERY;

        public static FeatureType[] allValues() {
            return new FeatureType[]{AI_CUT, GALLERY};
        }
    }

    /**
     * BACKGROUND's name is what setupViews compares targetKind against; allValues builds a new
     * array on each call.
     */
    public enum TargetKind {
        BACKGROUND,
        CROPPED;

        public static TargetKind[] allValues() {
            return new TargetKind[]{BACKGROUND, CROPPED};
        }
    }


    public final void saveRecentPath(String path) {
        String recentPath = PrefsHelper.getRecentImagePath(this);
        if (!TextUtils.isEmpty(recentPath)) {
            String[] paths = recentPath.split("#@");
            if (paths == null) {
                PrefsHelper.setRecentImagePath(this, path);
            } else if (paths != null) {
                String currentPaths = path + "#@" + PrefsHelper.getRecentImagePath(this);
                PrefsHelper.setRecentImagePath(this, currentPaths);
            }
        } else {
            PrefsHelper.setRecentImagePath(this, path);
        }
    }

    /**
     * Splits the stored string back into paths, newest first. It returns null rather than an empty
     * array when nothing is stored, which loadGalleryFiles checks for.
     */
    public final String[] loadSavedPaths() {
        String recentPath = PrefsHelper.getRecentImagePath(this);
        if (!TextUtils.isEmpty(recentPath)) {
            return recentPath.split("#@");
        }
        return null;
    }

}
