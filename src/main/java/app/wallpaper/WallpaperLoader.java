package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.wallpaper.data.FeatureResources;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class WallpaperLoader {
	public static ArrayList<Bitmap> bitmaps;
	public static SharedPreferences prefs;
	public static int wallpaperMode;

	public static void loadFromDirectory(Context ctx) {
		// When no paths are selected, every entry in the folder that holds the saved category file
		// is added; a saved /d/a/x.jpg in a folder of three files yields all three absolute paths.
		if (FeatureResources.selectedPaths.size() == 0) {
			String directory = AppPrefs.getCategory(ctx);

			if (directory != null) {
				File file = new File(directory);
				// Skips the folder when it cannot be listed or is empty.
				if (!(file.getParentFile().list() == null || file.getParentFile().list().length <= 0)) {
					Log.e("RV", file.getParentFile().getAbsolutePath());

					for (int i = 0; i < file.getParentFile().listFiles().length; i++) {
						FeatureResources.selectedPaths.add(file.getParentFile().listFiles()[i].getAbsolutePath());
					}
				}
			}
		}

		for (int i = 0; i < FeatureResources.selectedPaths.size(); i++) {
			String path = FeatureResources.selectedPaths.get(i);

			if (path.contains("drawable://")) {
				int resid = FeatureResources.getDrawableId(path);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resid, options);

				// Images that fail to decode are skipped, so bitmaps may end up shorter than
				// selectedPaths.
				if (bitmap != null && !bitmap.isRecycled()) {
					Bitmap finalBitmap;

					// Orientation 0 or 180 crops to 480x800; any other orientation crops to 800x480.
					if (FeatureResources.orientation == 0 || FeatureResources.orientation == 180) {
						finalBitmap = app.imaging.ImageScaling
								.scaleBitmap(bitmap, 480, 800, app.imaging.ImageScaling.ScaleMode.CROP);
					}
					else {
						finalBitmap = app.imaging.ImageScaling
								.scaleBitmap(bitmap, 800, 480, app.imaging.ImageScaling.ScaleMode.CROP);
					}

					bitmaps.add(finalBitmap);
				}

			}
			else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);

				if (bitmap != null && !bitmap.isRecycled()) {
					Bitmap finalBitmap;

					if (FeatureResources.orientation == 0 || FeatureResources.orientation == 180) {
						finalBitmap = app.imaging.ImageScaling
								.scaleBitmap(bitmap, 480, 800, app.imaging.ImageScaling.ScaleMode.CROP);
					}
					else {
						finalBitmap = app.imaging.ImageScaling
								.scaleBitmap(bitmap, 800, 480, app.imaging.ImageScaling.ScaleMode.CROP);
					}

					bitmaps.add(finalBitmap);
				}

			}
		}
	}

	public static void loadFromList(Context ctx) {
		// Unlike loadFromDirectory, these bitmaps are added at full size without cropping.
		for (int i = 0; i < FeatureResources.imageUris.size(); i++) {
			String file = FeatureResources.imageUris.get(i);

			if (file.contains("drawable://")) {
				int resid = FeatureResources.getDrawableId(file);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resid, options);

				if (bitmap != null && !bitmap.isRecycled()) {
					bitmaps.add(bitmap);
				}
			}
			else {
				ImageLoader imageCache = ImageLoader.getInstance();
				// Only images already in the image loader's disk cache are used; uncached URIs are
				// skipped rather than downloaded.
				if (imageCache.getDiskCache().get(file).exists()) {
					String filePath = imageCache.getDiskCache().get(file).getAbsolutePath();

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

					if (bitmap != null && !bitmap.isRecycled()) {
						bitmaps.add(bitmap);
					}
				}
			}
		}
	}

	public static void reload(Context ctx, boolean isInternalList) {
		prefs = ctx.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		wallpaperMode = prefs.getInt("background_wallpaper", 1);
		// A new list replaces the old one on each call, so earlier bitmaps are no longer held
		// here.
		bitmaps = new ArrayList<Bitmap>();

		if (bitmaps != null && bitmaps.size() > 0) {
			bitmaps.clear();
		}

		if (isInternalList) {
			loadFromList(ctx);
		}
		else {
			if (bitmaps != null && bitmaps.size() > 0) {
				bitmaps.clear();
			}

			// In the folder branch a stored mode above 1, say 3, is lowered to 1 in memory only
			// and not saved back; the list branch keeps the stored value.
			if (wallpaperMode > 1) {
				wallpaperMode = 1;
			}

			// The paths are rebuilt from the saved category, so a newly chosen one is used.
			FeatureResources.selectedPaths.clear();

			loadFromDirectory(ctx);
		}
	}
}
