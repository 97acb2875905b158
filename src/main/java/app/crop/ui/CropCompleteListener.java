/*
 * Notified by CropFragment after it stores a successful crop result.
 */
package app.crop.ui;

public interface CropCompleteListener {
    void onCropCompleted();
}
