/*
 * Decodes an image uri off the UI thread into a bitmap sized from the screen and hands the result
 * back to a CropImageView. The view is held weakly so a pending task does not keep it alive.
 * onPostExecute calls onSetImageUriAsyncComplete only if the task wasn't cancelled and the view
 * still exists; otherwise it recycles the decoded bitmap. Failures come back as a LoadResult that
 * carries the exception instead of a bitmap.
 */
package app.crop.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.km.waterfallframes.cropperlibrary.cropper.CropImageView;

import app.imaging.BitmapLoader;

import java.lang.ref.WeakReference;

/**
 * Task to load bitmap asynchronously from the UI thread.<br>
 * Decodes the given source Android URI to a bitmap sized to the screen, adjusted by the display density.
 */
@SuppressWarnings("deprecation")
public final class LoadImageTask extends AsyncTask<Void, Void, LoadImageTask.LoadResult> {

  //region: Fields and Consts
  public final WeakReference<CropImageView> viewRef;

  public final Context context;

  public final Uri sourceUri;

  public final int reqWidth;

  public final int reqHeight;
  //endregion

  public LoadImageTask(CropImageView cropImageView, Uri uri) {
    this.sourceUri = uri;
    this.viewRef = new WeakReference<>(cropImageView);
    this.context = cropImageView.getContext();

    DisplayMetrics metrics = cropImageView.getResources().getDisplayMetrics();
    // On dense screens the target size shrinks by the density: a 1080x1920 screen at density 3
    // requests 360x640, while density 1 or below keeps the full size.
    double densityAdj = metrics.density > 1 ? 1 / metrics.density : 1;

      reqWidth = (int) (metrics.widthPixels *densityAdj);

      reqHeight = (int) (metrics.heightPixels *densityAdj);
  }

  /**
   * Get the URI of the image being loaded.
   */
  public Uri getSourceUri() {
    return this.sourceUri;
  }

  @Override
  public LoadResult doInBackground(Void... params) {
    try {
      if (!isCancelled()) {

        Bitmap bitmap =
            BitmapLoader.loadBitmap(
                this.context, this.sourceUri, this.reqWidth, this.reqHeight);
              // Sample size is reported as 1 and rotation as 0, regardless of how the loader
              // decoded the image.
              return new LoadResult(this.sourceUri, bitmap, 1, 0);
      }
      // A cancelled task returns null, which onPostExecute ignores.
      return null;
    } catch (Exception e) {
      return new LoadResult(this.sourceUri, e);
    }
  }

  @Override
  public void onPostExecute(LoadResult result) {
    if (result != null) {
      boolean completeCalled = false;
      if (!isCancelled()) {
        CropImageView cropImageView = this.viewRef.get();
        if (cropImageView != null) {
          completeCalled = true;
          cropImageView.onSetImageUriAsyncComplete(result);
        }
      }
      // Recycling here frees a bitmap that nobody will receive; it is skipped once the view has
      // taken it.
      if (!completeCalled && result.bitmap != null) {
        result.bitmap.recycle();
      }
    }
  }

  public static final class LoadResult {

    //region: Fields and Consts
    public final Uri uri;

    public final Bitmap bitmap;

    public final int sampleSize;

    public final int rotation;

    public final Exception error;
    //endregion

    public LoadResult(Uri uri, Bitmap bitmap, int sampleSize, int rotation) {
      this.uri = uri;
      this.bitmap = bitmap;
      this.sampleSize = sampleSize;
      this.rotation = rotation;
      this.error = null;
    }

    public LoadResult(Uri uri, Exception error) {
      this.uri = uri;
      this.bitmap = null;
      this.sampleSize = 0;
      this.rotation = 0;
      this.error = error;
    }
  }
}
