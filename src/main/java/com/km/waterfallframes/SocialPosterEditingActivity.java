/*
 * This screen composes an image on a StickerView. A cropped bitmap becomes the base once layout
 * first completes, and gallery photos, stickers, text results and freehand strokes are layered
 * over it. Bottom-bar taps go through onClick, which opens the gallery, the sticker fragment or
 * screen, the drawing top bar or the text editor. Results return through onActivityResult, the
 * StickerListFragment callbacks and the TalleTorManager listener. viewRect is sized from the base
 * bitmap and bounds every image loaded later. Saving renders the view to a bitmap, stores it with
 * ImageSaveTask, opens ShareActivity and closes this screen.
 */
package com.km.waterfallframes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.imaging.AppPreferences;
import app.imaging.ImageScaling;
import app.imaging.ImageUtils;
import app.imaging.ProcessDialog;
import com.editing.draw.ColorPicker;
import com.editing.draw.core.BrushMode;
import com.editing.draw.core.DrawingObjectListener;
import com.editing.draw.objects.BrushObject;
import com.editing.draw.objects.DrawingObject;
import com.editing.draw.settings.DrawingSettings;
import app.crop.ui.CropFragment;
import app.gallery.lib.sticker.StickerListFragment;
import app.view.shape.ImageEntity;
import app.common.view.shape.MultiTouchHandler;
import app.image.ImageSaveTask;
import app.image.UriCopyTask;
import com.km.textartlibnew.core.TalleTorManager;
import com.km.textartlibnew.model.TalleTorDraft;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlibnew.AddTextLandscapeActivity;
import com.km.waterfallframes.view.StickerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class SocialPosterEditingActivity extends AppCompatActivity implements View.OnClickListener, StickerListFragment.StickerListener, StickerView.StickerDrawListener, DrawingObjectListener, TalleTorManager.TalleTorListener {

    /**
     * Called with the brush the drawing tools now use. It installs the brush on the view and
     * copies its colour, opacity, size, shape and tool into a fresh DrawingSettings, which
     * showColorPicker passes to the next picker it builds.
     */
    @Override
    public void onDrawingObjectChanged(Object brushObject) {
        if (brushObject != null) {
            stickerView.setDrawingObject(brushObject);
            // The cast assumes every object reported here is a DrawingObject; any other type
            // throws ClassCastException.
            drawingObject = (DrawingObject) brushObject;
            int drawColor = drawingObject.getDrawColor();
            int brushOpacity = drawingObject.getBrushOpacity();
            int brushSize = (int) drawingObject.getBrushSize();
            int shapeOption = drawingObject.getShapeOption();
            int drawingTool = drawingObject.getDrawingTool();
            drawingSettings = new DrawingSettings();
            drawingSettings.setDrawColor(drawColor);
            drawingSettings.setBrushOpacity(brushOpacity);
            drawingSettings.setBrushSize(brushSize);
            drawingSettings.setShapeOption(shapeOption);
            drawingSettings.setDrawingTool(drawingTool);
        }
    }

    /**
     * A sticker chosen in the embedded StickerListFragment is loaded through the same path as
     * gallery photos, as a one-item list.
     */
    @Override
    public void onStickerClick(String stickerPath) {
        ArrayList<String> stickerList = new ArrayList<>();
        // The path is prefixed with a file scheme so the image loader in loadImages reads it as a
        // URI rather than a bare path.
        stickerList.add("file:///" + stickerPath);
        loadImages(stickerList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 7 comes from pickImageFromGallery and 215 from the sticker category screen,
        // while 214 reads a "textimgurl" file path. Any other result code ends in
        // setResult(RESULT_CANCELED).
        if (resultCode == RESULT_OK) {
            // Gallery results (7) are copied by UriCopyTask and then reach handleChosenFile.
            // Text-image results (214) are decoded by ImageLoadTask. Sticker-screen results (215)
            // go to loadImages. A null intent on 7 or 214 is ignored.
            if (requestCode != 7) {
                if (requestCode != 214) {
                    if (requestCode == 215) {
                        // For request 215 the intent is not checked for null, and a missing list
                        // reaches loadImages as null, which then loads nothing.
                        ArrayList<String> pathList = data.getStringArrayListExtra("StickerpathList");
                        loadImages(pathList);
                        return;
                    }
                    return;
                } else if (resultCode == RESULT_OK && data != null) {
                    String textImagePath = data.getStringExtra("textimgurl");
                    if (textImagePath != null) {
                        this.loadTask = new ImageLoadTask();
                        this.loadTask.execute(textImagePath);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            } else if (data != null) {
                (new UriCopyTask(this, data.getData(), (uri, filePath, ok) -> handleChosenFile(uri, filePath, ok))).execute();
                return;
            } else {
                return;
            }
        }
        setResult(RESULT_CANCELED);
    }

    /**
     * Back is handled in priority order: an open colour picker closes first, then the drawing top
     * bar, then the cut-sticker panel. Only when none of these is showing does the activity take
     * default back handling.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        if (colorPicker == null || !colorPicker.isOpen()) {
            // Leaving the drawing bar also turns freehand mode off, so later touches move objects
            // instead of drawing.
            if (topBarView.isShown()) {
                stickerView.setFreHandDrawMode(false);
                topBarView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
            } else if (findViewById(R.id.layout_cut_fragment).isShown()) {
                bottomBar.setVisibility(View.VISIBLE);
                if (cutFragment != null) {
                    removeCutFragment(cutFragment, 0, 0);
                }
            } else {
                if (e.c.a.a.h(getApplication())) {
                    e.c.a.a.j(this);
                }
                super.onBackPressed();
            }
        } else {
            // The picker view is detached from colorLayout before hide, and the layout stops
            // taking clicks so touches reach the canvas again.
            colorLayout.removeView(colorPickerView);
            colorLayout.setClickable(false);
            colorPicker.hide();
        }
    }

    /**
     * Most tool cases first close the cut-sticker panel and turn freehand mode off, so that only
     * one tool is active. The draw case and the undo, redo and brush-size buttons are the ones
     * that turn freehand mode on.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_add_photo_tool:
                if (cutFragment != null) {
                    removeCutFragment(cutFragment, 0, 0);
                }
                bottomBar.setVisibility(View.VISIBLE);
                pickImageFromGallery();
                return;
            case R.id.ll_cut_photos_tool:
                // A new fragment instance replaces the reference on every tap. The bottom bar is
                // made invisible while the panel is open and comes back through onOkClick,
                // onCancelClick or back.
                cutFragment = StickerListFragment.newInstance();
                addCutFragment(R.id.layout_cut_fragment, cutFragment, null, 0, 0);
                stickerView.setFreHandDrawMode(false);
                bottomBar.setVisibility(View.INVISIBLE);
                return;
            case R.id.ll_draw_tool:
                if (cutFragment != null) {
                    removeCutFragment(cutFragment, 0, 0);
                }
                updateToolSelection(R.id.ll_draw_tool);
                // The draw button toggles: if the top bar is showing it is hidden and the bottom
                // bar returns, otherwise the colour picker opens and the top bar replaces the
                // bottom bar. In both cases the same animation runs and freehand mode ends on.
                if (topBarView.isShown()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    topBarView.setVisibility(View.INVISIBLE);
                    topBarView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim));
                } else {
                    showColorPicker();
                    bottomBar.setVisibility(View.INVISIBLE);
                    topBarView.setVisibility(View.VISIBLE);
                    topBarView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim));
                }
                stickerView.setFreHandDrawMode(true);
                return;
            case R.id.ll_font_tool:
                if (cutFragment != null) {
                    removeCutFragment(cutFragment, 0, 0);
                }
                bottomBar.setVisibility(View.VISIBLE);
                updateToolSelection(R.id.ll_font_tool);
                topBarView.setVisibility(View.INVISIBLE);
                stickerView.setFreHandDrawMode(false);
                // A null argument starts the text editor with no preset text.
                openTextEditor(null);
                return;
            case R.id.ll_save_tool:
                if (cutFragment != null) {
                    removeCutFragment(cutFragment, 0, 0);
                }
                bottomBar.setVisibility(View.VISIBLE);
                stickerView.setFreHandDrawMode(false);
                topBarView.setVisibility(View.INVISIBLE);
                saveImage();

                return;
            case R.id.ll_sticker_tool:
                if (cutFragment != null) {
                    removeCutFragment(cutFragment, 0, 0);
                }
                bottomBar.setVisibility(View.VISIBLE);
                updateToolSelection(R.id.ll_sticker_tool);
                stickerView.setFreHandDrawMode(false);
                topBarView.setVisibility(View.INVISIBLE);

                // Request code 215 is matched in onActivityResult, which loads the returned
                // StickerpathList.
                startActivityForResult(new Intent(this, StickerCategoryActivity.class), 215);
                return;
            case R.id.ll_back_tool:
                onBackPressed();
                return;
            // This reopens the colour picker so the brush can be changed without leaving drawing
            // mode.
            case R.id.imageViewBrushSize:
                stickerView.setFreHandDrawMode(true);
                showColorPicker();
                return;
            // Done leaves drawing mode and swaps the bars back only when the top bar is actually
            // showing.
            case R.id.imageViewDoneClick:
                stickerView.setFreHandDrawMode(false);
                if (topBarView.isShown()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    topBarView.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
            // Undo and redo turn freehand mode on first, so the history they act on belongs to the
            // drawing layer.
            case R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                return;
            case R.id.imageViewUndoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.undo();
                return;
            default:
                return;
        }
    }

    /**
     * This and onOkClick do the same thing: close the sticker panel and bring back the bottom bar
     * that the cut-photos tool hid.
     */
    @Override
    public void onCancelClick() {
        if (cutFragment != null) {
            removeCutFragment(cutFragment, 0, 0);
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters here. stickerView must be found before initViews, which sets its draw colour
     * and draw listener. The base bitmap can only be placed after the view has been measured.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_social_poster_editing);
        stickerView = findViewById(R.id.filmstrip_view);
        initViews();
        Intent intent = getIntent();
        intent.getStringExtra("imagePath");
        intent.getStringExtra("trimmedPath");
        // This listener is registered here and removed in onDestroy. Text results come back
        // through onTalleTorReady.
        TalleTorManager.getInstance().addListener(this);
        // The listener removes itself at once, so the base bitmap is installed on the first layout
        // pass only.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                stickerView.getMeasuredWidth();
                stickerView.getMeasuredHeight();
                // CropFragment.croppedBitmap must be non-null by the time of the first layout. A
                // null here throws when viewRect reads its width.
                final Bitmap bitmap = CropFragment.croppedBitmap;
                BrushObject brushObject = new BrushObject();
                // The starting brush has size 15 and opacity 15 in default mode until the user
                // picks another through the colour picker.
                brushObject.setBrushSize(15.0f);
                brushObject.setBrushOpacity(15.0f);
                brushObject.setBrushMode(BrushMode.DEFAULT);
                stickerView.setDrawingObject(brushObject);
                // viewRect takes the base bitmap's own size, not the view's size. Example: a
                // 1000x600 crop gives a 1000x600 rect, and images loaded later are checked against
                // those bounds.
                viewRect.set(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
                stickerView.setBitmap(bitmap);

                stickerView.invalidate();
            }
        });
        // Long presses on the canvas are wired after the view exists so the sticker options dialog
        // can reach it.
        setupLongClickListener();
        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public StickerView stickerView;
    /**
     * viewRect holds the size of the base bitmap, written once in the layout callback. loadImages
     * and decodeScaledBitmap read it from worker threads to decide whether to scale.
     */
    public RectF viewRect = new RectF();
    public ProgressDialog savingDialog;
    public View topBarView;
    public LinearLayout bottomBar;
    /**
     * These icons and labels are the selectable bottom-bar items that updateToolSelection turns on
     * and off. Their tint follows the selector colour list set in initViews.
     */
    public ImageView textIcon, drawIcon, backgroundIcon, stickerIcon;
    public TextView textLabel, stickerLabel, backgroundLabel, drawLabel;
    public ImageView cutPhotosIcon, addPhotoIcon;
    public TextView cutPhotosLabel, addPhotoLabel;
    public RelativeLayout colorLayout;
    public View colorPickerView;
    /**
     * The most recently built picker. onBackPressed uses it to tell whether a picker is open and
     * to close it.
     */
    public ColorPicker colorPicker;
    public DrawingObject drawingObject;
    /**
     * Null until a brush change is first reported, so the first picker may be built with null
     * settings.
     */
    public DrawingSettings drawingSettings;
    public ImageLoadTask loadTask;
    public ProgressDialog loadingDialog;

    /**
     * Holds the cut-sticker panel opened by the cut-photos tool. Every close path checks it for
     * null before removing.
     */
    public StickerListFragment cutFragment;

    /**
     * Each array holds a width then a height. Only the first pair is read, as the default for the
     * width and height intents in initViews.
     */
    public static final int[] facebookCoverSize = new int[]{828, 315};
    public static final int[] twitterHeaderSize = new int[]{1500, 500};
    public static final int[] linkedinBannerSize = new int[]{974, 300};
    public static final int[] squareSize = new int[]{512, 512};
    public static final int[] qhdSize = new int[]{2560, 1440};

    // Falls back to the deprecated size getters where Display.getSize is unavailable.
    @Deprecated
    @SuppressLint("NewApi")
    public static Point getDisplaySize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removal matches the registration in onCreate, so the manager stops calling into a
        // destroyed activity.
        TalleTorManager.getInstance().removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Home is handled as back and runs onBackPressed, while action_save saves. Both then fall
        // through to the superclass.
        if (itemId != android.R.id.home) {
            if (itemId == R.id.action_save) {
                saveImage();
            }
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Confirming in the sticker panel closes it the same way as cancelling. Stickers themselves
     * arrive through onStickerClick.
     */
    @Override
    public void onOkClick() {
        if (cutFragment != null) {
            removeCutFragment(cutFragment, 0, 0);
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAddClick() {
        // do nothing
    }

    /**
     * The container is hidden before the fragment is removed. The isShown check in onBackPressed
     * therefore stops matching straight away.
     */
    public final void removeCutFragment(Fragment fragment, int i, int i2) {
        findViewById(R.id.layout_cut_fragment).setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * Shows the container even when the fragment is already attached. The isAdded check skips a
     * second add of the same instance, which a fragment transaction would reject.
     */
    public final void addCutFragment(int containerId, Fragment fragment, String tag, int i2, int i3) {
        findViewById(R.id.layout_cut_fragment).setVisibility(View.VISIBLE);
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(containerId, fragment, tag);
            transaction.commit();
        }
    }

    /**
     * Saving needs at least one image or one sticker or text object. A canvas with only freehand
     * strokes shows the add-photo message instead.
     */
    public final void saveImage() {
        this.topBarView.setVisibility(View.GONE);
        if (this.stickerView.getImages().size() > 0 || stickerView.getStickersAndText().size() > 0) {
            stickerView.setFreHandDrawMode(false);
            // Everything is deselected and capturing is set before the capture, then cleared right
            // after it. The snapshot is taken in export state, and the flag is already off when
            // the save task starts.
            stickerView.capturing = true;
            stickerView.deselectAll();
            Bitmap capturedBitmap = captureStickerView();
            stickerView.capturing = false;
            // The captured bitmap is handed to the save task. The canvas is not drawn again by
            // this path.
            shareBitmap(capturedBitmap);

        } else {
            Toast.makeText(this, R.string.add_photo_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The true flag and the callback go to ImageSaveTask. When saving finishes the uri, plus the
     * file path if one exists, go to ShareActivity and this screen finishes, so there is no return
     * to editing.
     */
    public final void shareBitmap(Bitmap bitmap) {
        new ImageSaveTask(this, bitmap, true, new ImageSaveTask.SaveCallback() {
            @Override
            public void onSaved(Uri uri, String path) {
                Intent intent = new Intent(SocialPosterEditingActivity.this, ShareActivity.class);
                intent.setData(uri);
                if (path != null) {
                    intent.putExtra("imageUrl", path);
                }
                startActivity(intent);
                finish();
            }
        }).execute();
    }

    public final void pickImageFromGallery() {
        // The photos app is targeted directly only when it is installed and the stored
        // image-provider flag is false. Otherwise any app that handles the content picker may
        // answer.
        if (ImageUtils.isAppInstalled(getApplicationContext(), "com.google.android.apps.photos") && !AppPreferences.getImageProviderFlag(this)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setPackage("com.google.android.apps.photos");
            intent.setType("image/*");
            // If no activity can handle the intent, nothing is started and no message is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 7);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 7);
            }
        }
    }

    /**
     * Called when a stroke begins, so the bar slides down by its own height and stops covering the
     * canvas. On very old platforms it is hidden outright instead.
     */
    public final void hideTopBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            topBarView.animate().translationY((float) this.topBarView.getHeight()).setInterpolator(new AccelerateInterpolator(2.0f));
        } else {
            topBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a stroke ends to slide the bar back to its resting position.
     */
    public final void showTopBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            topBarView.animate().translationY(0.0f).setInterpolator(new DecelerateInterpolator(2.0f));
        } else {
            topBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each branch sets the full selection state of the four tool icons and labels. Font and
     * sticker clear every item, draw selects only draw, and save flips the background item.
     */
    public final void updateToolSelection(int toolId) {
        if (toolId == R.id.ll_font_tool) {
            textIcon.setSelected(false);
            drawIcon.setSelected(false);
            backgroundIcon.setSelected(false);
            stickerIcon.setSelected(false);
            textLabel.setSelected(false);
            stickerLabel.setSelected(false);
            backgroundLabel.setSelected(false);
            drawLabel.setSelected(false);
        }
        if (toolId == R.id.ll_draw_tool) {
            textIcon.setSelected(false);
            drawIcon.setSelected(true);
            backgroundIcon.setSelected(false);
            stickerIcon.setSelected(false);
            textLabel.setSelected(false);
            stickerLabel.setSelected(false);
            backgroundLabel.setSelected(false);
            drawLabel.setSelected(true);
        }
        // The background item is toggled instead of set, so two calls in a row leave it unselected
        // again.
        if (toolId == R.id.ll_save_tool) {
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
        if (toolId == R.id.ll_sticker_tool) {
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
     * stickerView must already be assigned before this runs. It reads the saved draw colour,
     * builds the saving dialog, binds the tool buttons to onClick and keeps the bar views that the
     * tool handlers show and hide.
     */
    public final void initViews() {
        Intent intent = getIntent();
        intent.getIntExtra("width", facebookCoverSize[0]);
        getIntent().getIntExtra("height", facebookCoverSize[1]);


        this.colorLayout = findViewById(R.id.colorRelative);
        // The default draw color comes from the preference "color_1" and falls back to white.
        this.stickerView.setDrawColor(PreferenceManager.getDefaultSharedPreferences(this).getInt(ColorPicker.PREF_COLOR, Color.WHITE));
        this.savingDialog = new ProgressDialog(this);
        this.savingDialog.setMessage(getString(R.string.msg_saving_img));
        this.savingDialog.setCancelable(false);
        RelativeLayout cutPhotosTool = findViewById(R.id.ll_cut_photos_tool);
        RelativeLayout addPhotoTool = findViewById(R.id.ll_add_photo_tool);
        RelativeLayout fontTool = findViewById(R.id.ll_font_tool);
        RelativeLayout stickerTool = findViewById(R.id.ll_sticker_tool);
        RelativeLayout saveTool = findViewById(R.id.ll_save_tool);
        RelativeLayout drawTool = findViewById(R.id.ll_draw_tool);
        RelativeLayout savedTool = findViewById(R.id.ll_save_tool);
        RelativeLayout backTool = findViewById(R.id.ll_back_tool);
        this.cutPhotosIcon = findViewById(R.id.image_cut_photos);
        this.addPhotoIcon = findViewById(R.id.image_add_photo);
        this.textIcon = findViewById(R.id.image_text);
        this.drawIcon = findViewById(R.id.image_draw);
        this.backgroundIcon = findViewById(R.id.image_background);
        this.stickerIcon = findViewById(R.id.image_sticker);
        this.cutPhotosLabel = findViewById(R.id.txt_cut_photos);
        this.addPhotoLabel = findViewById(R.id.txt_add_photo);
        this.textLabel = findViewById(R.id.txt_text);
        this.stickerLabel = findViewById(R.id.txt_sticker);
        this.backgroundLabel = findViewById(R.id.txt_background);
        this.drawLabel = findViewById(R.id.txt_draw);
        // Colour state lists for image tint are applied only from Lollipop on. Earlier platforms
        // keep the icons' default colours, and the labels stay uncoloured too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.cutPhotosIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            this.addPhotoIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            this.textIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            this.drawIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            this.backgroundIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            this.stickerIcon.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            this.cutPhotosLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            this.addPhotoLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            this.textLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            this.stickerLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            this.backgroundLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
            this.drawLabel.setTextColor(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_mirror_icons));
        }
        cutPhotosTool.setOnClickListener(this);
        addPhotoTool.setOnClickListener(this);
        fontTool.setOnClickListener(this);
        stickerTool.setOnClickListener(this);
        saveTool.setOnClickListener(this);
        drawTool.setOnClickListener(this);
        savedTool.setOnClickListener(this);
        backTool.setOnClickListener(this);
        // The two bars are looked up after the buttons, and every tool handler toggles these two
        // views.
        this.bottomBar = findViewById(R.id.layoutbottomBar);
        this.topBarView = findViewById(R.id.layouttopBarFreeHand);
        getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        float f = getResources().getDisplayMetrics().density;
        // Registering the activity here routes stroke start and end events to onDrawStart and
        // onDrawEnd.
        this.stickerView.setDrawListener(this);
    }

    /**
     * The listener reacts when a touch on an object is released. Long presses themselves are
     * ignored.
     */
    public final void setupLongClickListener() {
        stickerView.setOnLongClickListener(
                new StickerView.StickerTouchListener() {

                    @Override
                    public void onStickerReleased(Object stickerObject, MultiTouchHandler.TouchPoint touchPoint) {
                        // Releases over empty canvas come with a null object and open no dialog.
                        if (stickerObject != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SocialPosterEditingActivity.this);
                            builder.setTitle(R.string.title_choose_option);
                            builder.setItems(R.array.Options1,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            switch (which) {
                                                // Only the first option in the array has an action,
                                                // which removes the touched object and redraws. Any
                                                // other choice just closes the dialog.
                                                case 0:

                                                    stickerView.removeObject(stickerObject);
                                                    stickerView.invalidate();

                                                    break;

                                            }
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }

                    @Override
                    public void onStickerLongPress(Object stickerObject, MultiTouchHandler.TouchPoint touchPoint) {

                    }


                }
        );
    }

    @Override
    public void onDrawStart() {
        hideTopBar();
    }

    @Override
    public void onDrawEnd() {
        showTopBar();
    }

    /**
     * The dialog is shown on the calling thread before the work starts, and it is dismissed in
     * onPostExecute. A null or empty list still shows and dismisses it.
     */
    public final void loadImages(final ArrayList<String> paths) {
        loadingDialog = new ProgressDialog(SocialPosterEditingActivity.this);
        loadingDialog.setTitle(getString(R.string.txt_please_wait));
        loadingDialog.setMessage(getString(R.string.loading_image));
        loadingDialog.show();

        new AsyncTask<Void, ImageEntity, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (paths != null) {
                    for (int i = 0; i < paths.size(); i++) {

                        // The image loader decodes synchronously here, which is allowed because
                        // this runs off the main thread. Paths that fail to decode come back null
                        // and are skipped without a message.
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
                                paths.get(i));
                        if (bitmap != null) {
                            // An image larger than the base in either dimension is scaled to fit
                            // 80% of it. Example: base 1000x600, image 1200x500 gives FIT bounds
                            // of 800x480. Smaller images keep their own size.
                            if (bitmap.getWidth() > viewRect.width() || bitmap.getHeight() > viewRect.height()) {
                                bitmap = ImageScaling.scaleBitmap(bitmap, (int) (((int)viewRect.width()) * 0.8f), (int) (((int)viewRect.height()) * 0.8f), ImageScaling.ScaleMode.FIT);
                            }
                            ImageEntity overlay = new ImageEntity(bitmap, getResources());
                            publishProgress(overlay);
                        }
                    }
                }
                return null;
            }

            // The view's lists are changed on the main thread, where it draws and takes touches.
            @Override
            public void onProgressUpdate(ImageEntity... overlay) {
                // Each decoded image is added on its own, so earlier images show while later ones
                // are still loading.
                stickerView.addOverlay(overlay[0]);
                int[] location = new int[2];
                location[0] = stickerView.getWidth() / 2;
                location[1] = stickerView.getHeight() / 2;
                // This acts on the object just added, so it has to follow addOverlay directly. The
                // passed point is the view's centre.
                stickerView.updateLastObjectSize(SocialPosterEditingActivity.this, true, location);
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

    /**
     * A new picker is built on each call, starting from red with the latest DrawingSettings. When
     * the new picker is not already open, its view is added to colorLayout, and the layout is made
     * clickable while the picker is up.
     */
    public void showColorPicker() {
        ColorPicker.Listener colorListener = new ColorPicker.Listener() {
            @Override
            public void onColorChanged(ColorPicker picker, int color) {
                // Both picker callbacks only make the layout stop taking clicks again. The colour
                // itself reaches the view through the DrawingObjectListener.
                colorLayout.setClickable(false);
            }

            @Override
            public void onPickerClosed(ColorPicker picker) {
                colorLayout.setClickable(false);

            }
        };
        colorPicker = new ColorPicker(this, Color.RED, true, colorListener, this, drawingSettings);
        if (colorPicker.isOpen()) {
            colorLayout.removeView(colorPickerView);
            colorPicker.hide();
        } else {
            colorPickerView = colorPicker.createView();
            colorLayout.addView(colorPickerView);
            colorPicker.show();
            colorLayout.setClickable(true);
        }

    }


    /**
     * Text drafts finished in the text editor return here through TalleTorManager rather than
     * through onActivityResult.
     */
    @Override
    public void onTalleTorReady(TalleTorDraft talleTorDraft) {
        showStickerResult(talleTorDraft);
    }

    public final void showStickerResult(TalleTorDraft talleTorDraft) {
        overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
        // A null draft only plays the fade transition and adds nothing.
        if (talleTorDraft != null) {
            stickerView.addSticker(talleTorDraft.getSticker());
            stickerView.invalidate();
        }
    }

    /**
     * The copied file and the success flag are not read. Loading goes by the uri string alone.
     */
    private void handleChosenFile(Uri uri, File file, boolean ok) {
        // A null uri means nothing was copied. Nothing is loaded, and the result is set to
        // RESULT_CANCELED.
        if (uri != null) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(uri.toString());
            loadImages(paths);
            return;
        }
        setResult(RESULT_CANCELED);
    }

    /**
     * The file is decoded at full size first. The result is returned as it is when it is null or
     * fits within viewRect, and otherwise it is scaled to FIT 80% of the base, as in loadImages.
     */
    public final Bitmap decodeScaledBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return (bitmap == null || (((float) bitmap.getWidth()) <= this.viewRect.width() && ((float) bitmap.getHeight()) <= this.viewRect.height())) ? bitmap : ImageScaling.scaleBitmap(bitmap, (int) (((int)viewRect.width()) * 0.8f), (int) (((int)viewRect.height()) * 0.8f), ImageScaling.ScaleMode.FIT);
    }

    /**
     * The current canvas is captured into the text editor's static sourceBitmap before it starts.
     * A plain startActivity is used because the finished text comes back through onTalleTorReady.
     */
    public final void openTextEditor(String text) {
        AddTextLandscapeActivity.sourceBitmap = captureStickerView();
        Intent intent = new Intent(SocialPosterEditingActivity.this, AddTextLandscapeActivity.class);
        intent.putExtra("text", text);
        startActivity(intent);
    }

    /**
     * Decodes the single path from request 214 in the background, then places the image at the
     * view's centre on the main thread, the same way loadImages does.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public void onPreExecute() {
            new ProcessDialog(SocialPosterEditingActivity.this);
        }

        @Override
        public Bitmap doInBackground(String... paths) {
            return decodeScaledBitmap(paths[0]);
        }

        /**
         * A failed decode arrives as null and adds nothing.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                ImageEntity overlay = new ImageEntity(bitmap, getResources());
                stickerView.addOverlay(overlay);
                int[] location = new int[2];
                location[0] = stickerView.getWidth() / 2;
                location[1] = stickerView.getHeight() / 2;
                stickerView.updateLastObjectSize(SocialPosterEditingActivity.this, true, location);

                stickerView.invalidate();
            }
            super.onPostExecute(bitmap);
        }
    }

    /**
     * The view is rendered at its current size into an ARGB_8888 bitmap, including any selection
     * markers that are visible. saveImage clears those first. A view not yet measured has zero
     * size, and createBitmap throws on that.
     */
    public final Bitmap captureStickerView() {
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        stickerView.draw(canvas);
        return bitmap;
    }
}
