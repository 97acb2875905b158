/*
 * Hosts a crop screen: onCreate reads the source image, an orientation flag and a rotate icon from
 * the launching Intent, then places a CropFragment built from the CUSTOM preset in container1.
 * Ratio text options, preset icons and shape buttons all change one shared CropOptions object and
 * hand it back through cropFragment.setCropOptions. setCropOptions can also force a ratio or an
 * oval shape from Intent extras and hide the ratio bar. onPostCreate taps the first preset icon,
 * so that preset is the starting ratio. Tapping done starts the fragment's async crop, and
 * onCropCompleted returns RESULT_OK with the preset size, if one is chosen, as width and height
 * extras.
 */
package com.km.waterfallframes.cropperlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.km.waterfallframes.R;
import com.km.waterfallframes.SocialPosterEditingActivity;
import com.km.waterfallframes.cropperlibrary.cropper.CropImage;
import com.km.waterfallframes.cropperlibrary.cropper.CropImageView;

import app.crop.ui.CropCompleteListener;
import app.crop.ui.CropFragment;
import app.crop.ui.CropOptions;
import app.crop.ui.CropPreset;

/**
 * Serves as the fragment's completion listener, registered in showCropFragment, and as click
 * listener for the five preset icons, registered in onCreate.
 */
public class CropperLibMainActivity extends AppCompatActivity implements CropCompleteListener, View.OnClickListener {

    public int rotateBackgroundRes;
    /**
     * Comes from the Intent extra "icon for shape rotate" and falls back to ic_rotate when that
     * extra is absent.
     */
    public int rotateIconRes;
    public AppCompatImageView rotateButton;
    /**
     * Null until setCropFragment runs; setCropOptions, onClick, onPostCreate and every button
     * handler call it without a check, so they need it assigned first.
     */
    public CropFragment cropFragment;
    /**
     * One instance is changed in place and handed to the fragment again after each edit, so shape
     * and ratio choices add up; setCropOptions can swap in another instance.
     */
    public CropOptions cropOptions = new CropOptions();
    /**
     * Starts as the Intent data; onActivityResult later parks a picked URI here while storage
     * permission is being asked for.
     */
    public Uri sourceUri;

