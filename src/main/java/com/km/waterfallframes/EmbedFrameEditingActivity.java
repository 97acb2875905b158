/*
 * Edits a photo frame: the frame image named by the "imagePath" extra is loaded, its photo regions
 * are computed, and a shape mask is drawn over them in an EmbedStickerView. Once the view holds
 * the frame, tapping a region's handle opens the gallery, and the picked photo is scaled into that
 * region. Stickers, rendered text and free-hand drawing can be layered on top, and the composed
 * view is saved and handed to ShareActivity. Control comes back through onActivityResult request
 * codes, the BitmapCallback and drawing callbacks, and a TalleTorManager listener. Most steps
 * share the static region config and selectedRectIndex, so region work must wait until
 * onBitmapReady has run.
 */
package com.km.waterfallframes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlibnew.AddTextActivity;
import com.km.textartlibnew.AddTextLandscapeActivity;
import com.km.waterfallframes.view.EmbedStickerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.crop.model.BitmapCallback;
import app.crop.model.BitmapLoadTask;
import app.crop.model.CropRegions;
import app.view.shape.ImageEntity;
import app.common.view.shape.MultiTouchHandler;
import app.imaging.BitmapLoader;
import editor.core.frame.util.DisplayUtils;
import app.image.DrawableBitmaps;
import app.image.FrameLayoutBuilder;
import app.image.ImageSaveTask;
import app.image.ShadowRenderer;
import com.editing.draw.ColorPicker;
import com.editing.draw.core.BrushMode;
import com.editing.draw.core.DrawingObjectListener;
import com.editing.draw.objects.DrawingObject;
import com.editing.draw.objects.BrushObject;
import com.editing.draw.settings.DrawingSettings;
import com.km.textartlibnew.core.TalleTorManager;
import com.km.textartlibnew.model.TalleTorDraft;

import java.util.ArrayList;

public class EmbedFrameEditingActivity extends AppCompatActivity implements View.OnClickListener, DrawingObjectListener, TalleTorManager.TalleTorListener, BitmapCallback, EmbedStickerView.DrawListener {


    /**
     * Frame image as decoded by BitmapLoadTask; it stays null until onBitmapReady runs, and the
     * shape render task reads its size.
     */
    public Bitmap bitmap;
    /**
     * Display size in pixels, set in initViews; photos for a region are decoded to at most half of
     * each dimension.
     */
    public Point m_displaySize;
    public ImageView textIcon;
    public ImageView drawIcon;
    public ImageView imageViewBGicon;
    public ImageView stickerIcon;
    public LinearLayout shapeSelectionLayout;
    public TextView textLabel;
    public TextView stickerLabel;
    public TextView bgLabel;
    public TextView drawLabel;
    public ProgressDialog saveDialog;
    public LinearLayout bottom_layout;
    public EmbedStickerView stickerView;
    /**
     * Passed as the argument of every shape render task, which does not read it.
     */
    public int curFrame = -1;
    /**
     * Never assigned here, so onBitmapReady passes 0 to setEditTarget.
     */
    public int editFrameIndex;
    public String imagePath;
    public ImageView shapeIcon;
    public TextView shapeLabel;

