/*
 * Lets the user place styled text over a shared bitmap. After the first layout, it either builds a
 * new text model from the intent's text (or a default string), centered in the sticker view, or in
 * edit mode loads the current model from TalleTorManager; then it adds the properties fragment.
 * That fragment's callbacks push each style change into the local textPaint, the model's paint and
 * the text view, as far as each change applies, and then redraw. The static cachedBitmap must be
 * set before launch, and talleTor must exist before any callback runs. Done builds a draft and,
 * outside edit mode, maps the sticker onto the bitmap and saves the draft.
 */
package com.km.textartlibnew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.km.textartlibnew.core.FontLoader;
import com.km.textartlibnew.core.TalleTorManager;
import com.km.textartlibnew.core.TalleTorModel;
import talletor.properties.TalleTorPropertiesFragment;
import com.km.textartlibnew.model.TalleTorDraft;
import com.km.textartlibnew.views.StickerViewAddText;
import com.km.textartlibnew.views.TalleTorView;
import com.km.waterfallframes.R;

public class AddTextActivity extends AppCompatActivity implements TalleTorPropertiesFragment.TalleTorCallback {

    /**
     * Matches the result of the InputTextActivity started by onEditTextRequested; other request
     * codes are ignored in onActivityResult.
     */
    private static final int REQUEST_TYPE_EDIT_TEXT = 1002;

    public TalleTorView talleTorView;
    public StickerViewAddText stickerView;
    public TextPaint textPaint;

    public FragmentTransaction fragmentTransaction;
    /**
     * Shadow color used by every preset in applyShadowPreset; onShadowStyleChanged replaces it.
     */
    public int shadowColor = 0xFF00FF00;
    /**
     * Last preset index chosen in onTextStyleChanged, reapplied when only the shadow color
     * changes.
     */
    public int shadowStyle;
    /**
     * Kept only to be copied into the draft on Done; the model holds its own copy.
     */
    public int curvingAngle;
    public boolean editMode;

    public TalleTorModel talleTor;
    /**
     * Set by the launching code before this activity starts and read once, on the first layout; a
     * null value reaches the sticker view as is.
     */
    public static Bitmap cachedBitmap;
    /**
     * The cachedBitmap this instance shows; only that one is recycled in onDestroy.
     */
    private Bitmap shownBitmap;
    public TalleTorPropertiesFragment editFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing is restored: a recreated screen builds its text and properties fragment again on
        // the first layout, and a restored fragment would ask for text before the model exists.
        super.onCreate(null);
        editMode = getIntent().getBooleanExtra("edit_mode", false);
        setContentView(R.layout.activity_add_text_screen);

        // Begun here but committed only in showEditFragment, and a transaction can be committed
        // once, so showEditFragment must run only once per instance.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // cachedBitmap is static and shared across instances, so once it is recycled here it must
        // be set again before this activity is next shown. It is kept for the instance that a
        // configuration change recreates, and left alone once a new launch has replaced it.
        if (cachedBitmap != null && cachedBitmap == shownBitmap && !isChangingConfigurations()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        super.onDestroy();
    }

    public final void showEditFragment() {
        // Sample text always comes from the model, while stored style values are passed only in
        // edit mode; a new item starts from the fragment's own defaults.
        editFragment = new TalleTorPropertiesFragment();
        // talleTor is read before the null check, so it must already be set; the layout listener
        // creates or loads it before calling this.
        editFragment.setSampleText(talleTor.getText());
        if (talleTor != null && editMode) {
            editFragment.setDefaultStyle(talleTor.getOpacity(), talleTor.getShadowBlur(), talleTor.getShadowDx(), talleTor.getShadowDy(), talleTor.getShadowColor(), talleTor.getCurvingAngle(), talleTor.getPaint());
        }
        Bundle args = new Bundle();
        // The fragment reads this flag to tell editing an existing item from adding a new one.
        args.putBoolean("isEditMode", editMode);

        editFragment.setArguments(args);
        fragmentTransaction.add(R.id.layout_fragment_container, editFragment);
        fragmentTransaction.commit();
    }

    public final void createTalleTor(String text) {
        Rect textBound = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBound);

