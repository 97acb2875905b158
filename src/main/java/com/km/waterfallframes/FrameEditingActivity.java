/*
 * Builds an edited picture from a background image path and an optional cut-out path, both passed
 * in the launching Intent, then saves the result and opens ShareActivity. onCreate reads both
 * paths, may lock the screen orientation from the image's proportions, wires the tool bar, and
 * waits for the StickerView's first layout before loading the background on the thread pool; once
 * the background is set, the cut-out is scaled and placed on top as an overlay. Tool bar clicks go
 * through onClick to the text, sticker, draw and save actions, and their results come back through
 * onActivityResult and onTalleTorReady, which add overlays or stickers to the same StickerView.
 * Brush changes come back through onDrawingObjectChanged into styleSettings, which each new colour
 * picker receives.
 */
package com.km.waterfallframes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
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
import android.view.animation.Animation;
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
import com.km.waterfallframes.view.StickerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.imaging.ProcessDialog;
import com.editing.draw.ColorPicker;
import com.editing.draw.objects.BrushObject;
import com.editing.draw.objects.DrawingObject;
import com.editing.draw.settings.DrawingSettings;
import com.editing.draw.core.BrushMode;
import com.editing.draw.core.DrawingObjectListener;
import app.view.shape.ImageEntity;
import app.common.view.shape.MultiTouchHandler;
import app.image.ImageEntityHolder;
import app.imaging.BitmapLoader;
import app.image.ImageSaveTask;
import com.km.textartlibnew.core.TalleTorManager;
import com.km.textartlibnew.model.TalleTorDraft;

import java.io.File;
import java.util.ArrayList;

/**
 * Editor screen that lays stickers, text art and freehand drawing over a background image held by
 * the StickerView, then saves and hands the result to ShareActivity. It registers itself with
 * TalleTorManager in onCreate and removes itself in onDestroy, so each registration is paired with
 * a removal.
 */
public class FrameEditingActivity extends AppCompatActivity implements View.OnClickListener, DrawingObjectListener, TalleTorManager.TalleTorListener, StickerView.StickerDrawListener {
    /**
     * Created anew on each loadStickerPaths call and dismissed when that call's background work
     * has finished.
     */
    public ProgressDialog loadingDialog;
    public View popupView;
    /**
     * Read from the Intent extra "trimmedPath"; when it is null, only the background is loaded and
     * no cut-out is placed.
     */
    public String trimmedPath;
    public RelativeLayout colorLayout;
    /**
     * Replaced by a fresh picker on every toggleColorPopup call; stays null until the first call,
     * which is why onBackPressed checks it for null.
     */
    public ColorPicker colorPopup;

    /**
     * Filled by initViews from the display size; openAddText compares the two values to choose the
     * portrait or landscape text screen, and loadTextImage uses their halves as the placement
     * centre.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * onClick and onBackPressed swap these two bars, showing one and hiding the other when
     * freehand drawing is entered or left.
     */
    public LinearLayout bottomBar;
    public View topBarFreeHand;
    public String imagePath;

    /**
     * highlightTool sets their selected state; on Lollipop and later, initViews gives them a
     * colour state list, so the selected state changes their colour.
     */
    public ImageView textIcon, stickerIcon, backgroundIcon, drawIcon;
    public TextView textLabel, stickerLabel, backgroundLabel, drawLabel;

    /**
     * Built in initViews with a message and as non-cancelable.
     */
    public ProgressDialog savingDialog;
    public StickerView stickerView;
    /**
     * Set true only by adjustOrientation, for images wider than tall; onDrawStart and onDrawEnd
     * slide the freehand bar only when it is true.
     */
    public boolean landscape;
    /**
     * Passed to every ColorPicker that toggleColorPopup builds; it stays null until
     * onDrawingObjectChanged first receives a non-null brush.
     */
    public DrawingSettings styleSettings;
    public DrawingObject drawingObject;


    /**
     * Shows a loading dialog, then decodes each path with ImageLoader off the main thread and
     * publishes each decoded bitmap as its own progress update, so stickers appear one by one as
     * they load. Paths that fail to decode are skipped without a message.
     */
    public final void loadStickerPaths(ArrayList<String> pathList) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle(getString(R.string.txt_please_wait));
        loadingDialog.setMessage(getString(R.string.loading_image));
        loadingDialog.show();

