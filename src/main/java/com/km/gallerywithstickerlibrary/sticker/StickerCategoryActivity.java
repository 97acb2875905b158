/*
 * Shows sticker categories in a grid and passes the pick made in a second screen back to its own
 * caller. Categories come from the shared StickerData.categories when it is already filled.
 * Otherwise they come from StickerDataLoader, whose onCategoriesLoaded callback stores them there
 * and builds the grid. Tapping a category starts StickerSelectionActivity with request code 1001,
 * passing on the button, bar and orientation extras. A RESULT_OK carrying "StickerpathList" is
 * then returned to the caller unchanged. One centred toast, built in onCreate, reports a missing
 * connection before the screen closes.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;
import app.gallery.lib.sticker.Sticker;
import app.gallery.lib.sticker.StickerCategory;
import app.gallery.lib.sticker.StickerData;
import app.gallery.lib.sticker.StickerDataLoader;
import app.core.gallery.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StickerCategoryActivity extends AppCompatActivity implements
		StickerDataLoader.Listener

{
	public GridView categoryGrid;
	public CategoryAdapter categoryAdapter;
	public Toast networkToast;
	public RequestOptions loadingIndicator;
	public boolean landscape;
	public int doneButton, backButton, topBar;
	public StickerDataLoader stickerDataLoader;

	@Override
	public void onCategoriesLoaded(ArrayList<StickerCategory> categories) {
		// The list is kept in the static StickerData, so a later visit skips the download because
		// loadStickerCategories checks it first.
		StickerData.categories = categories;
		setupCategoryGrid();
	}

	@Override
	public void onStickersLoaded(String category, ArrayList<Sticker> stickers) {
	}

	@Override
	public void onFailed() {
		// If a connection is still present, a failure leaves the screen open with no adapter on
		// the grid. The toast and finish happen only when the connection is missing.
		if (!isNetworkAvailable()) {
			networkToast.show();
			finish();
		}
	}

	@Override
	public void onCancelled() {
		if (!isNetworkAvailable()) {
			networkToast.show();
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result of this screen's own request 1001 is handled. A null path list shows the
		// network toast and closes without calling setResult, so the caller gets the default
		// cancelled result.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			try {
				ArrayList<String> stickerPaths = data
						.getStringArrayListExtra("StickerpathList");
				if (stickerPaths != null) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("StickerpathList", stickerPaths);
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					networkToast.show();
					finish();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onBackPressed() {
		// When a.h on the application returns true, back only calls a.j and the screen stays open.
		// Otherwise the normal back handling finishes it.
		if (e.c.a.a.h(this.getApplication())) {
			e.c.a.a.j(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		landscape = getIntent().getBooleanExtra("sticker_lib_orientation",
				false);
		if (landscape) {
			// islandscape is true means you defined Activity orientation in
			// landscape mode...
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(LayoutRes.gallery_lib_activity_sticker_category);

		Toolbar toolbar = findViewById(IdRes.toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar returns the toolbar just installed by setSupportActionBar, so the
		// call chain relies on that order.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		networkToast = createNetworkToast();
		loadingIndicator = new RequestOptions();
		loadingIndicator.placeholder(DrawableRes.gallery_lib_loading_white);
		// The three resource extras default to 0. This screen never uses them itself; it only
		// copies them into the intent for the selection screen.
		backButton = getIntent().getIntExtra("back_button", 0);
		doneButton = getIntent().getIntExtra("done_button", 0);
		topBar = getIntent().getIntExtra("top_bar", 0);
		stickerDataLoader = new StickerDataLoader();
		// loadStickerCategories may call finish when offline. The lines after it still run,
		// because finish does not return early.
		loadStickerCategories();
		if (e.c.a.a.h(this.getApplication())) {
			e.c.a.a.j(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (e.c.a.a.h(this.getApplication())) {
				e.c.a.a.j(this);
			}
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		// The shared toast is cancelled so that a pending network message does not stay on screen
		// after this activity is hidden.
		networkToast.cancel();

		super.onStop();
	}

	public final void setupCategoryGrid() {

		categoryGrid = findViewById(IdRes.gridStickersCategory);
		// Landscape uses three columns and portrait uses two, matching the orientation fixed in
		// onCreate.
		if (landscape) {
			categoryGrid.setNumColumns(3);
		} else {
			categoryGrid.setNumColumns(2);
		}
		ImageLoader.getInstance();
		DisplayImageOptions.Builder config = new DisplayImageOptions.Builder();
		config.showImageOnLoading(DrawableRes.ic_loading);
		config.showImageForEmptyUri(DrawableRes.ic_loading);
		config.cacheOnDisk(true);
		config.build();

		categoryAdapter = new CategoryAdapter(this, StickerData.categories);
		categoryGrid.setAdapter(categoryAdapter);

		categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The category name becomes the "filename" extra, which the next screen uses as
				// its cache key. jsonPath joins the folder and the JSON name exactly as stored,
				// with no separator added.
				String finalFileName = (StickerData.categories.get(position)
						.getName());
				String jsonPath = (StickerData.categories.get(position)
						.getFolder() + StickerData.categories.get(position)
						.getJsonName());
				Intent intent = new Intent(StickerCategoryActivity.this,
						StickerSelectionActivity.class);
				intent.putExtra("back_button", backButton);
				intent.putExtra("done_button", doneButton);
				intent.putExtra("top_bar", topBar);
				intent.putExtra("sticker_lib_orientation", landscape);
				intent.putExtra("filename", finalFileName);
				intent.putExtra("jsonPath", jsonPath);
				startActivityForResult(intent, 1001);

			}
		});
	}

	public final void loadStickerCategories() {
		// A non-empty cached list builds the grid at once. A null or empty one triggers a
		// download, which first needs a connection.
		if (StickerData.categories != null && StickerData.categories.size() > 0) {
			setupCategoryGrid();
		} else {
			if (isNetworkAvailable()) {
				// Results come back through this activity's own Listener methods, under the
				// "Index" tag. The address is passed through NetworkUtils.serviceUrl first.
				stickerDataLoader.load(StickerCategoryActivity.this, this,
						"Index", NetworkUtils.serviceUrl("https://cdn3.stickers.example/stickers/v1/start1.json"));
			} else {
				networkToast.show();
				finish();
			}
		}
	}

	/**
	 * The ShowToast lint check is suppressed because the toast is built here but shown later from
	 * several places.
	 */
	@SuppressLint("ShowToast")
	public final Toast createNetworkToast() {
		Toast toast = Toast.makeText(this, getString(StringIds.check_ntwrk),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	public final boolean isNetworkAvailable() {
		// Only the active network is checked. A null value means there is no network, and a
		// network that exists but is not connected also counts as unavailable.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Adapter over the list it is given. When built by setupCategoryGrid, this is the same list
	 * object as StickerData.categories.
	 */
	public class CategoryAdapter extends BaseAdapter {
		public Context context;
		public LayoutInflater inflater;
		public ArrayList<StickerCategory> categories = new ArrayList<StickerCategory>();

		public CategoryAdapter(Context context,
				ArrayList<StickerCategory> categories) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.categories = categories;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when convertView is passed in. The name and image are set again on
			// every call, so a reused row never keeps an older category.
			if (convertView == null)
				convertView = inflater.inflate(
						LayoutRes.gallery_lib_sticker_row_category_item, null);

			// populate view:
			ImageView categoryImage = (ImageView) convertView
					.findViewById(IdRes.imageView1);

			// The view is fetched again on each call rather than held, so every bind does one
			// lookup per child.
			TextView nameView = (TextView) convertView
					.findViewById(IdRes.textviewStickername);
			nameView.setText(categories.get(position).getName());

			// utilize image cache for performance:
			Glide
					.with(this.context)
					.setDefaultRequestOptions(loadingIndicator)
					.load(categories.get(position).getFolder() + "/"
							+ categories.get(position).getImageName())
					.error(Glide.with(this.context).load(categories.get(position).getFolder()
							+ categories.get(position).getImageName())).into(
							categoryImage);
			return convertView;

		}
	}
}
