package app.crop.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.km.waterfallframes.cropperlibrary.cropper.CropImageView;

import java.lang.ref.WeakReference;

/**
 * Crops an already loaded bitmap or the image behind a Uri off the UI thread. It then either
 * returns the bitmap or writes it to saveUri and returns that Uri. The view is held only weakly,
 * so a pending task does not keep it alive.
 */
@SuppressWarnings("deprecation")
public final class CropAsyncTask extends AsyncTask<Void, Void, CropAsyncTask.CropResult> {

  //region: Fields and Consts
  public final WeakReference<CropImageView> viewRef;

  public final Context context;

  public final Bitmap bitmap;

  public final Uri sourceUri;

  public final float[] cropPoints;

  public final int reqWidth;

  public final int reqHeight;

  public final boolean flipped;

  public final int rotation;

  public final int cropX;

  public final int cropY;

  public final int cropWidth;

  public final int cropHeight;

  public final Uri saveUri;

  public final Bitmap.CompressFormat saveFormat;

  public final int jpegQuality;

  public boolean allowCrop;
  public boolean allowSave;
  //endregion

  /**
   * Crops part of an already loaded bitmap.
   *
   * @param cropImageView  Reference to {@link CropImageView}
   * @param bitmap         The loaded bitmap to crop its part
   * @param cropPoints     the points that represent the crop area relative to the source bitmap
   * @param saveUri        where to save the result, or null to hand back the bitmap
   */
  public CropAsyncTask(
      CropImageView cropImageView,
      Bitmap bitmap,
      float[] cropPoints,
      int reqWidth,
      boolean flipHorizontally,
      int rotateDegrees,
      int reqHeight,
      Uri saveUri,
      Bitmap.CompressFormat saveCompressFormat,
      int saveCompressQuality, boolean allowCrop, boolean allowSave) {

    this.viewRef = new WeakReference<>(cropImageView);
    // The context is taken here, on the calling thread, so doInBackground never needs the view.
    this.context = cropImageView.getContext();
    this.bitmap = bitmap;
    this.cropPoints = cropPoints;
    // This form leaves sourceUri null and the crop rectangle at zero. doInBackground chooses its
    // path by which of sourceUri and bitmap is set.
    this.sourceUri = null;
    this.reqWidth = reqWidth;
    this.flipped = flipHorizontally;
    this.rotation=rotateDegrees;
    this.reqHeight=reqHeight;
    this.saveUri = saveUri;
    this.saveFormat = saveCompressFormat;
    this.jpegQuality = saveCompressQuality;
    this.cropX = 0;
    this.cropY = 0;
    this.cropWidth = 0;
    this.cropHeight = 0;
    this.allowCrop = allowCrop;
    this.allowSave = allowSave;

  }

  /**
   * Crops part of the image behind an Android Uri.
   *
   * @param cropImageView  Reference to {@link CropImageView}
   * @param sourceUri       The Android Uri of the loaded image to crop its part
   * @param cropPoints     the points that represent the crop area relative to the source image
   * @param saveUri        where to save the result, or null to hand back the bitmap
   */
  public CropAsyncTask(
      CropImageView cropImageView,
      Uri sourceUri,
      float[] cropPoints,
      int reqWidth,
      int cropX,
      int cropY,
      boolean flipHorizontally,
      int rotateDegrees,
      int reqHeight, int cropWidth, int cropHeight,
      Uri saveUri,
      Bitmap.CompressFormat saveCompressFormat,
      int saveCompressQuality, boolean allowCrop, boolean allowSave) {


    this.viewRef = new WeakReference<>(cropImageView);
    this.context = cropImageView.getContext();
    this.bitmap = null;
    this.sourceUri = sourceUri;
    this.cropPoints = cropPoints;
    this.reqWidth = reqWidth;
    this.flipped = flipHorizontally;
    this.rotation=rotateDegrees;
    this.reqHeight=reqHeight;
    this.cropX = cropX;
    this.cropY = cropY;
    this.cropWidth = cropWidth;
    this.cropHeight = cropHeight;
    this.saveUri = saveUri;
    this.saveFormat = saveCompressFormat;
    this.jpegQuality = saveCompressQuality;
    this.allowCrop = allowCrop;
    this.allowSave = allowSave;
}

  @Override
  public CropResult doInBackground(Void... params) {
    try {
      if (!isCancelled()) {
        Bitmap croppedBitmap = null;
        // sourceUri wins when both are set. When neither is set, croppedBitmap stays null.
        if (this.sourceUri != null) {
          croppedBitmap =
                  BitmapCropper.cropFromUri(
                          this.context,
                          this.sourceUri,
                          this.cropPoints,
                          reqWidth,
                          cropX,
                          cropY,
                          flipped, rotation, this.reqHeight,
                          this.cropWidth,
                          this.cropHeight,
                          this.allowCrop,this.allowSave);

        } else if (this.bitmap != null) {
          croppedBitmap =
                  BitmapCropper.cropFromBitmap(
                          this.bitmap, this.cropPoints, this.reqWidth,this.flipped, this.rotation,this.reqHeight,this.allowCrop,this.allowSave);
        }

        // Without saveUri the bitmap itself is the result. With saveUri the bitmap is written,
        // recycled, and only the Uri is returned, so no caller receives the recycled bitmap.
        if (this.saveUri == null) {
          return new CropResult(croppedBitmap);
        } else {
          BitmapCropper.writeBitmapToUri(
                  this.context, croppedBitmap, this.saveUri, this.saveFormat, this.jpegQuality);
          croppedBitmap.recycle();
          return new CropResult(this.saveUri);
        }
      }
      // A task cancelled before it starts yields null, and onPostExecute then does nothing.
      return null;
    } catch (Exception e) {
        // Any exception becomes an error result. hasUri records whether a save was requested.
        return new CropResult(e, this.saveUri != null);
    }
  }

  @Override
  public void onPostExecute(CropResult result) {
    if (result != null) {
      // When the task was cancelled or the view has been collected, nobody takes the bitmap, so it
      // is recycled here.
      boolean completeCalled = false;
      if (!isCancelled()) {
        CropImageView cropImageView = this.viewRef.get();
        if (cropImageView != null) {
          completeCalled = true;
          cropImageView.onImageCroppingAsyncComplete(result);
        }
      }
      if (!completeCalled && result.bitmap != null) {
        result.bitmap.recycle();
      }
    }
  }

  /**
   * Outcome of a crop: a bitmap, a saved Uri, or an error. hasUri is true for Uri results, and for
   * errors when a save was requested.
   */
  public static final class CropResult {

    //region: Fields and Consts
    public final Bitmap bitmap;

    public final Uri uri;

    public final Exception error;

    public final boolean hasUri;
    //endregion

    public CropResult(Bitmap bitmap) {
      this.bitmap = bitmap;
      this.uri = null;
      this.error = null;
      this.hasUri = false;
    }

    public CropResult(Uri uri) {
      this.bitmap = null;
      this.uri = uri;
      this.error = null;
      this.hasUri = true;
    }

    public CropResult(Exception error, boolean hasUri) {
      this.bitmap = null;
      this.uri = null;
      this.error = error;
      this.hasUri = hasUri;
    }
  }

}