        // The view has not laid out the new text yet, so it is measured for it here.
        talleTorView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int itemWidth = talleTorView.getMeasuredWidth();
        int itemHeight = talleTorView.getMeasuredHeight();
        // The model is sized from the view's unconstrained measurement, so long text gives a wide
        // item rather than wrapping.
        talleTor = new TalleTorModel(itemWidth, itemHeight, talleTorView, getResources());
        talleTor.setText(text);
        stickerView.setTalleTor(talleTor);

        // Center the new item inside the sticker view
        int[] position = new int[2];
        // Centers the item: for a 1080x1920 sticker view and a 400x100 item, position is (540-200,
        // 960-50) = (340, 910).
        position[0] = (stickerView.getWidth() / 2) - (itemWidth / 2);
        position[1] = (stickerView.getHeight() / 2) - (itemHeight / 2);
        stickerView.placeAt(this, position);
        stickerView.invalidate();
    }

    public final void setupViews() {
        talleTorView = this.findViewById(R.id.text_view_entered_text);
        stickerView = this.findViewById(R.id.sticker_view_add_text);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setDither(true);
        textPaint.setColor(getResources().getColor(R.color.colorAccent));
        textPaint.setAntiAlias(true);
        String fontPath = "fonts/AlexBrush-Regular.ttf";
        Typeface typeface = FontLoader.loadTypeface(this, fontPath);
        textPaint.setTypeface(typeface);
        // The paint starts at the view's text size so that both measure and draw the text alike
        // until onFontSizeChanged changes both.
        textPaint.setTextSize(talleTorView.getTextSize());

        talleTorView.setTypeface(typeface);
        talleTorView.getPaint().setTypeface(typeface);
        talleTorView.setTextColor(getResources().getColor(R.color.colorAccent));
        talleTorView.getPaint().setColor(getResources().getColor(R.color.colorAccent));

        // The views are measured only after layout, so the text art is built here
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that the model and fragment are built once; later layouts would
                // otherwise commit the transaction again.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                shownBitmap = cachedBitmap;
                stickerView.setBitmap(shownBitmap);
                String text = null;
                if (getIntent() != null && getIntent().getExtras() != null) {
                    text = getIntent().getExtras().getString("text");
                }
                if (TextUtils.isEmpty(text)) {
                    text = getString(R.string.txt_dexati);
                }
                // Set on the layout's view even in edit mode, though in that branch talleTorView
                // is then replaced by the model's own view.
                talleTorView.setText(text);
                if (!editMode) {
                    createTalleTor(text);
                } else {
                    talleTor = TalleTorManager.getInstance().getCurrent();
                    // From here on, every callback styles the model's view rather than the one
                    // found in the layout.
                    talleTorView = talleTor.getView();
                    // Opacity changes reuse textPaint's RGB, so it starts from the stored text color.
                    textPaint.setColor(talleTor.getTextColor());
                    stickerView.setTalleTor(talleTor);
                    stickerView.invalidate();
                }
                showEditFragment();
            }
        });
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // Size is applied to the paint, the model's paint and the view, and to the view's paint
        // directly, so text drawn from any of these keeps the same size.
        textPaint.setTextSize(fontSize);
        talleTor.getPaint().setTextSize(fontSize);
        talleTorView.setTextSize(fontSize);
        talleTorView.getPaint().setTextSize(fontSize);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onTypefaceChanged(Typeface typeface) {
        textPaint.setTypeface(typeface);
        // As with size, the typeface goes to all four, so the sticker drawing and the view stay in
        // step.
        talleTor.getPaint().setTypeface(typeface);
        talleTorView.setTypeface(typeface);
        talleTorView.getPaint().setTypeface(typeface);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onColorChanged(int textColor) {
        // The chosen opacity is kept on the new color.
        textColor = Color.argb(talleTor.getOpacity(), Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        // Shaders are cleared because a shader on a paint overrides its flat color, so a color
        // picked after a gradient would otherwise not show.
        textPaint.setShader(null);
        talleTor.getPaint().setShader(null);
        textPaint.setColor(textColor);
        talleTor.getPaint().setColor(textColor);
        talleTorView.getPaint().setShader(null);
        talleTorView.setTextColor(textColor);
        talleTorView.getPaint().setColor(textColor);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onShaderChanged(Shader shader) {
        // A null shader removes any gradient, and the paint's color shows again.
        textPaint.setShader(shader);
        talleTor.getPaint().setShader(shader);
        talleTorView.getPaint().setShader(shader);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onCurveChanged(int curvingAngle) {
        this.curvingAngle = curvingAngle;
        talleTor.setCurvingAngle(curvingAngle);
        // Curving goes to the model and the view only; textPaint has no curve, which is why the
        // angle is also kept in curvingAngle for the draft.
        talleTorView.setCurvingAngle(curvingAngle);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onShadowChanged(float shadowBlur, float shadowDX, float shadowDY, int shadowColor) {
        textPaint.setShadowLayer(shadowBlur, shadowDX, shadowDY, shadowColor);
        talleTor.getPaint().setShadowLayer(shadowBlur, shadowDX, shadowDY, shadowColor);
        talleTorView.setShadowLayer(shadowBlur, shadowDX, shadowDY, shadowColor);
        talleTorView.getPaint().setShadowLayer(shadowBlur, shadowDX, shadowDY, shadowColor);
        talleTorView.invalidate();

        talleTor.getPaint().setShadowLayer(shadowBlur, shadowDX, shadowDY, shadowColor);
        // The raw values are stored on the model so that a later edit can hand them back to the
        // fragment through setDefaultStyle.
        talleTor.setShadowBlur(shadowBlur);
        talleTor.setShadowDx(shadowDX);
        talleTor.setShadowDy(shadowDY);
        talleTor.setShadowColor(shadowColor);
        stickerView.invalidate();
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // setAlpha keeps textPaint's RGB, so the lines below rebuild the view color from it; e.g.
        // opacity 64 on 0xFF3366CC gives 0x403366CC.
        textPaint.setAlpha(opacity);
        talleTor.setOpacity(opacity);
        talleTor.getPaint().setAlpha(opacity);
        talleTorView.setTextColor(Color.argb(opacity, Color.red(textPaint.getColor()), Color.green(textPaint.getColor()), Color.blue(textPaint.getColor())));
        talleTorView.getPaint().setColor(Color.argb(opacity, Color.red(textPaint.getColor()), Color.green(textPaint.getColor()), Color.blue(textPaint.getColor())));
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onTextStyleChanged(int shadowStyle) {
        this.shadowStyle = shadowStyle;
        // The preset index is kept in the shadowStyle field so that a later color change can
        // reapply the same shape.
        setShadowStyle(shadowStyle);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onShadowStyleChanged(int shadowStyle) {
        // The parameter here carries a color rather than a preset index; it becomes the shadow
        // color, and the last preset is drawn again with it.
        shadowColor = shadowStyle;
        setShadowStyle(this.shadowStyle);
        stickerView.invalidate();
        talleTorView.invalidate();
    }

    @Override
    public void onEditTextRequested() {
        Intent intent = new Intent(this, InputTextActivity.class);
        // The current text is sent under "content", and the result is read back under the same
        // key.
        intent.putExtra("content", talleTor.getText());
        startActivityForResult(intent, REQUEST_TYPE_EDIT_TEXT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results or results without data leave the text unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch(requestCode) {
                case REQUEST_TYPE_EDIT_TEXT: {
                    String newText = data.getStringExtra("content");
                    // New text goes to the view, the fragment's sample and the model, so the
                    // preview, the properties panel and the saved draft all match.
                    talleTorView.setText(newText);
                    editFragment.setSampleText(newText);
                    talleTor.setText(newText);
                    stickerView.invalidate();
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setShadowStyle(int shadowStyle) {
        applyShadowPreset(shadowStyle);
    }

    /**
     * Presets set shadow layers only and do not write the model's blur, offset or color fields;
     * those keep what onShadowChanged last stored.
     */
    public final void applyShadowPreset(int shadowStyle) {
        switch (shadowStyle) {
            case 0:
                textPaint.setShadowLayer(1.5f, 3f, 3f, shadowColor);
                talleTor.getPaint().setShadowLayer(1.5f, 3f, 3f, shadowColor);
                talleTorView.setShadowLayer(1.5f, 3f, 3f, shadowColor);
                talleTorView.getPaint().setShadowLayer(1.5f, 3f, 3f, shadowColor);
                talleTorView.invalidate();
                break;
            case 1:
                textPaint.setShadowLayer(1.5f, 3f, -3f, shadowColor);
                talleTor.getPaint().setShadowLayer(1.5f, 3f, -3f, shadowColor);
                talleTorView.setShadowLayer(1.5f, 3f, -3f, shadowColor);
                talleTorView.getPaint().setShadowLayer(1.5f, 3f, -3f, shadowColor);
                talleTorView.invalidate();
                break;
            case 2:
                textPaint.setShadowLayer(10f, 0f, 0f, shadowColor);
                talleTor.getPaint().setShadowLayer(10f, 0f, 0f, shadowColor);
                talleTorView.setShadowLayer(10f, 0f, 0f, shadowColor);
                talleTorView.getPaint().setShadowLayer(10f, 0f, 0f, shadowColor);
                talleTorView.invalidate();
                break;
            case 3:
                textPaint.setShadowLayer(15f, 0f, 0f, shadowColor);
                talleTor.getPaint().setShadowLayer(15f, 0f, 0f, shadowColor);
                talleTorView.setShadowLayer(15f, 0f, 0f, shadowColor);
                talleTorView.getPaint().setShadowLayer(15f, 0f, 0f, shadowColor);
                talleTorView.invalidate();
                break;
            case 4:
                textPaint.setShadowLayer(4f, 1f, 1f, shadowColor);
                talleTor.getPaint().setShadowLayer(4f, 1f, 1f, shadowColor);
                talleTorView.setShadowLayer(4f, 1f, 1f, shadowColor);
                talleTorView.getPaint().setShadowLayer(4f, 1f, 1f, shadowColor);
                talleTorView.invalidate();
                break;
            case 5:
                textPaint.setShadowLayer(7f, 5f, 9f, shadowColor);
                talleTor.getPaint().setShadowLayer(7f, 5f, 9f, shadowColor);
                talleTorView.setShadowLayer(7f, 5f, 9f, shadowColor);
                talleTorView.getPaint().setShadowLayer(7f, 5f, 9f, shadowColor);
                talleTorView.invalidate();
                break;
            case 6:
                textPaint.setShadowLayer(20f, 0f, 0f, shadowColor);
                talleTor.getPaint().setShadowLayer(20f, 0f, 0f, shadowColor);
                talleTorView.setShadowLayer(20f, 0f, 0f, shadowColor);
                talleTorView.getPaint().setShadowLayer(20f, 0f, 0f, shadowColor);
                talleTorView.invalidate();
                break;
            // Any index outside 0 to 6 falls back to the same shadow as preset 0.
            default:
                textPaint.setShadowLayer(1.5f, 3f, 3f, shadowColor);
                talleTor.getPaint().setShadowLayer(1.5f, 3f, 3f, shadowColor);
                talleTorView.setShadowLayer(1.5f, 3f, 3f, shadowColor);
                talleTorView.getPaint().setShadowLayer(1.5f, 3f, 3f, shadowColor);
                talleTorView.invalidate();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open properties panel when the fragment reports one; only
        // when none was open does the activity go back.
        if (editFragment == null || !editFragment.hideOpenPanel()) {
            super.onBackPressed();
        }
    }

    /**
     * Entry point for the layout's back button, so it follows the same panel-first rule as the
     * system back key.
     */
    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickDone(View view) {
        // As with back, a tap while a panel is open only closes that panel.
        if (editFragment != null && editFragment.hideOpenPanel()) {
            return;
        }
        TalleTorDraft draft = new TalleTorDraft();
        draft.setTextPaint(textPaint);
        // Trimmed text from the view is saved, so leading and trailing spaces typed by the user
        // are dropped.
        draft.setText(talleTorView.getText().toString().trim());
        draft.setCurvingAngle(curvingAngle);
        draft.setTalleTor(talleTor);
        // In edit mode, changes were already applied to the current model from TalleTorManager, so
        // no new draft is saved.
        if (!editMode) {
            // The sticker is drawn onto its bitmap only for a new item, before the draft is saved.
            stickerView.mapToBitmap();
            TalleTorManager.getInstance().saveDraft(draft);
        }
        finish();
    }
}
