/*
 * Plain mutable holder for CropImageView settings. CropFragment reads them from the view in
 * publishOptions and applies them back in setCropOptions.
 */
package app.crop.ui;

import android.util.Pair;

import com.km.waterfallframes.cropperlibrary.cropper.CropImageView;

/** Simple object class to store crop related options of {@link CropImageView} */
public final class CropOptions {
    public CropImageView.ScaleType scaleType = CropImageView.ScaleType.CENTER_INSIDE;

    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;

    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;

    /**
     * Defaults to a square 1:1 ratio; the boolean and zoom fields default to false and 0.
     */
    public Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);

    public boolean fixedAspect;

    public boolean showOverlay;

    public boolean showProgress;

    public boolean autoZoom;

    public int maxZoom;
}
