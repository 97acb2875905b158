/*
 * Lets the user pick a category for an image path passed in the "data" extra, and returns the
 * chosen picture to the caller. onCreate reads the extras and wires the search text to the
 * adapter's filter. When the device is online it also starts CollectionsFetchTask, whose callback
 * stores the categories and builds a two-column grid. Tapping a category opens
 * CategoryImageViewerScreen under request 111. onActivityResult then hands that screen's "path"
 * back as "imagePath", together with the original trimmedPath, and finishes. The static accessors
 * let the anonymous listeners reach the screen's fields.
 */
package com.km.waterfallframes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.km.waterfallframes.gallerywithflicker.CategoryImageViewerScreen;

import app.core.gallery.util.NetworkUtils;
import app.gallery.adapter.CategoryAdapter;
import app.core.gallery.model.CategoryItem;
import app.util.ActivityUtils;
import app.util.CollectionsFetchTask;
import app.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class CategorySelectionScreen extends AppCompatActivity {

    public RecyclerView categoryRecycler;
    public Toolbar toolbar;
    public EditText searchField;
    public ArrayList<CategoryItem> categories;
    public CollectionsFetchTask categoryLoader;
    public CategoryAdapter adapter;
    public RequestManager requestManager;
    /**
     * Read from the "WALLPAPER_INTNET" extra, spelled as the caller sends it, and false when the
     * extra is absent.
     */
    public boolean wallpaperIntent;
    /**
     * Path received in the "data" extra; it is passed on to the image viewer and echoed back in
     * this screen's result.
     */
    public String trimmedPath;

    public static CategoryAdapter getAdapter(CategorySelectionScreen screen) {
        return screen.adapter;
    }

    /**
     * Stores the loaded list and returns the same reference, so the load callback can set it
     * through the static bridge.
     */
    public static ArrayList setCategories(CategorySelectionScreen screen, ArrayList list) {
        screen.categories = list;
        return list;
    }

    public static void showCategories(CategorySelectionScreen screen) {
        screen.setupAdapter();
    }

    public static boolean isWallpaperIntent(CategorySelectionScreen screen) {
        return screen.wallpaperIntent;
    }

    public static String getTrimmedPath(CategorySelectionScreen screen) {
        return screen.trimmedPath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful viewer result (111) that carries data is forwarded; a cancelled or
        // data-less result leaves this screen open for another choice.
        if (resultCode == RESULT_OK && requestCode == 111) {
            if (data != null) {
                Intent intent = new Intent();
                // The viewer's "path" extra is renamed to "imagePath" here, the key the caller
                // reads under its request 112.
                intent.putExtra("imagePath", data.getStringExtra("path"));
                intent.putExtra("trimmedPath", trimmedPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
    @Override
    public void onBackPressed() {
        if (e.c.a.a.h(getApplication()))
            e.c.a.a.j(CategorySelectionScreen.this);
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_selection_screen);

        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.trimmedPath = getIntent().getStringExtra("data");
        this.wallpaperIntent = getIntent().getBooleanExtra("WALLPAPER_INTNET", false);
        // requestManager stays null if the activity is no longer alive, and the adapter then receives
        // null.
        if (ActivityUtils.isActivityAlive(this)) {
            this.requestManager = Glide.with(this);
        }

        this.categoryRecycler = findViewById(R.id.recycler_view_categories);
        this.categoryRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        this.searchField = findViewById(R.id.edittext_search);
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the categories arrive is ignored because the adapter is still
                // null; once it exists, the trimmed text is filtered on, so "  sky " filters on
                // "sky".
                if (CategorySelectionScreen.this.adapter != null)
                    CategorySelectionScreen.this.adapter.getFilter().filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Loading starts only after the recycler and search field are set up, since the load
        // callback fills the recycler.
        startLoading();
        e.c.a.b.f(findViewById(R.id.adViewBottom), this);
        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(CategorySelectionScreen.this);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without setting a result, so the caller
        // receives it as cancelled.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the adapter only when at least one category was loaded; with a null or empty list the
     * grid stays empty and the search box has nothing to filter.
     */
    public final void setupAdapter() {
        if (this.categories != null && this.categories.size() > 0) {
            this.adapter = new CategoryAdapter(this, this.categories, this.requestManager);
            this.categoryRecycler.setAdapter(this.adapter);
            this.adapter.setListener(new CategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(int position, CategoryItem currentCategory) {
                    File folder = new File(StoragePaths.create(CategorySelectionScreen.this).backgroundDir + File.separator + currentCategory.getName());
                    // Both branches open the image viewer with 111, so one result handler covers
                    // either.
                    if (!isWallpaperIntent(CategorySelectionScreen.this)) {
                        Intent intent = new Intent(CategorySelectionScreen.this, CategoryImageViewerScreen.class);
                        intent.putExtra("trimmedPath", getTrimmedPath(CategorySelectionScreen.this));
                        intent.putExtra("data", currentCategory);
                        startActivityForResult(intent, 111);
                        return;
                    }
                    Intent viewerIntent = new Intent(CategorySelectionScreen.this, CategoryImageViewerScreen.class);
                    viewerIntent.putExtra("data", currentCategory);
                    viewerIntent.putExtra("trimmedPath", getTrimmedPath(CategorySelectionScreen.this));
                    startActivityForResult(viewerIntent, 111);
                }
            });
        }
    }


    /**
     * When offline, no task starts and nothing retries later, so categories stays null and no grid
     * appears.
     */
    public void startLoading() {
        if (NetworkUtils.isOnline(this)) {
            this.categoryLoader = new CollectionsFetchTask(this, new CollectionsFetchTask.CollectionsListener() {
                @Override
                public void onCollectionsLoaded(ArrayList<CategoryItem> collections) {
                    CategorySelectionScreen.setCategories(CategorySelectionScreen.this, collections);
                    CategorySelectionScreen.showCategories(CategorySelectionScreen.this);

                }
            });
            // Running on the shared thread pool lets this task run alongside other AsyncTasks
            // instead of waiting in the serial queue; the listener then receives the fetched
            // collections.
            this.categoryLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }
}
