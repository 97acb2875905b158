/*
 * Fragment that hosts a CropImageView, picks its layout from a CropPreset and reports crop
 * results. The preset must be in the arguments by onAttach, where the fragment also registers
 * itself with the host CropperLibMainActivity. onCreateView inflates the preset's layout.
 * onViewCreated then wires the view's listeners, starts loading imageUri and publishes the view's
 * current options to the activity. Crop results, whether from the view's async crop or from
 * activity result code 203, go through handleCropResult, which stores the bitmap in the static
 * croppedBitmap and calls the CropCompleteListener.
 */
package app.crop.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.km.waterfallframes.R;
import com.km.waterfallframes.cropperlibrary.CropperLibMainActivity;
import com.km.waterfallframes.cropperlibrary.cropper.CropImage;
import com.km.waterfallframes.cropperlibrary.cropper.CropImageView;

import java.io.InputStream;

/**
 * {@link Fragment} holding one {@link CropImageView}; its layout is chosen by a {@link CropPreset}.
 */
@SuppressWarnings("deprecation")
public final class CropFragment extends Fragment implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnGetCroppedImageCompleteListener {
  public CropPreset preset;
  public CropImageView cropView;
  public Uri imageUri;
  public CropCompleteListener resultListener;
  /**
   * Static, so the latest crop result is shared by all instances and outlives the fragment.
   */
  public static Bitmap croppedBitmap;

  public static CropFragment newInstance(CropPreset preset) {
    CropFragment fragment = new CropFragment();
    Bundle args = new Bundle();
    // The preset is stored by enum name and restored with valueOf in onAttach, so the key must
    // match there.
    args.putString("DEMO_PRESET", preset.name());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Detaching both listeners keeps late async results from calling into a fragment whose view is
    // gone.
    if (this.cropView != null) {
      this.cropView.setOnSetImageUriCompleteListener(null);
      this.cropView.setOnGetCroppedImageCompleteListener(null);
    }
  }

  /** Request the cropped image asynchronously. */
  public void cropAsync() {
    // Requires onViewCreated to have run; the result arrives in onGetCroppedImageComplete.
    this.cropView.getCroppedImageAsync();
  }

  public void flipHorizontal() {
    this.cropView.flipImageHorizontally();
  }

  /** Flip the image vertically */
  public void flipVertical() {
    this.cropView.flipImageVertically();
  }

  /** Rotate the image by 90 degree to the left */
  public void rotateLeft() {
    this.cropView.rotateImage(-90);
  }