    /**
     * Static so getFrameMatrix can read it without an instance; it is null until the first
     * onBitmapReady, and each shape render rebuilds it.
     */
    public static CropRegions cropRegionListObj = null;
    public View layout_top_bar_free_hand;

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            // The add-photo icon is 48dp square, converted to pixels for this screen's density
            // before it is drawn into a bitmap.
            int iconSize = DisplayUtils.dpToPx(48, getResources());
            Bitmap addPhotoIcon = DrawableBitmaps.drawableToBitmap(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_add_photo), iconSize, iconSize);
            // The region config is built on the main thread before the render task starts, so
            // static readers get a non-null value right away; the task then builds it again in the
            // background.
            cropRegionListObj = FrameLayoutBuilder.buildRegionConfig(this, bitmap.getWidth(), bitmap.getHeight(), imagePath,false);

            new GenrateBitmapShapeAsyncTask().execute(curFrame);

            // The view gets the frame, the icon and the screen size at once, while the shaped
            // overlay arrives later from the render task.
            stickerView.setEditTarget(editFrameIndex, addPhotoIcon, m_displaySize);
            stickerView.setBitmap(this.bitmap);
            stickerView.invalidate();


        } else {
            finish();
        }
    }

    /**
     * Renders the selected shape mask over every frame region in the background, behind a progress
     * dialog the user cannot dismiss; the activity starts one when the frame loads and another
     * each time a different shape is picked.
     */
    public class GenrateBitmapShapeAsyncTask extends AsyncTask<Integer, Integer, Bitmap> {

        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(EmbedFrameEditingActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.frame_creating));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public Bitmap doInBackground(Integer... integers) {

            String ratio = "" + bitmap.getWidth() + " " + bitmap.getHeight();
            cropRegionListObj = FrameLayoutBuilder.buildRegionConfig(EmbedFrameEditingActivity.this, bitmap.getWidth(), bitmap.getHeight(), imagePath,false);
            // currentShape is a drawable resource id, so changing it and starting a new task is
            // what changes the mask on screen.
            return ShadowRenderer.renderShadowedBitmap(getBaseContext(), cropRegionListObj.getPoints(), bitmap.getWidth(), bitmap.getHeight(), currentShape, cropRegionListObj.getWidth(), cropRegionListObj.getHeight());
        }

        @Override
        public void onPostExecute(Bitmap result) {

            // If rendering returns null, the view is left as it was and only the dialog is closed.
            if (result != null) {
                stickerView.setBitmap(bitmap);
                applyFrameToStickers(result);
                stickerView.invalidate();
            }

            // The dismissal is guarded so that a failure, for example when the activity's window
            // is already gone, cannot crash the post-execute step.
            try {
                progressDialog.dismiss();
            } catch (Throwable ignored) {

            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Any result other than RESULT_OK marks this activity's own result as cancelled and
        // changes nothing.
        if (resultCode == RESULT_OK) {

            if (requestCode == 215) {
                addStickerImages(data.getStringArrayListExtra("StickerpathList"));

            } else if (requestCode == 835 && resultCode == RESULT_OK) {

                if (data != null) {

                    // The shape panel is closed before loading so the bottom bar is back when the
                    // photo appears.
                    onShapeSelectionDone(null);

                    String templatePath = data.getStringExtra("path");


                    if (templatePath != null) {

                        // The picked photo is decoded and placed off the main thread; an exception
                        // in the background, such as a bad region index, is reported as false and
                        // shown as a toast.
                        new AsyncTask<String, Integer, Boolean>() {
                            public ProgressDialog progressDialog;

                            @Override
                            public Boolean doInBackground(String... fileNames) {
                                try {
                                    if (!addStickerFromPath(fileNames[0], cropRegionListObj))
                                        return false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return false;
                                }
                                return true;
                            }

                            @Override
                            public void onPostExecute(Boolean result) {
                                try {
                                    this.progressDialog.dismiss();

                                    // The shape tool button is hidden once a gallery result is
                                    // handled, whether or not the photo loaded; the panel itself
                                    // is hidden only on success.
                                    shapeTool.setVisibility(View.GONE);
                                    stickerView.invalidate();

                                    if (!result) {
                                        Toast.makeText(EmbedFrameEditingActivity.this, getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG).show();
                                    } else
                                        shapeSelectionLayout.setVisibility(View.GONE);
                                } catch (Exception e) {

                                }

                            }

                            @Override
                            public void onPreExecute() {
                                this.progressDialog = new ProgressDialog(EmbedFrameEditingActivity.this);
                                this.progressDialog.setMessage(EmbedFrameEditingActivity.this.getString(R.string.loading_picture_in_frame));
                                this.progressDialog.setCancelable(false);
                                this.progressDialog.show();
                            }
                        }.execute(templatePath);

                    }
                }
            }
            else if (requestCode == 214 && resultCode == RESULT_OK) {
                if (data != null) {

                    String templatePath = data.getStringExtra("textimgurl");

                    if (templatePath != null) {
                        addTextImage(templatePath);
                    }
                }
            }
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    public ProgressDialog loadingDialog;

    /**
     * Each path is decoded synchronously by the Universal Image Loader singleton on the background
     * thread; paths that fail to decode are skipped, so the dialog closes even if none load.
     */
    public final void addStickerImages(final ArrayList<String> paths) {

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle(getString(R.string.txt_please_wait));
        loadingDialog.setMessage(getString(R.string.loading_image));
        loadingDialog.show();

        new AsyncTask<Void, ImageEntity, Void>() {
            @Override
            public Void doInBackground(Void... nulls) {
                if (paths != null) {
                    for (int i = 0; i < paths.size(); i++) {
                        final String path = paths.get(i);
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(path);

                        if (bitmap != null) {
                            ImageEntity overlay = new ImageEntity(bitmap, getResources());
                            // Each sticker is handed to the main thread as soon as it decodes,
                            // rather than after the whole list.
                            publishProgress(overlay);
                        }
                    }
                }
                return null;
            }

            // The view's lists are changed on the main thread, where it draws and takes touches.
            @Override
            public void onProgressUpdate(ImageEntity... overlay) {
                stickerView.addOverlay(overlay[0]);
                int[] centerPoint = {stickerView.getWidth() / 2, stickerView.getHeight() / 2};
                // Stickers are resized and placed at the view's center, in view pixels.
                stickerView.resizeStickers(EmbedFrameEditingActivity.this, true, centerPoint);
            }

            @Override
            public void onPostExecute(Void result) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                stickerView.invalidate();
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        if (colorPicker != null) {
            if (colorPicker.isOpen()) {
                colorlayout.removeView(mColorPickerViewObj);
                colorlayout.setClickable(false);
                colorPicker.hide();
                return;
            }
        }

        if (layout_top_bar_free_hand.isShown()) {
            // Leaving the free-hand bar also turns drawing off, so touches go back to moving
            // stickers.
            stickerView.setFreHandDrawMode(false);
            layout_top_bar_free_hand.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.VISIBLE);
        } else if (shapeSelectionLayout.isShown()) {
            shapeSelectionLayout.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.VISIBLE);
        } else {
            if (e.c.a.a.h(getApplication())) {
                e.c.a.a.j(this);
            }
            super.onBackPressed();
        }
    }

    public RelativeLayout colorlayout;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_shape_tool:
                highlightTool(R.id.ll_shape_tool);
                stickerView.setFreHandDrawMode(false);
                // The shape tool toggles its panel; while it is open the bottom bar is INVISIBLE
                // rather than GONE, so the layout keeps its space.
                if (shapeSelectionLayout.isShown()) {
                    bottom_layout.setVisibility(View.VISIBLE);
                    layout_top_bar_free_hand.setVisibility(View.GONE);
                    shapeSelectionLayout.setVisibility(View.GONE);
                } else {
                    bottom_layout.setVisibility(View.INVISIBLE);
                    layout_top_bar_free_hand.setVisibility(View.GONE);
                    shapeSelectionLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_font_tool:
                highlightTool(R.id.ll_font_tool);
                layout_top_bar_free_hand.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                shapeSelectionLayout.setVisibility(View.GONE);
                // A null text opens the editor for new text; the result comes back through
                // onTalleTorReady.
                openTextEditor(null);

                break;
            case R.id.ll_save_tool:
                shapeSelectionLayout.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                layout_top_bar_free_hand.setVisibility(View.GONE);
                saveImage();
                break;
            case R.id.ll_back_tool:
                onBackPressed();
                break;

            case R.id.ll_draw_tool:
                highlightTool(R.id.ll_draw_tool);

                // The draw tool toggles the free-hand bar; opening it also opens the color picker.
                // The same slide animation runs in both directions.
                if (layout_top_bar_free_hand.isShown()) {
                    bottom_layout.setVisibility(View.VISIBLE);
                    shapeSelectionLayout.setVisibility(View.GONE);
                    layout_top_bar_free_hand.setVisibility(View.GONE);
                    layout_top_bar_free_hand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim));
                } else {
                    toggleColorPicker();
                    shapeSelectionLayout.setVisibility(View.GONE);
                    bottom_layout.setVisibility(View.GONE);
                    layout_top_bar_free_hand.setVisibility(View.VISIBLE);
                    layout_top_bar_free_hand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim));

                }
                // Drawing stays on after either branch; the Done button and the other tools are
                // what turn it off.
                stickerView.setFreHandDrawMode(true);

                shapeSelectionLayout.setVisibility(View.GONE);

                break;


            case R.id.ll_sticker_tool:
                shapeSelectionLayout.setVisibility(View.GONE);
                highlightTool(R.id.ll_sticker_tool);
                stickerView.setFreHandDrawMode(false);
                layout_top_bar_free_hand.setVisibility(View.GONE);
                // The picked sticker paths return in onActivityResult under request code 215, in
                // the "StickerpathList" extra.
                startActivityForResult(new Intent(this, StickerCategoryActivity.class), 215);

                break;

            case R.id.imageViewUndoClick:
                // Undo and redo act on drawing history, so they switch drawing on first.
                stickerView.setFreHandDrawMode(true);

                stickerView.undo();

                break;

            case R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();

                break;

            case R.id.imageViewDoneClick:

                // Done turns drawing off and brings the bottom bar back only when the free-hand
                // bar was showing.
                stickerView.setFreHandDrawMode(false);
                shapeSelectionLayout.setVisibility(View.GONE);
                if (layout_top_bar_free_hand.isShown()) {
                    bottom_layout.setVisibility(View.VISIBLE);
                    layout_top_bar_free_hand.setVisibility(View.GONE);
                }
                break;

            case R.id.imageViewBrushSize:
                stickerView.setFreHandDrawMode(true);
                toggleColorPicker();
                break;

        }
    }


    /**
     * Sets the selected state that drives the icon and label tints set up in initViews; the shape
     * and draw tools select their own pair, while the font and sticker tools clear every pair.
     */
    public final void highlightTool(int toolId) {

        if (toolId == R.id.ll_shape_tool) {
            shapeIcon.setSelected(true);
            shapeLabel.setSelected(true);
            textIcon.setSelected(false);
            drawIcon.setSelected(false);
            imageViewBGicon.setSelected(false);
            stickerIcon.setSelected(false);
            textLabel.setSelected(false);
            stickerLabel.setSelected(false);
            bgLabel.setSelected(false);
            drawLabel.setSelected(false);
        }

        if (toolId == R.id.ll_font_tool) {
            shapeIcon.setSelected(false);
            shapeLabel.setSelected(false);
            textIcon.setSelected(false);
            drawIcon.setSelected(false);
            imageViewBGicon.setSelected(false);
            stickerIcon.setSelected(false);
            textLabel.setSelected(false);
            stickerLabel.setSelected(false);
            bgLabel.setSelected(false);
            drawLabel.setSelected(false);
        }

        if (toolId == R.id.ll_draw_tool) {
            shapeIcon.setSelected(false);
            shapeLabel.setSelected(false);
            textIcon.setSelected(false);
            drawIcon.setSelected(true);
            imageViewBGicon.setSelected(false);
            stickerIcon.setSelected(false);
            textLabel.setSelected(false);
            stickerLabel.setSelected(false);
            bgLabel.setSelected(false);
            drawLabel.setSelected(true);
        }

        // The save tool toggles the background pair instead of setting it, so each call flips its
        // current state.
        if (toolId == R.id.ll_save_tool) {
            shapeIcon.setSelected(false);
            shapeLabel.setSelected(false);
            textIcon.setSelected(false);
            drawIcon.setSelected(false);
            if (imageViewBGicon.isSelected()) {
                imageViewBGicon.setSelected(false);
            } else {
                imageViewBGicon.setSelected(true);
            }
            stickerIcon.setSelected(false);
            textLabel.setSelected(false);
            stickerLabel.setSelected(false);
            if (bgLabel.isSelected()) {
                bgLabel.setSelected(false);
            } else {
                bgLabel.setSelected(true);
            }
            drawLabel.setSelected(false);
        }
        if (toolId == R.id.ll_sticker_tool) {
            shapeIcon.setSelected(false);
            shapeLabel.setSelected(false);
            textIcon.setSelected(false);
            drawIcon.setSelected(false);
            imageViewBGicon.setSelected(false);
            stickerIcon.setSelected(false);
            textLabel.setSelected(false);
            stickerLabel.setSelected(false);
            bgLabel.setSelected(false);
            drawLabel.setSelected(false);
        }

    }

    public View mColorPickerViewObj;
    public ColorPicker colorPicker;
    public DrawingObject drawingsObject;
    public DrawingSettings sharedBrushSettings;

    /**
     * Reads the pixel size from the resource display metrics rather than from the view, so it
     * describes the screen, not the editing area.
     */
    public static Point getScreenSize(Context context) {
        Point screenSize = new Point();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize.x = dm.widthPixels;
        screenSize.y = dm.heightPixels;
        return screenSize;
    }

    /**
     * Maps a rectangle in frame-bitmap pixels onto the screen using the drawn image bounds. The
     * scale is the screen span left after removing equal margins on both sides, divided by the
     * bitmap size; for example, a 1080-wide screen, a left bound of 40 and a 1000-wide bitmap give
     * (1080 - 80) / 1000 = 1.0, so a left of 200 maps to 240.
     */
    public RectF mapToScreen(Point screenSize, RectF rect) {
        RectF mappedRect = new RectF();
        Bitmap imageOverlay = stickerView.getBitmap();
        float mWidth = screenSize.x;
        float mHeight = screenSize.y;
        int origImgHeight = imageOverlay.getHeight();
        int origImgWidth = imageOverlay.getWidth();
        RectF imageBounds = stickerView.imageBounds;
        float widthOffset = imageBounds.left;
        float heightOffset = imageBounds.top;
        float heightScale = (int) (mHeight - 2.0f * heightOffset) * 1.0f / origImgHeight * 1.0f;
        float widthScale = (int) (mWidth - 2.0f * widthOffset) * 1.0f / origImgWidth * 1.0f;
        mappedRect.set(widthOffset + rect.left * widthScale, heightOffset + rect.top * heightScale, imageBounds.right + rect.right * widthScale, imageBounds.bottom + rect.bottom * heightScale);
        return mappedRect;
    }

    /**
     * Places a photo in the region the user tapped, with selectedRectIndex taken as one-based.
     * Region rectangles are in frame pixels and are scaled by the ratio of displayed width to
     * frame width; for example, a 540-wide display of a 1080-wide frame gives 0.5, so a 300 by 200
     * region centered at (400, 600) becomes 150 by 100 centered at (200, 300).
     */
    public final boolean addStickerFromPath(String path, CropRegions cropRegionListObjs) {
        int displayImageViewWidth = stickerView.imageRect.width();
        int originalImageWidth = cropRegionListObjs.getWidth();
        float ratio = (float) displayImageViewWidth / originalImageWidth;
        // A selectedRectIndex of 0, the initial value, makes this get(-1) throw; the gallery task
        // catches that and reports a load failure.
        float centerX = cropRegionListObjs.getRects().get(selectedRectIndex - 1).centerX() * ratio;
        float centerY = cropRegionListObjs.getRects().get(selectedRectIndex - 1).centerY() * ratio;
        float rWidth = cropRegionListObjs.getRects().get(selectedRectIndex - 1).width() * ratio;
        float rHeight = cropRegionListObjs.getRects().get(selectedRectIndex - 1).height() * ratio;


        RectF rect = new RectF(centerX - rWidth / 2.0f, centerY - rHeight / 2.0f, centerX + rWidth / 2.0f, centerY + rHeight / 2.0f);
        Bitmap bitmap = BitmapLoader.loadBitmapFromPath(this, path, m_displaySize.x / 2, m_displaySize.y / 2);

        RectF offsetRect = new RectF(rect);
        // The offset moves the region from image coordinates into view coordinates, for use when
        // the view has no rectangle of its own for this region.
        offsetRect.offset(stickerView.imageRect.left, stickerView.imageRect.top);

        // Returns false only when the photo cannot be decoded; the caller turns that into a toast.
        if (bitmap == null)
            return false;


        ImageEntity imageEntity = new ImageEntity(bitmap,getResources());
        imageEntity.setFrameRect(rect);

        imageEntity.setImagePath(path);
        imageEntity.setEmbedded(true);
        imageEntity.setSelected(false);

        // A rectangle the view already holds for the region wins over the computed one, after it
        // is widened or heightened to the photo's aspect ratio.
        RectF viewRect = stickerView.getImageRect(selectedRectIndex - 1);
        viewRect = viewRect == null ? null : fitRectToBitmap(bitmap, viewRect);
        // The region's handle is locked before the photo is added; hitTestStickerAt unlocks it
        // again when the photo is removed.
        stickerView.lockHandle(selectedRectIndex - 1);
        stickerView.flatten();
        RectF regionRect = viewRect == null ? offsetRect : viewRect;

        stickerView.addSticker(imageEntity);
        stickerView.applyStickerFrame(getBaseContext(), regionRect);

        return true;
    }

    /**
     * Changes the rectangle in place to the bitmap's aspect ratio, keeping its center. Landscape
     * bitmaps keep the height: 800 by 400 on a 200 by 300 rectangle gives 600 by 300. Others,
     * square included, keep the width: 400 by 800 on a 200-wide rectangle gives 200 by 400.
     */
    public final RectF fitRectToBitmap(Bitmap bitmap, RectF rectF) {
        if (bitmap.getWidth() > bitmap.getHeight()) {
            float ratioHeight = bitmap.getWidth() / (float) bitmap.getHeight();
            float newHeight = rectF.height();
            float newWidth = ratioHeight * newHeight;
            rectF.set(rectF.centerX() - newWidth / 2, rectF.centerY() - newHeight / 2, rectF.centerX() + newWidth / 2,
                    rectF.centerY() + newHeight / 2);
        } else {
            float ratioWidth = bitmap.getHeight() / (float) bitmap.getWidth();
            float newWidth = rectF.width();
            float newHeight = ratioWidth * rectF.width();
            rectF.set(rectF.centerX() - newWidth / 2, rectF.centerY() - newHeight / 2, rectF.centerX() + newWidth / 2,
                    rectF.centerY() + newHeight / 2);
        }
        return rectF;
    }

    /**
     * One-based index of the region the user last tapped, set by onHandleTapped before the gallery
     * opens.
     */
    public int selectedRectIndex = 0;

    /**
     * Set from the frame image's bounds; it picks the landscape text editor and the bar hiding
     * done while drawing.
     */
    public boolean isLandscape;

    public RelativeLayout shapeTool;
    /**
     * Drawable id of the mask shape passed to ShadowRenderer; circle until the user picks another.
     */
    public int currentShape = R.drawable.circle;
    public ImageView circleIcon;
    public ImageView heartIcon;
    public ImageView starIcon;
    public ImageView rectangleIcon;

    /**
     * Slides the free-hand bar back to its resting position; before API 12 it is shown instead.
     */
    public final void showFreeHandBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            layout_top_bar_free_hand.animate().translationY(0).
                    setInterpolator(new DecelerateInterpolator(2));
        } else {
            layout_top_bar_free_hand.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saving needs at least one image in the view; with none, a toast asks for a photo and nothing
     * is written.
     */
    public final void saveImage() {
        layout_top_bar_free_hand.setVisibility(View.GONE);
        Bitmap newBitmap;
        if (this.stickerView.getImages().size() <= 0) {
            Toast.makeText(this, R.string.add_photo_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        this.stickerView.setFreHandDrawMode(false);
        // The snapshot is taken with nothing selected and the view read-only; read-only is cleared
        // again before the save starts.
        this.stickerView.readOnly = true;
        this.stickerView.deselectAll();
        newBitmap = captureStickerView();
        stickerView.readOnly = false;
        shareBitmap(newBitmap);
    }

    public final void shareBitmap(Bitmap newBitmap) {
        // When the file is written, the callback opens ShareActivity with the saved URI, plus the
        // file path when there is one, and finishes this editor.
        ImageSaveTask saveTask = new ImageSaveTask(this, newBitmap, Boolean.TRUE, new ImageSaveTask.SaveCallback() {
            @Override
            public void onSaved(Uri uri, String filePath) {
                Intent intent = new Intent(EmbedFrameEditingActivity.this, ShareActivity.class);
                intent.setData(uri);

                if (filePath != null) {
                    intent.putExtra("imageUrl", filePath);
                }

                startActivity(intent);

                finish();
            }
        }

        );
        saveTask.execute();
    }

    /**
     * Selects exactly one of the four shape icons for the four known drawables; any other id
     * leaves all four as they were.
     */
    public final void updateShapeSelection(int shapeResId) {
        switch (shapeResId) {
            case R.drawable.circle:
                circleIcon.setSelected(true);
                heartIcon.setSelected(false);
                starIcon.setSelected(false);
                rectangleIcon.setSelected(false);
                break;
            case R.drawable.heart:
                circleIcon.setSelected(false);
                heartIcon.setSelected(true);
                starIcon.setSelected(false);
                rectangleIcon.setSelected(false);
                break;
            case R.drawable.star:
                circleIcon.setSelected(false);
                heartIcon.setSelected(false);
                starIcon.setSelected(true);
                rectangleIcon.setSelected(false);
                break;
            case R.drawable.rectangle:
                circleIcon.setSelected(false);
                heartIcon.setSelected(false);
                starIcon.setSelected(false);
                rectangleIcon.setSelected(true);
                break;
        }
    }


    public final void loadFrameFromPath() {

        if (imagePath != null) new BitmapLoadTask(this, "file://" + imagePath, this, false).execute();
    }

    public final void applyFrameToStickers(Bitmap bitmap) {

        // Adds cropped images once for every point in the region config, passing the same rendered
        // bitmap and the whole config each time.
        for (int i = 0; i < cropRegionListObj.getPoints().size(); i++) {
            stickerView.addCroppedImages(bitmap, cropRegionListObj);
        }
    }

    /**
     * Must run after stickerView is assigned, since it sets the view's draw color and draw
     * listener, and before anything reads m_displaySize.
     */
    public final void initViews() {
        colorlayout = findViewById(R.id.colorRelative);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EmbedFrameEditingActivity.this);
        // The last color saved by the color picker is reused, with white when none was stored.
        int storedColor = prefs.getInt(ColorPicker.PREF_COLOR, Color.WHITE);
        stickerView.setDrawColor(storedColor);
        saveDialog = new ProgressDialog(this);
        saveDialog.setMessage(getString(R.string.msg_saving_img));
        saveDialog.setCancelable(false);

        shapeTool = findViewById(R.id.ll_shape_tool);
        RelativeLayout layout_font_tool = findViewById(R.id.ll_font_tool);
        RelativeLayout layout_sticker_tool = findViewById(R.id.ll_sticker_tool);
        RelativeLayout layout_save_tool = findViewById(R.id.ll_save_tool);

        RelativeLayout layout_save_tool_1 = findViewById(R.id.ll_save_tool);
        RelativeLayout layout_back_tool = findViewById(R.id.ll_back_tool);

        RelativeLayout layout_draw_tool = findViewById(R.id.ll_draw_tool);

        shapeIcon = findViewById(R.id.image_shape);
        textIcon = findViewById(R.id.image_text);
        drawIcon = findViewById(R.id.image_draw);
        imageViewBGicon = findViewById(R.id.image_background);
        stickerIcon = findViewById(R.id.image_sticker);

        circleIcon = findViewById(R.id.imageViewCircle);
        heartIcon = findViewById(R.id.imageViewheart);
        starIcon = findViewById(R.id.imageViewstar);
        rectangleIcon = findViewById(R.id.imageViewrectangle);
        shapeLabel = findViewById(R.id.txt_shape);
        textLabel = findViewById(R.id.txt_text);
        stickerLabel = findViewById(R.id.txt_sticker);
        bgLabel = findViewById(R.id.txt_background);
        drawLabel = findViewById(R.id.txt_draw);

        shapeSelectionLayout = findViewById(R.id.layoutShapeselection);

        // From API 21 the icons and labels are tinted with color-state lists, so the selected
        // flags set by highlightTool and updateShapeSelection change their colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            shapeIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            textIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            drawIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            imageViewBGicon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            stickerIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));

            ((ImageView) findViewById(R.id.iv_shape_done)).setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));

            // for shape icons
            circleIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_shape_icons));
            heartIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_shape_icons));
            starIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_shape_icons));
            rectangleIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_shape_icons));

            shapeLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            textLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            stickerLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            bgLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            drawLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
        }

        (findViewById(R.id.iv_shape_done)).setSelected(true);

        // Shape selection starts on the circle so the icons match the shape the first render will
        // use.
        currentShape = R.drawable.circle;
        updateShapeSelection(currentShape);

        shapeTool.setOnClickListener(this);
        layout_font_tool.setOnClickListener(this);
        layout_sticker_tool.setOnClickListener(this);

        layout_save_tool.setOnClickListener(this);
        layout_save_tool_1.setOnClickListener(this);
        layout_back_tool.setOnClickListener(this);

        layout_draw_tool.setOnClickListener(this);


        bottom_layout = findViewById(R.id.layoutbottomBar);
        layout_top_bar_free_hand = findViewById(R.id.layouttopBarFreeHand);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The screen size is stored here for onBitmapReady and addStickerFromPath.
        m_displaySize = getScreenSize(this);
        DisplayMetrics m = getResources().getDisplayMetrics();

        float d = m.density;

        stickerView.setDrawListener(this);
    }

    /**
     * Closes the shape panel and brings back the bottom bar; the View is not read, and
     * onActivityResult passes null.
     */
    public void onShapeSelectionDone(View v) {

        shapeSelectionLayout.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.VISIBLE);
    }

    public void onShapeSelectionClose(View v) {

        shapeSelectionLayout.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Each shape handler re-renders only when the shape actually changes, so tapping the current
     * shape starts no task.
     */
    public void onStarClick(View v) {
        if (this.currentShape != R.drawable.star) {
            this.currentShape = R.drawable.star;
            updateShapeSelection(currentShape);

            new GenrateBitmapShapeAsyncTask().execute(curFrame);
        }
    }

    public void onRectangleClick(View v) {
        if (this.currentShape != R.drawable.rectangle) {
            this.currentShape = R.drawable.rectangle;

            updateShapeSelection(currentShape);
            new GenrateBitmapShapeAsyncTask().execute(curFrame);
        }
    }

    public void onHeartClick(View v) {
        if (this.currentShape != R.drawable.heart) {
            this.currentShape = R.drawable.heart;
            updateShapeSelection(currentShape);

            new GenrateBitmapShapeAsyncTask().execute(curFrame);
        }
    }

    public void onCircleClick(View v) {
        if (this.currentShape != R.drawable.circle) {
            this.currentShape = R.drawable.circle;
            updateShapeSelection(currentShape);

            new GenrateBitmapShapeAsyncTask().execute(curFrame);
        }
    }

    /**
     * Decodes only the image bounds, which avoids loading the pixels. A wider image forces
     * landscape and a taller one portrait; a square or unreadable image, with 0 by 0 bounds,
     * leaves both the orientation and isLandscape unchanged.
     */
    public final void setOrientationFromImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int photoW = options.outWidth;
        int photoH = options.outHeight;
        if (photoW > photoH) {
            isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (photoH > photoW) {
            isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Loads a rendered text image at full size and adds it as a free overlay at the view's center;
     * a file that cannot be decoded is ignored.
     */
    public final void addTextImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            ImageEntity overlay = new ImageEntity(bitmap, getResources());
            stickerView.addOverlay(overlay);
            int[] centerPoint = {stickerView.getWidth() / 2, stickerView.getHeight() / 2};
            stickerView.resizeStickers(this, true, centerPoint);
            stickerView.invalidate();
        }
    }

    /**
     * Builds one row per region rectangle, read by index against the points list, so that list
     * must have at least as many entries. Each row holds that point's left and top followed by the
     * frame's overall width and height, which are the same in every row.
     */
    public static float[][] getFrameMatrix() {
        float[][] matrix = new float[cropRegionListObj.getRects().size()][4];

        for (int i = 0; i < cropRegionListObj.getRects().size(); i++) {
            matrix[i][0] = cropRegionListObj.getPoints().get(i).getLeft();
            matrix[i][1] = cropRegionListObj.getPoints().get(i).getTop();
            matrix[i][2] = cropRegionListObj.getWidth();
            matrix[i][3] = cropRegionListObj.getHeight();
        }
        return matrix;
    }

    /**
     * Finds the region under the touch point and unlocks its handle so a new photo can be chosen
     * there. The first region whose rectangle contains the point wins, and the rest are not
     * checked.
     */
    public final void hitTestStickerAt(MultiTouchHandler.TouchPoint touchPoint) {

        float[][] cropMatrix = getFrameMatrix();

        for (int i = 0; i < cropMatrix.length; i++) {
            float x = cropMatrix[i][0];
            float y = cropMatrix[i][1];
            // Region sizes are scaled by ShadowRenderer's static ratio and centered on the
            // region's point before they are mapped to the screen.
            float rectWidth = cropRegionListObj.getRects().get(i).width() * ShadowRenderer.ratio;
            float rectHeight = cropRegionListObj.getRects().get(i).height() * ShadowRenderer.ratio;
            RectF rectF = new RectF(x - rectWidth / 2, y - rectHeight / 2, x + rectWidth / 2, y + rectHeight / 2);

            rectF = mapToScreen(m_displaySize, rectF);

            // As in addStickerFromPath, a rectangle the view already holds for the region is used
            // ahead of the computed one.
            RectF hitRectArea = stickerView.getImageRect(i);

            if (hitRectArea == null) hitRectArea = rectF;

            if (hitRectArea.contains(touchPoint.getX(), touchPoint.getY())) {

                stickerView.unlockHandle(i);
                return;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> arrayImage = getIntent().getStringArrayListExtra("arrayImage");


        imagePath = getIntent().getStringExtra("imagePath");
        if (imagePath != null) {

            setOrientationFromImage(imagePath);
        }

        setContentView(R.layout.activity_embed_frame_editing);
        stickerView = findViewById(R.id.embed_view);
        initViews();

        // Registers for finished text drafts; onDestroy removes this listener.
        TalleTorManager.getInstance().addListener(this);

        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once so the default brush is set only after the first
                // layout pass.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                stickerView.getMeasuredWidth();
                stickerView.getMeasuredHeight();

                // Default free-hand brush: size 15, opacity 15, default mode.
                BrushObject br = new BrushObject();
                br.setBrushSize(15);
                br.setBrushOpacity(15);
                br.setBrushMode(BrushMode.DEFAULT);

                stickerView.setDrawingObject(br);
                stickerView.invalidate();
            }
        });

        setupStickerListeners();
        loadFrameFromPath();

        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(this);
        }
    }

    public final void setupStickerListeners() {


        // Despite the setter's name, it registers the view's sticker callbacks: a press opens a
        // delete option, and a handle tap opens the gallery for that region.
        stickerView.setOnLongClickListener(new EmbedStickerView.StickerListener() {


            @Override
            public void onStickerReleased(final Object image, final MultiTouchHandler.TouchPoint touchedPoint) {

            }

            @Override
            public void onStickerPressed(final Object image, final MultiTouchHandler.TouchPoint touchedPoint) {

                if (image != null) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(EmbedFrameEditingActivity.this);
                    builder.setTitle(R.string.title_choose_option);
                    builder.setItems(R.array.Options1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Option 0 removes the pressed item; removing a photo also unlocks its
                            // region's handle so the slot can be filled again.
                            if (which == 0) {
                                stickerView.removeSticker(image);

                                if (image instanceof ImageEntity) {

                                    hitTestStickerAt(touchedPoint);
                                }

                                stickerView.invalidate();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onHandleTapped(int editIndex, int selectedRegionIndex) {
                // The view reports which region's handle was tapped; addStickerFromPath reads this
                // index once the gallery result comes back.
                selectedRectIndex = selectedRegionIndex;
                openGallery();
            }
        });
    }

    /**
     * The current canvas reaches the text editor through a static bitmap field, and the landscape
     * editor is used when the frame image is wider than it is tall. The finished text returns
     * through TalleTorManager to onTalleTorReady, not through onActivityResult.
     */
    public final void openTextEditor(final String text) {
        // The editor receives a snapshot of the whole view at its current size, not just the frame
        // bitmap.
        if (!isLandscape) {
            AddTextActivity.cachedBitmap = captureStickerView();
            Intent textEditorIntent = new Intent(this, AddTextActivity.class);
            textEditorIntent.putExtra("text", text);
            startActivity(textEditorIntent);
        } else {
            AddTextLandscapeActivity.sourceBitmap = captureStickerView();
            Intent textEditorIntent = new Intent(this, AddTextLandscapeActivity.class);
            textEditorIntent.putExtra("text", text);
            startActivity(textEditorIntent);
        }
    }

    @Override
    public void onTalleTorReady(TalleTorDraft talleTorObject) {
        applyEditedImage(talleTorObject);
    }

    public final void applyEditedImage(TalleTorDraft draft) {
        // The fade transition is applied when the draft arrives; a null draft adds nothing.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        if (draft != null) {
            stickerView.addSticker(draft.getSticker());
            stickerView.invalidate();
        }
    }

    /**
     * Snapshots the view at its current size in ARGB_8888 by drawing it onto a new canvas; before
     * layout the size is 0, and createBitmap rejects that.
     */
    public final Bitmap captureStickerView() {

        Bitmap bmp = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        stickerView.draw(canvas);
        return bmp;
    }


    /**
     * The picked photo comes back under request code 835 and is placed into the region in
     * selectedRectIndex.
     */
    public final void openGallery() {
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.GALLERY.toString());
        startActivityForResult(intent, 835);
    }

    @Override
    public void onDrawStarted() {
        if (isLandscape) {
            hideFreeHandBar();
        }
    }

    public final void hideFreeHandBar() {
        // The bar is moved down by its own height, so it leaves its area instead of being removed
        // from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            layout_top_bar_free_hand.animate()
                    .translationY(layout_top_bar_free_hand.getHeight()).setInterpolator(new AccelerateInterpolator(2));
        } else {
            layout_top_bar_free_hand.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDrawFinished() {
        if (isLandscape) {

            showFreeHandBar();
        }
    }

    @Override
    public void onDrawingObjectChanged(Object drawingsObject) {
        if (drawingsObject != null) {
            stickerView.setDrawingObject(drawingsObject);
            this.drawingsObject = (DrawingObject) drawingsObject;

            int drawType = ((DrawingObject) drawingsObject).getDrawingTool();
            int shapeType = ((DrawingObject) drawingsObject).getShapeOption();
            int strokeWidth = (int) ((DrawingObject) drawingsObject).getBrushSize();
            int brushColor = ((DrawingObject) drawingsObject).getDrawColor();
            int opacity = ((DrawingObject) drawingsObject).getBrushOpacity();

            sharedBrushSettings = new DrawingSettings();
            sharedBrushSettings.setDrawingTool(drawType);
            sharedBrushSettings.setShapeOption(shapeType);
            sharedBrushSettings.setBrushSize(strokeWidth);
            sharedBrushSettings.setDrawColor(brushColor);
            sharedBrushSettings.setBrushOpacity(opacity);

        }
    }

    /**
     * Creates a new picker on each call, starting from red and from the last copied brush
     * settings, which stay null until onDrawingObjectChanged runs. Its view goes into colorlayout,
     * which stays clickable while the picker shows and is made unclickable by either listener
     * callback or when the picker closes.
     */
    public void toggleColorPicker() {
        ColorPicker.Listener listener = new ColorPicker.Listener() {

            @Override
            public void onColorChanged(ColorPicker picker, int color) {
                EmbedFrameEditingActivity.this.colorlayout.setClickable(false);

            }

            @Override
            public void onPickerClosed(ColorPicker picker) {
                EmbedFrameEditingActivity.this.colorlayout.setClickable(false);

            }
        };
        this.colorPicker = new ColorPicker(this, Color.RED, true, listener, this, sharedBrushSettings);


        if (this.colorPicker.isOpen()) {
            this.colorlayout.removeView(this.mColorPickerViewObj);
            this.colorPicker.hide();
        } else {
            this.mColorPickerViewObj = this.colorPicker.createView();
            this.colorlayout.addView(this.mColorPickerViewObj);
            this.colorPicker.show();
            this.colorlayout.setClickable(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_mirror_effect, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_save:
                saveImage();
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the listener from the TalleTorManager singleton, which would otherwise keep holding
     * this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TalleTorManager.getInstance().removeListener(this);
    }

}