        new AsyncTask<Void, ImageEntity, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                // A null list publishes nothing; onPostExecute still runs and dismisses the
                // dialog.
                if (pathList == null) {
                    return null;
                }
                for (int i = 0; i < pathList.size(); i++) {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(pathList.get(i));
                    if (bitmap != null) {
                        ImageEntity alphaEntity = new ImageEntity(bitmap, getResources());
                        publishProgress(alphaEntity);
                    }
                }


                return null;
            }

            // The view's lists are changed on the main thread, where it draws and takes touches.
            @Override
            public void onProgressUpdate(ImageEntity... alphaEntity) {
                stickerView.addOverlay(alphaEntity[0]);
                // The centre comes from the view's current size; for a 1080 by 1500 view it is
                // {540, 750}. updateLastObjectSize runs right after addOverlay, so it applies to
                // the overlay just added.
                int centerPointOfCanvas[] =
                        {
                                stickerView.getWidth() / 2,
                                stickerView.getHeight() / 2};
                stickerView.updateLastObjectSize(FrameEditingActivity.this, true, centerPointOfCanvas);
            }

            @Override
            public void onPostExecute(Void aVoid) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                stickerView.invalidate();
                super.onPostExecute(aVoid);
            }
        }.execute();


    }

    /**
     * Saves only when the view holds at least one image or one sticker or text item; otherwise it
     * shows a toast and nothing is captured.
     */
    public final void saveImage() {

        topBarFreeHand.setVisibility(View.GONE);
        if (stickerView.getImages().size() > 0 || stickerView.getStickersAndText().size() > 0) {


            // Freehand mode is turned off and every object is deselected before the capture, so
            // the bitmap is drawn with nothing in a selected state; the capturing flag is raised
            // only around captureStickerView and lowered right after it.
            stickerView.setFreHandDrawMode(false);


            stickerView.capturing = true;
            stickerView.deselectAll();
            Bitmap bitmap = captureStickerView();

            stickerView.capturing = false;
            shareBitmap(bitmap);
        } else {
            Toast.makeText(this, R.string.add_photo_msg, Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * ImageSaveTask writes the bitmap; on success, ShareActivity gets the saved Uri as its data
     * and the file path under "imageUrl" when the path is known. finish() then closes this editor,
     * so going back from the share screen does not return here.
     */
    public final void shareBitmap(Bitmap bitmap) {

        new ImageSaveTask(this, bitmap, true, new ImageSaveTask.SaveCallback() {
            @Override
            public void onSaved(Uri imageUri, String imagePath) {
                Intent shareIntent = new Intent(FrameEditingActivity.this,
                        ShareActivity.class);
                shareIntent.setData(imageUri);
                if (imagePath != null) {
                    shareIntent.putExtra("imageUrl", imagePath);
                }
                startActivity(shareIntent);
                finish();
            }
        }).execute();
    }


    /**
     * The font and sticker ids clear every icon and label, the draw id selects only the draw pair,
     * and the save id flips the background pair's state while clearing the rest. Any other id
     * leaves all eight views unchanged.
     */
    public final void highlightTool(int id) {


        if (id == R.id.ll_font_tool) {
            textIcon.setSelected(false);
            drawIcon.setSelected(false);
            backgroundIcon.setSelected(false);
            stickerIcon.setSelected(false);

            textLabel.setSelected(false);
            stickerLabel.setSelected(false);
            backgroundLabel.setSelected(false);
            drawLabel.setSelected(false);
        }

        if (id == R.id.ll_draw_tool) {
            textIcon.setSelected(false);
            drawIcon.setSelected(true);
            backgroundIcon.setSelected(false);
            stickerIcon.setSelected(false);

            textLabel.setSelected(false);
            stickerLabel.setSelected(false);
            backgroundLabel.setSelected(false);
            drawLabel.setSelected(true);
        }

        if (id == R.id.ll_save_tool) {
            textIcon.setSelected(false);
            drawIcon.setSelected(false);
            if (backgroundIcon.isSelected()) {
                backgroundIcon.setSelected(false);
            } else {
                backgroundIcon.setSelected(true);
            }
            stickerIcon.setSelected(false);

            textLabel.setSelected(false);
            stickerLabel.setSelected(false);
            if (backgroundLabel.isSelected()) {
                backgroundLabel.setSelected(false);
            } else {
                backgroundLabel.setSelected(true);
            }
            drawLabel.setSelected(false);
        }

        if (id == R.id.ll_sticker_tool) {
            textIcon.setSelected(false);
            drawIcon.setSelected(false);
            backgroundIcon.setSelected(false);
            stickerIcon.setSelected(false);

            textLabel.setSelected(false);
            stickerLabel.setSelected(false);
            backgroundLabel.setSelected(false);
            drawLabel.setSelected(false);
        }


    }

    /**
     * Builds a new picker with red as its starting colour, this activity as its drawing listener
     * and the current styleSettings. When the picker reports itself open, its view is removed and
     * hidden; otherwise its view is created, added to colorLayout and shown. Both listener
     * callbacks make colorLayout non-clickable again.
     */
    public void toggleColorPopup() {
        colorPopup = new ColorPicker(FrameEditingActivity.this,
                Color.RED, true,
                new ColorPicker.Listener() {
                    @Override
                    public void onColorChanged(ColorPicker colorPopup, int color) {
                        colorLayout.setClickable(false);
                    }

                    @Override
                    public void onPickerClosed(ColorPicker colorPopup) {
                        colorLayout.setClickable(false);
                    }
                }, this, styleSettings);

        if (colorPopup.isOpen()) {
            colorLayout.removeView(popupView);
            colorPopup.hide();
        } else {
            popupView = colorPopup.createView();
            colorLayout.addView(popupView);
            colorPopup.show();
            colorLayout.setClickable(true);
        }

    }


    /**
     * Despite its name, this method moves topBarFreeHand: on API 12 and later it slides the bar
     * back to translation 0 with a decelerating curve, and on older versions it only makes the bar
     * visible.
     */
    public final void showBottomBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            topBarFreeHand.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));

        } else {
            topBarFreeHand.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A file that cannot be decoded gives a null bitmap, and nothing is added. The centre is half
     * the screen size, not half the view size as in loadStickerPaths; for a 1080 by 1920 screen it
     * is {540, 960}.
     */
    public final void loadTextImage(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            ImageEntity alphaEntity = new ImageEntity(bitmap, getResources());
            stickerView.addOverlay(alphaEntity);

            int centerPointOfCanvas[] =
                    {screenWidth / 2,
                            screenHeight / 2};
            stickerView.updateLastObjectSize(this, true, centerPointOfCanvas);
            stickerView.invalidate();
        }

    }

    /**
     * inJustDecodeBounds reads only the image size, without allocating pixels. A 4000 by 3000
     * image locks landscape; a 3000 by 4000 image locks portrait. A square image, or an unreadable
     * file (BitmapFactory then reports -1 for both sizes), leaves the orientation unchanged.
     */
    public final void adjustOrientation(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        if (imageWidth > imageHeight) {
            // A landscape image drops any stored entity, so the trimmed image gets the computed
            // placement.
            ImageEntityHolder.getInstance().setEntity(null);
            landscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (imageHeight > imageWidth) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Forwards the finished draft, which may be null, to applyDrawingResult.
     */
    @Override
    public void onTalleTorReady(TalleTorDraft draft) {
        applyDrawingResult(draft);
    }

    @Override
    public void onDrawingObjectChanged(Object drawingObject) {

        if (drawingObject != null) {

            stickerView.setDrawingObject(drawingObject);
            this.drawingObject = (DrawingObject) drawingObject;
            int drawColor = this.drawingObject.getDrawColor();
            int brushOpacity = this.drawingObject.getBrushOpacity();
            int brushSize = (int) this.drawingObject.getBrushSize();
            int shapeOption = this.drawingObject.getShapeOption();
            int drawingTool = this.drawingObject.getDrawingTool();
            // DrawingSettings is rebuilt from the current brush, so the next colour popup opens with
            // these values.
            styleSettings = new DrawingSettings();
            styleSettings.setDrawColor(drawColor);
            styleSettings.setBrushOpacity(brushOpacity);
            styleSettings.setBrushSize(brushSize);
            styleSettings.setShapeOption(shapeOption);
            styleSettings.setDrawingTool(drawingTool);

        }


    }

    /**
     * In landscape, onDrawStart slides the freehand bar away while a stroke is drawn, and this
     * brings it back once the stroke ends.
     */
    @Override
    public void onDrawEnd() {
        if (landscape == true) {
            showBottomBar();
        }

    }

    @Override
    public void onDrawStart() {
        if (landscape == true) {
            hideBottomBar();
        }


    }

    /**
     * Any result other than RESULT_OK sets this activity's own result to RESULT_CANCELED and adds
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Reads the "textimgurl" extra and places that image; a missing Intent or a
                // missing extra adds nothing.
                case 214: {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            String imagePath = data.getStringExtra("textimgurl");
                            if (imagePath != null) {
                                loadTextImage(imagePath);
                            }
                        }
                    }
                    break;
                }
                // 215 is the request code that the sticker tool uses in onClick; the returned list
                // of paths is loaded through loadStickerPaths.
                case 215: {
                    ArrayList<String> pathList = data.getStringArrayListExtra("StickerpathList");
                    loadStickerPaths(pathList);
                    break;
                }
            }
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Back is handled in three levels: an open colour popup is closed first, then freehand mode is
     * left and the bottom bar comes back, and only after that does the default back behaviour run.
     */
    @Override
    public void onBackPressed() {
        if (colorPopup != null && colorPopup.isOpen()) {
            colorLayout.removeView(popupView);
            colorLayout.setClickable(false);
            colorPopup.hide();
        } else {
            if (topBarFreeHand.isShown()) {
                stickerView.setFreHandDrawMode(false);
                topBarFreeHand.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                if (e.c.a.a.h(getApplication())) {
                    e.c.a.a.j(this);
                }
                super.onBackPressed();
            }
        }

    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            // Leaves freehand mode and opens the text screen with no preset text; the current
            // canvas is captured in openAddText.
            case R.id.ll_font_tool:
                highlightTool(R.id.ll_font_tool);
                topBarFreeHand.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                openAddText(null);
                break;

            // Freehand mode is turned off before the sticker picker opens; its result comes back
            // under request code 215.
            case R.id.ll_sticker_tool:
                highlightTool(R.id.ll_sticker_tool);
                stickerView.setFreHandDrawMode(false);
                topBarFreeHand.setVisibility(View.GONE);
                Intent in = new Intent(this, StickerCategoryActivity.class);
                startActivityForResult(in, 215);
                break;

            // saveImage also hides the freehand bar and turns off freehand mode, so the same steps
            // here run twice in a row.
            case R.id.ll_save_tool:
                stickerView.setFreHandDrawMode(false);
                topBarFreeHand.setVisibility(View.GONE);
                saveImage();
                break;

            case R.id.ll_back_tool:
                onBackPressed();
                break;

            // Toggles the freehand bar. When the bar opens, the colour popup is toggled as well
            // and the bottom bar is hidden. Freehand mode is switched on in both branches, even
            // when the bar is being closed.
            case R.id.ll_draw_tool:
                highlightTool(R.id.ll_draw_tool);
                if (topBarFreeHand.isShown()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    topBarFreeHand.setVisibility(View.GONE);
                    Animation slideup = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.grid_collage_bottom_to_up_anim);
                    topBarFreeHand.startAnimation(slideup);
                } else {
                    toggleColorPopup();
                    bottomBar.setVisibility(View.GONE);
                    topBarFreeHand.setVisibility(View.VISIBLE);
                    Animation slideup = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.grid_collage_bottom_to_up_anim);
                    topBarFreeHand.startAnimation(slideup);

                }
                stickerView.setFreHandDrawMode(true);
                break;


            // Leaves freehand mode and brings the bottom bar back only when the freehand bar was
            // showing.
            case R.id.imageViewDoneClick:
                stickerView.setFreHandDrawMode(false);
                if (topBarFreeHand.isShown()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    topBarFreeHand.setVisibility(View.GONE);
                }
                break;


            // Undo, redo and the brush size button each switch freehand mode back on before acting
            // on the drawing.
            case R.id.imageViewUndoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.undo();
                break;

            case R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                break;

            case R.id.imageViewBrushSize:
                stickerView.setFreHandDrawMode(true);
                toggleColorPopup();
                break;

        }
    }

    /**
     * Tries Display.getSize first and falls back to the deprecated width and height getters when
     * that method is missing at run time.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static android.graphics.Point getDisplaySize(final Display display) {
        final android.graphics.Point point = new android.graphics.Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * The orientation request happens before setContentView, so the layout is inflated after the
     * screen's orientation has been requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getIntent().getStringExtra("imagePath");
        trimmedPath = getIntent().getStringExtra("trimmedPath");
        if (imagePath != null) {
            adjustOrientation(imagePath);
        }
        setContentView(R.layout.activity_frame_editing);
        stickerView = findViewById(R.id.filmstrip_view);
        initViews();
        TalleTorManager.getInstance().addListener(this);
        // The listener removes itself on its first call, so the default brush and the background
        // load run once, after the view has a measured size for placing the cut-out.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int initialStickerViewWidth = stickerView.getMeasuredWidth();
                int initialStickerViewHeight = stickerView.getMeasuredHeight();
                // The default brush uses size 15, opacity 15 and BrushMode.DEFAULT.
                BrushObject brushObject = new BrushObject();
                brushObject.setBrushSize(15f);
                brushObject.setBrushOpacity(15f);
                brushObject.setBrushMode(BrushMode.DEFAULT);
                stickerView.setDrawingObject(brushObject);
                stickerView.invalidate();
                requestBackgroundLoad(imagePath);


            }
        });
        setupStickerListeners();
        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(this);
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TalleTorManager.getInstance().removeListener(this);
    }

    /**
     * Handles the save action and the home button, then always returns the superclass result.
     */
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
     * The fade transition is set even when the draft is null; only a non-null draft adds its
     * sticker and redraws the view.
     */
    public final void applyDrawingResult(TalleTorDraft result) {

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        if (result != null) {

            stickerView.addSticker(result.getSticker());
            stickerView.invalidate();


        }

    }


    /**
     * Draws the view into an ARGB_8888 bitmap of its current size, at 4 bytes per pixel, so 1080
     * by 1500 takes about 6.5 MB. The view must already be laid out, because Bitmap.createBitmap
     * rejects a width or height of zero.
     */
    public final Bitmap captureStickerView() {
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        stickerView.draw(canvas);
        return bitmap;
    }


    public final void hideBottomBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            topBarFreeHand.animate().translationY(topBarFreeHand.getHeight()).setInterpolator(new AccelerateInterpolator(2));

        } else {
            topBarFreeHand.setVisibility(View.GONE);
        }

    }


    /**
     * Releasing a touched object opens a dialog of options, where only the first entry (index 0)
     * removes that object; a release with no object opens nothing. A long press has no effect.
     * Registering this activity as the draw listener is what drives onDrawStart and onDrawEnd.
     */
    public final void setupStickerListeners() {
        stickerView.setOnLongClickListener(new StickerView.StickerTouchListener() {
            @Override
            public void onStickerReleased(final Object releasedObject, MultiTouchHandler.TouchPoint touchInfo) {
                if (releasedObject != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(FrameEditingActivity.this);
                    builder.setTitle(R.string.title_choose_option);
                    builder.setItems(R.array.Options1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                stickerView.removeObject(releasedObject);
                                stickerView.invalidate();
                            }

                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onStickerLongPress(Object moveObject, MultiTouchHandler.TouchPoint touchInfo) {
            }
        });
        stickerView.setDrawListener(this);

    }


    /**
     * The starting draw colour is read from the default SharedPreferences under
     * ColorPicker.PREF_COLOR, with white when nothing is stored.
     */
    public final void initViews() {
        colorLayout = findViewById(R.id.colorRelative);
        stickerView.setDrawColor(PreferenceManager.getDefaultSharedPreferences(this).getInt(ColorPicker.PREF_COLOR, Color.WHITE));
        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.msg_saving_img));
        savingDialog.setCancelable(false);
        RelativeLayout ll_font_tool = findViewById(R.id.ll_font_tool);
        RelativeLayout ll_sticker_tool = findViewById(R.id.ll_sticker_tool);
        RelativeLayout ll_save_tool = findViewById(R.id.ll_save_tool);
        RelativeLayout ll_draw_tool = findViewById(R.id.ll_draw_tool);
        RelativeLayout ll_saved_tool = findViewById(R.id.ll_save_tool);
        RelativeLayout ll_back_tool = findViewById(R.id.ll_back_tool);

        textIcon = findViewById(R.id.image_text);
        drawIcon = findViewById(R.id.image_draw);
        backgroundIcon = findViewById(R.id.image_background);
        stickerIcon = findViewById(R.id.image_sticker);

        textLabel = findViewById(R.id.txt_text);
        stickerLabel = findViewById(R.id.txt_sticker);
        backgroundLabel = findViewById(R.id.txt_background);
        drawLabel = findViewById(R.id.txt_draw);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            drawIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            backgroundIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            stickerIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));

            textLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            stickerLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            backgroundLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            drawLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
        }

        ll_font_tool.setOnClickListener(this);
        ll_sticker_tool.setOnClickListener(this);
        ll_save_tool.setOnClickListener(this);
        ll_draw_tool.setOnClickListener(this);
        ll_saved_tool.setOnClickListener(this);
        ll_back_tool.setOnClickListener(this);

        LinearLayout ll_left_option = findViewById(R.id.ll_left_option);
        LinearLayout ll_Right_option = findViewById(R.id.ll_right_option);

        bottomBar = findViewById(R.id.layoutbottomBar);
        topBarFreeHand = findViewById(R.id.layouttopBarFreeHand);


        // The display size is stored in screenWidth and screenHeight, which openAddText and
        // loadTextImage read later.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = FrameEditingActivity.getDisplaySize(display);
        screenWidth = size.x;
        screenHeight = size.y;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final float density = displayMetrics.density;

    }

    /**
     * Hands the current canvas to the text screen through a static field on that activity. A width
     * smaller than the height picks the portrait screen, so 1080 by 2340 opens AddTextActivity; a
     * square or wide screen opens AddTextLandscapeActivity.
     */
    public final void openAddText(String text) {
        if (screenWidth < screenHeight) {
            AddTextActivity.cachedBitmap = captureStickerView();
            Intent intent = new Intent(FrameEditingActivity.this, AddTextActivity.class);
            intent.putExtra("text", text);
            startActivity(intent);
        } else {
            AddTextLandscapeActivity.sourceBitmap = captureStickerView();
            Intent intent = new Intent(FrameEditingActivity.this, AddTextLandscapeActivity.class);
            intent.putExtra("text", text);
            startActivity(intent);
        }


    }

    /**
     * Keeps the most recent load task; requestBackgroundLoad replaces it on each call.
     */
    public AsyncTask<String, Integer, Bitmap> loadTask;

    /**
     * Loads the background at the display's pixel size on the thread pool. Any exception gives a
     * null bitmap, and a null bitmap finishes the activity; a loaded bitmap becomes the view's
     * background before the cut-out is handled.
     */
    public final void requestBackgroundLoad(String imagePath) {
        loadTask = new AsyncTask<String, Integer, Bitmap>() {
            public ProcessDialog dialog;

            @Override
            public Bitmap doInBackground(String... params) {
                try {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    Uri imageUri = Uri.fromFile(new File(params[0]));
                    return BitmapLoader.loadBitmap(getBaseContext(), imageUri,
                            metrics.widthPixels, metrics.heightPixels);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onPostExecute(final Bitmap result) {
                if (dialog != null)
                    dialog.dismissDialog();

                if (result != null) {
                    stickerView.setBitmap(result);
                    stickerView.invalidate();
                    try {

                        // With no cut-out path, the background stays alone on the view.
                        if (trimmedPath == null) {
                            return;
                        }
                        ImageEntity stickerRect = ImageEntityHolder.getInstance().getEntity();
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        Uri imageUri = Uri.fromFile(new File(trimmedPath));

                        Bitmap targetBitmap = BitmapLoader.loadBitmap(getBaseContext(), imageUri,
                                metrics.widthPixels, metrics.heightPixels);

                        // The trimmed image is scaled to fit half the width or three quarters of the
                        // height and placed at the bottom centre, unless a stored frame exists.
                        Bitmap scaledBitmap;
                        Rect canvasFrame = stickerView.getBackgroundDest();
                        // For a 1000 by 1200 frame, the targets are 500 and 900. 500 is less than
                        // 900, so the width is fitted: an 800 by 600 cut-out scales to 500 by 375
                        // (500 * 600 / 800, using integer division), centred horizontally on the
                        // view's width and resting on the frame's bottom edge.
                        int targetWidth = (int) (canvasFrame.width() * 0.5);
                        int targetHeight = (int) (canvasFrame.height() * 0.75);
                        if (targetWidth < targetHeight) {
                            int scaledHeight = (targetWidth * targetBitmap.getHeight()) / targetBitmap.getWidth();
                            scaledBitmap = Bitmap.createScaledBitmap(targetBitmap, targetWidth, scaledHeight, true);

                            RectF bottomCentreRect = new RectF((stickerView.getWidth() / 2) - (scaledBitmap.getWidth() / 2),
                                    canvasFrame.bottom - scaledBitmap.getHeight(),
                                    (stickerView.getWidth() / 2) + (scaledBitmap.getWidth() / 2),
                                    canvasFrame.bottom);
                            // A stored entity from ImageEntityHolder overrides the computed
                            // bottom-centre rectangle with its own bounds. adjustOrientation
                            // clears it for landscape images.
                            if (stickerRect != null) {
                                RectF storedRect = new RectF();
                                storedRect.left = stickerRect.getBounds().left;
                                storedRect.top = stickerRect.getBounds().top;
                                storedRect.right = stickerRect.getBounds().right;
                                storedRect.bottom = stickerRect.getBounds().bottom;
                                ImageEntity alphaEntity = new ImageEntity(scaledBitmap, getResources());
                                // Existing stickers and text are cleared first, so the cut-out
                                // becomes the only overlay before updateLastFrame places it.
                                stickerView.clearStickersAndText();
                                stickerView.addOverlay(alphaEntity);
                                stickerView.updateLastFrame(FrameEditingActivity.this, storedRect, true);
                                stickerView.invalidate();
                            } else {
                                ImageEntity alphaEntity = new ImageEntity(scaledBitmap, getResources());
                                stickerView.clearStickersAndText();
                                stickerView.addOverlay(alphaEntity);
                                stickerView.updateLastFrame(FrameEditingActivity.this, bottomCentreRect, true);
                                stickerView.invalidate();
                            }

                        } else {
                            // For a 2000 by 1000 frame, the targets are 1000 and 750. 1000 is not
                            // less than 750, so the height is fitted: a 400 by 800 cut-out scales
                            // to 375 by 750 (750 * 400 / 800).
                            int scaledWidth = (targetHeight * targetBitmap.getWidth()) / targetBitmap.getHeight();
                            scaledBitmap = Bitmap.createScaledBitmap(targetBitmap, scaledWidth, targetHeight, true);
                            RectF bottomCentreRect = new RectF((stickerView.getWidth() / 2) - (scaledBitmap.getWidth() / 2),
                                    canvasFrame.bottom - scaledBitmap.getHeight(),
                                    (stickerView.getWidth() / 2) + (scaledBitmap.getWidth() / 2),
                                    canvasFrame.bottom);
                            if (stickerRect != null) {
                                RectF storedRect = new RectF();
                                storedRect.left = stickerRect.getBounds().left;
                                storedRect.top = stickerRect.getBounds().top;
                                storedRect.right = stickerRect.getBounds().right;
                                storedRect.bottom = stickerRect.getBounds().bottom;
                                ImageEntity alphaEntity = new ImageEntity(scaledBitmap, getResources());
                                stickerView.clearStickersAndText();
                                stickerView.addOverlay(alphaEntity);
                                stickerView.updateLastFrame(FrameEditingActivity.this, storedRect, true);
                                stickerView.invalidate();
                            } else {
                                ImageEntity alphaEntity = new ImageEntity(scaledBitmap, getResources());
                                stickerView.clearStickersAndText();
                                stickerView.addOverlay(alphaEntity);
                                stickerView.updateLastFrame(FrameEditingActivity.this, bottomCentreRect, true);
                                stickerView.invalidate();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The background stays; the user is told the cut-out could not be placed.
                        Toast.makeText(FrameEditingActivity.this, R.string.image_cannot_loaded, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onPreExecute() {
                dialog = new ProcessDialog(FrameEditingActivity.this);
            }
        };

        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);

    }


    /**
     * These static helpers return the activity's fields as they are and add no checks of their
     * own.
     */
    public static StickerView getStickerView(FrameEditingActivity context) {
        return context.stickerView;
    }


    /**
     * Delegates to the instance method, so every call starts a new load and replaces loadTask.
     */
    public static void requestBackgroundLoad(FrameEditingActivity frameEditingActivity, String imagePath) {
        frameEditingActivity.requestBackgroundLoad(imagePath);
    }

    public static String getImagePath(FrameEditingActivity frameEditingActivity) {
        return frameEditingActivity.imagePath;
    }

    public static RelativeLayout getColorLayout(FrameEditingActivity frameEditingActivity) {
        return frameEditingActivity.colorLayout;
    }

    public static ProgressDialog getLoadingDialog(FrameEditingActivity frameEditingActivity) {
        return frameEditingActivity.loadingDialog;
    }

    public static String getTrimmedPath(FrameEditingActivity frameEditingActivity) {
        return frameEditingActivity.trimmedPath;
    }


}