    /**
     * Width and height of the last tapped preset icon. It stays null until one is clicked, and a
     * text ratio tap sets it back to null; onPostCreate clicks the first one.
     */
    public int resultSize[];
    /**
     * Their tint comes from a color selector, and their selected state marks which preset is
     * active.
     */
    public AppCompatImageView fbRatioView, twitterRatioView, linkedInRatioView, whatsappRatioView, youtubeRatioView;
    /**
     * Read from ASPECT_WIDTH and ASPECT_HEIGHT in setCropOptions; 1 is both the default and the
     * value meaning not forced.
     */
    public int aspectWidth = 1, aspectHeight = 1;
    /**
     * Handled values are "1:1", "4:3", "16:9", "9:16" and "FREE"; any other string leaves
     * fixedAspect true and keeps whatever aspectRatio the options already hold.
     */
    public String ratioOption;
    public boolean rectMode, ovalMode;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * onCreate calls it before setContentView when IS_LANDSCAPE is true.
     */
    public static void lockLandscape(Activity callingActivity) {
        callingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onCropCompleted() {
        Intent result = new Intent();
        // resultSize is null after a text ratio tap, so the returned Intent then carries no width
        // or height extras.
        if (resultSize != null) {
            result.putExtra("width", resultSize[0]);
            result.putExtra("height", resultSize[1]);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    public void setCropFragment(CropFragment cropFragment) {
        this.cropFragment = cropFragment;
        // Hands the current sourceUri straight to the new fragment, so the image from the Intent
        // data is loaded without waiting for a pick.
        cropFragment.setImageUri(sourceUri);
    }

    /**
     * replace removes any fragment already in container1; the listener is set before the
     * transaction so completion reaches this activity.
     */
    public final void showCropFragment(CropPreset cropPreset) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        CropFragment fragment = CropFragment.newInstance(cropPreset);
        fragment.setCropCompleteListener(this);
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.container1, fragment);
        transaction.commit();
    }

    public void setCropOptions(CropOptions cropoptions) {
        cropOptions = cropoptions;
        aspectWidth = getIntent().getIntExtra("ASPECT_WIDTH", 1);
        aspectHeight = getIntent().getIntExtra("ASPECT_HEIGHT", 1);
        // Both values must differ from 1 to force a ratio here. For example, 16 and 9 give a fixed
        // 16:9 and ignore the ratio string, while 3 and 1 fall through to the ratio string branch.
        if (aspectWidth != 1 && aspectHeight != 1) {
            findViewById(R.id.layout_ratio).setVisibility(View.GONE);
            cropOptions.fixedAspect = true;
            cropOptions.aspectRatio = new Pair(aspectWidth, aspectHeight);
            cropFragment.setCropOptions(cropOptions);
        } else {
            ratioOption = getIntent().getStringExtra("extra_cropper_ratio");
            if (ratioOption != null) {
                // A forced ratio hides the ratio bar, so the user cannot change it.
                findViewById(R.id.layout_ratio).setVisibility(View.GONE);
                cropOptions.fixedAspect = true;
                switch (ratioOption) {
                    case "1:1":
                        cropOptions.aspectRatio = new Pair(1, 1);
                        break;
                    case "4:3":
                        cropOptions.aspectRatio = new Pair(4, 3);
                        break;
                    case "16:9":
                        cropOptions.aspectRatio = new Pair(16, 9);
                        break;
                    case "9:16":
                        cropOptions.aspectRatio = new Pair(9, 16);
                        break;
                    case "FREE":
                        // FREE only clears fixedAspect and leaves aspectRatio untouched.
                        cropOptions.fixedAspect = false;
                        break;
                }
                cropFragment.setCropOptions(cropOptions);
            }
        }

        rectMode = getIntent().getBooleanExtra("extra_cropper_rect", false);
        ovalMode = getIntent().getBooleanExtra("extra_cropper_oval", false);

        // Oval applies only when oval is requested and rect is not; with both true, or neither,
        // the shape stays as it was and nothing extra is sent.
        if (!rectMode && ovalMode) {
            cropOptions.cropShape = CropImageView.CropShape.OVAL;
            cropFragment.setCropOptions(cropOptions);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 200 with RESULT_OK is handled; the chosen URI comes from
        // CropImage.getPickedImageUri.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickedImageUri(this, data);
            if (CropImage.needsReadPermission(this, imageUri)) {
                // The URI waits in sourceUri until onRequestPermissionsResult gets code 201 and
                // loads it. In the other branch it goes straight to the fragment and sourceUri is
                // left unchanged.
                sourceUri = imageUri;
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 201);
            } else {
                cropFragment.setImageUri(imageUri);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clear all text ratio highlights, the preset selection and its size so only the tapped
        // option shows and counts. fixedAspect starts true and only the free-size branch turns it
        // off.
        resetRatioBackgrounds();
        for (View preset : new View[]{fbRatioView, twitterRatioView, linkedInRatioView, whatsappRatioView, youtubeRatioView})
            preset.setSelected(false);
        resultSize = null;
        cropOptions.fixedAspect = true;
        // For a preset icon id none of these branches match, so fixedAspect stays true from the
        // reset above.
        if (id == R.id.textview_onebyone) {
            findViewById(R.id.textview_onebyone).setBackgroundResource(R.drawable.bg_roundrect);
            cropOptions.aspectRatio = new Pair(1, 1);
        } else if (id == R.id.textview_foutbythree) {
            findViewById(R.id.textview_foutbythree).setBackgroundResource(R.drawable.bg_roundrect);
            cropOptions.aspectRatio = new Pair(4, 3);
        } else if (id == R.id.textview_free_size) {
            findViewById(R.id.textview_free_size).setBackgroundResource(R.drawable.bg_roundrect);
            cropOptions.fixedAspect = false;
        } else if (id == R.id.textview_sixtinbynine) {
            findViewById(R.id.textview_sixtinbynine).setBackgroundResource(R.drawable.bg_roundrect);
            cropOptions.aspectRatio = new Pair(16, 9);
        } else if (id == R.id.textview_ninebysixtin) {
            findViewById(R.id.textview_ninebysixtin).setBackgroundResource(R.drawable.bg_roundrect);
            cropOptions.aspectRatio = new Pair(9, 16);
        }

        // Text ratio ids hit no case here, so resultSize stays null. A preset uses its own width
        // and height as the ratio, so a size of {w, h} becomes Pair(w, h) and is also kept for
        // onCropCompleted.
        switch (id) {
            case R.id.iv_fb_ratio:
                resultSize = SocialPosterEditingActivity.facebookCoverSize;
                cropOptions.aspectRatio = new Pair(resultSize[0], resultSize[1]);
                updateRatioSelection(R.id.iv_fb_ratio);
                break;
            case R.id.iv_twitter_ratio:
                resultSize = SocialPosterEditingActivity.twitterHeaderSize;
                cropOptions.aspectRatio = new Pair(resultSize[0], resultSize[1]);
                updateRatioSelection(R.id.iv_twitter_ratio);
                break;

            case R.id.iv_linkedIn_ratio:
                resultSize = SocialPosterEditingActivity.linkedinBannerSize;
                cropOptions.aspectRatio = new Pair(resultSize[0], resultSize[1]);
                updateRatioSelection(R.id.iv_linkedIn_ratio);
                break;
            case R.id.iv_whatsapp_ratio:
                resultSize = SocialPosterEditingActivity.squareSize;
                cropOptions.aspectRatio = new Pair(resultSize[0], resultSize[1]);
                updateRatioSelection(R.id.iv_whatsapp_ratio);
                break;
            case R.id.iv_youtube_ratio:
                resultSize = SocialPosterEditingActivity.qhdSize;
                cropOptions.aspectRatio = new Pair(resultSize[0], resultSize[1]);
                updateRatioSelection(R.id.iv_youtube_ratio);
                break;
        }
        // Sent once, after both the text and the preset handling have updated the options.
        cropFragment.setCropOptions(cropOptions);
    }

    /**
     * finish only schedules the close, so cancelCrop still runs on the live fragment right after
     * it.
     */
    public void onClickBackButton(View view) {
        finish();
        cropFragment.cancelCrop();
    }

    public void onClickCropDone(View view) {
        // The fragment reports completion through the listener set in showCropFragment, which ends
        // in onCropCompleted.
        cropFragment.cropAsync();
    }

    public void onClickHorizontalFlip(View view) {
        cropFragment.flipHorizontal();
    }

    public void onClickRotate(View view) {
        cropFragment.rotateLeft();
    }

    public void onClickShapeOval(View view) {
        // Only the shape changes; the ratio and the fixed flag stay as the last tap left them.
        cropOptions.cropShape = CropImageView.CropShape.OVAL;
        cropFragment.setCropOptions(cropOptions);
    }

    public void onClickShapeRectangle(View view) {
        cropOptions.cropShape = CropImageView.CropShape.RECTANGLE;
        cropFragment.setCropOptions(cropOptions);
    }

    public void onClickVerticalFlip(View view) {
        cropFragment.flipVertical();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("IS_LANDSCAPE", false)) {
            lockLandscape(this);
        }
        setContentView(R.layout.cropper_activity);
        sourceUri = getIntent().getData();
        Toolbar myToolbar = findViewById(R.id.actionbar);
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rotateIconRes = getIntent().getIntExtra("icon for shape rotate", R.drawable.ic_rotate);
        // On recreation the FragmentManager restores the earlier fragment, so a fresh one is added
        // only on first launch and the restored one keeps its state.
        if (savedInstanceState == null) {
            showCropFragment(CropPreset.CUSTOM);
        }

        rotateButton = findViewById(R.id.imgView_rotate);
        rotateButton.setBackgroundResource(rotateBackgroundRes);
        rotateButton.setImageResource(rotateIconRes);
        // Free size is shown as the default, but onPostCreate then taps the first preset and moves
        // the highlight to it.
        findViewById(R.id.textview_free_size).setBackgroundResource(R.drawable.bg_roundrect);
        cropOptions.fixedAspect = false;

        fbRatioView = findViewById(R.id.iv_fb_ratio);
        twitterRatioView = findViewById(R.id.iv_twitter_ratio);
        linkedInRatioView = findViewById(R.id.iv_linkedIn_ratio);
        whatsappRatioView = findViewById(R.id.iv_whatsapp_ratio);
        youtubeRatioView = findViewById(R.id.iv_youtube_ratio);

        fbRatioView.setOnClickListener(this);
        twitterRatioView.setOnClickListener(this);
        linkedInRatioView.setOnClickListener(this);
        whatsappRatioView.setOnClickListener(this);
        youtubeRatioView.setOnClickListener(this);

        // setImageTintList needs API 21, so on older devices the icons get no selector tint and
        // their selection shows no color change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fbRatioView.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_shape_icons));
            twitterRatioView.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_shape_icons));
            linkedInRatioView.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_shape_icons));
            whatsappRatioView.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_shape_icons));
            youtubeRatioView.setImageTintList(ContextCompat.getColorStateList(getBaseContext(), R.color.selector_shape_icons));
        }

        if (e.c.a.a.h(getApplication())) {
            e.c.a.a.j(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu done item runs the same path as the done button.
        if (item.getItemId() == R.id.menu_done) {
            onClickCropDone(null);
        }
        // The home arrow closes the screen without calling cancelCrop, unlike onClickBackButton.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Relies on setCropFragment having assigned cropFragment by now. Clicking the first preset
     * here replaces the free-size default set in onCreate with that preset's fixed ratio and size.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        cropFragment.publishOptions();
        fbRatioView.performClick();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After code 2011 is granted the image picker opens, and its result comes back through
        // onActivityResult.
        if (requestCode == 2011) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startImagePicker(this);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 201) {
            // An empty grantResults array, which Android returns when the request is interrupted,
            // is treated like a denial, as is a missing parked URI.
            if (sourceUri == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            } else {
                cropFragment.setImageUri(sourceUri);
            }
        }
    }

    /**
     * Marks exactly one preset icon as selected for a known id; any other id leaves every icon as
     * it was.
     */
    public final void updateRatioSelection(int type) {
        switch (type) {
            case R.id.iv_fb_ratio:
                fbRatioView.setSelected(true);
                twitterRatioView.setSelected(false);
                linkedInRatioView.setSelected(false);
                whatsappRatioView.setSelected(false);
                youtubeRatioView.setSelected(false);
                break;
            case R.id.iv_twitter_ratio:
                fbRatioView.setSelected(false);
                twitterRatioView.setSelected(true);
                linkedInRatioView.setSelected(false);
                whatsappRatioView.setSelected(false);
                youtubeRatioView.setSelected(false);
                break;
            case R.id.iv_linkedIn_ratio:
                fbRatioView.setSelected(false);
                twitterRatioView.setSelected(false);
                linkedInRatioView.setSelected(true);
                whatsappRatioView.setSelected(false);
                youtubeRatioView.setSelected(false);
                break;
            case R.id.iv_whatsapp_ratio:
                fbRatioView.setSelected(false);
                twitterRatioView.setSelected(false);
                linkedInRatioView.setSelected(false);
                whatsappRatioView.setSelected(true);
                youtubeRatioView.setSelected(false);
                break;
            case R.id.iv_youtube_ratio:
                fbRatioView.setSelected(false);
                twitterRatioView.setSelected(false);
                linkedInRatioView.setSelected(false);
                whatsappRatioView.setSelected(false);
                youtubeRatioView.setSelected(true);
                break;
        }
    }

    /**
     * Setting color 0 makes each background transparent and drops the bg_roundrect highlight from
     * all five text options before onClick sets a new one.
     */
    public final void resetRatioBackgrounds() {
        findViewById(R.id.textview_onebyone).setBackgroundColor(0);
        findViewById(R.id.textview_foutbythree).setBackgroundColor(0);
        findViewById(R.id.textview_free_size).setBackgroundColor(0);
        findViewById(R.id.textview_sixtinbynine).setBackgroundColor(0);
        findViewById(R.id.textview_ninebysixtin).setBackgroundColor(0);
    }
}