  @Override
  public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
    // Load failures only show a toast; a successful load needs no handling here.
    if (error != null) {
      Toast.makeText(
              getActivity(),
              getString(R.string.image_cannot_loaded)
                      + error.getMessage(),
              Toast.LENGTH_LONG)
              .show();
    }
  }

  @Override
  public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
    // The view delivers a bitmap directly, so no uri is passed.
    handleCropResult(null, bitmap, error);
  }

  /**
   * Handle result of crop image async operation.<br>
   * On success stores the cropped bitmap (made circular for an oval crop shape) and notifies the listener,
   * otherwise shows the error. A result that comes only as a uri is decoded from it first.
   */
  public final void handleCropResult(Uri uri, Bitmap bitmap, Exception error) {
    // With neither a bitmap nor an error, the result is decoded from the uri; a failure to open or
    // read it becomes the error.
    if (error == null && bitmap == null) {
      try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
        bitmap = BitmapFactory.decodeStream(in);
      } catch (Exception e) {
        error = e;
      }
    }
    if (error == null) {
      // For the oval shape the bitmap goes through CropImage.toOvalBitmap before it is stored.
      if (cropView.getCropShape() == CropImageView.CropShape.OVAL) {
        croppedBitmap = CropImage.toOvalBitmap(bitmap);
      } else
        croppedBitmap=bitmap;
      // resultListener must be set through setCropCompleteListener before a crop finishes, since
      // it is called without a null check.
      resultListener.onCropCompleted();
    } else {
      Toast.makeText(getActivity(), getString(R.string.image_crop_failed)
              + error.getMessage(), Toast.LENGTH_LONG).show();

            }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);



    // Only results for request code 203 are treated as crop results and passed on with their uri
    // and error.
    if (requestCode == 203) {
      CropImage.ActivityResult result = CropImage.getActivityResult(data);

      handleCropResult(result.getUri(), null, result.getError());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.cropView = view.findViewById(R.id.cropImageView);
    this.cropView.setOnSetImageUriCompleteListener(this);
    this.cropView.setOnGetCroppedImageCompleteListener(this);
    // Loading starts here, so setImageUri must be called before the view is created.
    this.cropView.setImageUriAsync(this.imageUri);
    // Publishing right after inflation hands the activity the options the view started with.
    publishOptions();
  }

  /**
   * Applies every field of options to the view; it needs cropView, so it only works after
   * onViewCreated.
   */
  public  void setCropOptions(CropOptions options) {
    this.cropView.setScaleType(options.scaleType);
    this.cropView.setCropShape(options.cropShape);
    this.cropView.setGuidelines(options.guidelines);
    this.cropView.setAspectRatio(options.aspectRatio.first, options.aspectRatio.second);
    this.cropView.setFixedAspectRatio(options.fixedAspect);
    this.cropView.setShowCropOverlay(options.showOverlay);
    this.cropView.setShowProgressBar(options.showProgress);
    this.cropView.setAutoZoomEnabled(options.autoZoom);
    this.cropView.setMaxZoom(options.maxZoom);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Arguments must come from newInstance; the preset read here decides the layout in
    // onCreateView.
    this.preset = CropPreset.valueOf(getArguments().getString("DEMO_PRESET"));
    // The cast requires the host to be a CropperLibMainActivity; any other activity throws
    // ClassCastException.
    CropperLibMainActivity mainActivity = (CropperLibMainActivity) activity;
    mainActivity.setCropFragment(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    switch (this.preset) {

      case RECT:
        return inflater.inflate(R.layout.fragment_main_rect, container, false);

      case CIRCULAR:
        return inflater.inflate(R.layout.fragment_main_oval, container, false);

      case CUSTOMIZED_OVERLAY:
        return inflater.inflate(R.layout.fragment_main_customized, container, false);

      case MIN_MAX_OVERRIDE:
        return inflater.inflate(R.layout.fragment_main_min_max, container, false);

      case SCALE_CENTER_INSIDE:
        return inflater.inflate(R.layout.fragment_main_scale_center, container, false);

      case CUSTOM:
        // CUSTOM shares the rectangle layout with RECT.
        return inflater.inflate(R.layout.fragment_main_rect, container, false);

      default:
        throw new IllegalStateException("Unknown preset: " + this.preset);
    }
  }

  /** Set the given image Uri to be used in this fragment. */
  public void setImageUri(Uri imageUri) {
    this.imageUri = imageUri;
  }

  public void publishOptions() {
    CropOptions options = new CropOptions();
    options.scaleType = this.cropView.getScaleType();
    options.cropShape = this.cropView.getCropShape();
    options.guidelines = this.cropView.getGuidelines();
    options.aspectRatio = this.cropView.getAspectRatio();
    options.fixedAspect = this.cropView.isFixAspectRatio();
    options.showOverlay = this.cropView.isShowCropOverlay();
    options.showProgress = this.cropView.isShowProgressBar();
    options.autoZoom = this.cropView.isAutoZoomEnabled();
    options.maxZoom = this.cropView.getMaxZoom();
    CropperLibMainActivity mainActivity = (CropperLibMainActivity) getActivity();
    mainActivity.setCropOptions(options);
  }

  public void setCropCompleteListener(CropCompleteListener resultListener) {
    this.resultListener = resultListener;
  }

  /** A crop still running no longer reports back. */
  public void cancelCrop() {
    if (this.cropView != null) {
      // Only the crop listener is removed; the image-load listener stays attached.
      this.cropView.setOnGetCroppedImageCompleteListener(null);
    }
  }



}
