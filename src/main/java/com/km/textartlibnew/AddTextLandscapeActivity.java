/*
 * Runs a landscape editor where one styled text sticker sits over the static sourceBitmap and is
 * tuned through a TalleTorPropertiesFragment. onCreate only reads edit_mode and opens a fragment
 * transaction. A one-shot global layout listener then binds the bitmap and either builds a new
 * centred sticker from the intent's text or takes the current one from TalleTorManager. Only after
 * that does it add the editor fragment. Text edits go to InputTextActivity under request code 1002
 * and come back through onActivityResult. onClickDone packs textPaint, the trimmed text,
 * curvingAngle and the sticker into a TalleTorDraft, and maps and saves it only outside edit mode.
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

import com.km.textartlibnew.views.StickerViewAddText;
import com.km.textartlibnew.views.TalleTorView;

import androidx.fragment.app.FragmentTransaction;

import talletor.LayoutResources;
import talletor.TabResources;
import talletor.ThemeResources;
import talletor.ViewIds;
import com.km.textartlibnew.model.TalleTorDraft;
import talletor.properties.TalleTorPropertiesFragment;
import com.km.textartlibnew.core.FontLoader;
import com.km.textartlibnew.core.TalleTorManager;
import com.km.textartlibnew.core.TalleTorModel;

/**
 * Edits one text sticker drawn over sourceBitmap. Each style callback writes the same value to
 * textPaint, to the sticker's paint and to talleTorView and its paint, so the preview, the sticker
 * and the saved draft stay in step.
 */
public class AddTextLandscapeActivity extends AppCompatActivity implements TalleTorPropertiesFragment.TalleTorCallback {

    /**
     * Read once, on the first layout, into shownBitmap; onDestroy recycles it and clears it to
     * null only while this instance still owns it.
     */
    public static Bitmap sourceBitmap;
    /**
     * The sourceBitmap this instance shows; only that one is recycled in onDestroy.
     */
    private Bitmap shownBitmap;
    /**
     * Working paint that is handed to the draft on Done; opacity changes rebuild the preview
     * colour from its RGB.
     */
    public TextPaint textPaint;
    public StickerViewAddText stickerView;
    public TalleTorView talleTorView;
    public TalleTorPropertiesFragment editFragment;
    public TalleTorModel textSticker;
    /**
     * Begun in onCreate and committed in showEditorFragment; a FragmentTransaction can be
     * committed only once, so the fragment must be added once per instance.
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * Taken from the "edit_mode" extra; when true, the sticker comes from
     * TalleTorManager.getCurrent() and Done neither maps nor saves.
     */
    public boolean editMode;
    /**
     * Last curve progress, copied into the draft on Done.
     */
    public int curvingAngle;
    /**
     * Last preset index from onTextStyleChanged, reapplied by onShadowStyleChanged when only the
     * shadow colour changes.
     */
    public int shadowPreset;
    /**
     * Colour used by every shadow preset; stays green until onShadowStyleChanged replaces it.
     */
    public int shadowColor = Color.GREEN;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing is restored: a recreated screen builds its sticker and editor fragment again on
        // the first layout, and a restored fragment would ask for text before the sticker exists.
        super.onCreate(null);
        // A missing extra defaults to false, so a plain launch creates a new sticker.
        editMode = getIntent().getBooleanExtra("edit_mode", false);
        setContentView(LayoutResources.activity_add_text_land_screen);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        initViews();
    }

    @Override
    public void onDestroy() {
        // The bitmap is shared through a static field, so it is released here rather than left for
        // another instance; but not while a configuration change recreates this one, nor once a
        // new launch has replaced it.
        if (sourceBitmap != null && sourceBitmap == shownBitmap && !isChangingConfigurations()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFontSizeChanged(int textSize) {
        // The size is set on textPaint, on the sticker's paint, on talleTorView and on that view's
        // paint, so measurement and drawing agree.
        textPaint.setTextSize(textSize);
        textSticker.getPaint().setTextSize(textSize);
        talleTorView.setTextSize(textSize);
        talleTorView.getPaint().setTextSize(textSize);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onCurveChanged(int progress) {
        // Kept on the activity as well as on the sticker because onClickDone copies it into the
        // draft.
        curvingAngle = progress;
        textSticker.setCurvingAngle(progress);
        talleTorView.setCurvingAngle(progress);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onShadowChanged(float blur, float dx, float dy, int color) {
        // The raw shadow values are applied to every paint and also stored on the sticker below,
        // so edit mode can hand them back to the fragment through setDefaultStyle.
        textPaint.setShadowLayer(blur, dx, dy, color);
        textSticker.getPaint().setShadowLayer(blur, dx, dy, color);
        talleTorView.setShadowLayer(blur, dx, dy, color);
        talleTorView.getPaint().setShadowLayer(blur, dx, dy, color);
        talleTorView.invalidate();
        textSticker.getPaint().setShadowLayer(blur, dx, dy, color);
        textSticker.setShadowBlur(blur);
        textSticker.setShadowDx(dx);
        textSticker.setShadowDy(dy);
        textSticker.setShadowColor(color);
        stickerView.invalidate();
    }

    @Override
    public void onEditTextRequested() {
        // The field is prefilled with the sticker's current text, and the reply is read under
        // request code 1002 in onActivityResult.
        Intent intent = new Intent(this, InputTextActivity.class);
        intent.putExtra("content", textSticker.getText());
        startActivityForResult(intent, 1002);
    }

    @Override
    public void onShaderChanged(Shader shader) {
        // A shader on a Paint replaces its plain colour when drawing; onColorChanged clears it
        // again to return to a solid colour.
        textPaint.setShader(shader);
        textSticker.getPaint().setShader(shader);
        talleTorView.getPaint().setShader(shader);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onTypefaceChanged(Typeface typeface) {
        textPaint.setTypeface(typeface);
        textSticker.getPaint().setTypeface(typeface);
        talleTorView.setTypeface(typeface);
        talleTorView.getPaint().setTypeface(typeface);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onTextStyleChanged(int type) {
        // The index is saved so that a later shadow colour change can rebuild the same blur and
        // offsets.
        shadowPreset = type;
        updateShadowPreset(type);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onColorChanged(int color) {
        // The chosen opacity is kept on the new colour.
        color = Color.argb(textSticker.getOpacity(), Color.red(color), Color.green(color), Color.blue(color));
        // The shader is cleared first; otherwise a gradient set earlier would keep covering the
        // solid colour.
        textPaint.setShader(null);
        textSticker.getPaint().setShader(null);
        // With a stored opacity of 128 and a picked 0xFFFF0000, the colour set here is 0x80FF0000.
        textPaint.setColor(color);
        textSticker.getPaint().setColor(color);
        talleTorView.getPaint().setShader(null);
        talleTorView.setTextColor(color);
        talleTorView.getPaint().setColor(color);
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // Only alpha changes: talleTorView gets textPaint's RGB joined with the new alpha, so a
        // colour of 0xFF00FF00 at opacity 64 becomes 0x4000FF00.
        textPaint.setAlpha(opacity);
        textSticker.setOpacity(opacity);
        textSticker.getPaint().setAlpha(opacity);
        talleTorView.setTextColor(Color.argb(opacity, Color.red(textPaint.getColor()), Color.green(textPaint.getColor()), Color.blue(textPaint.getColor())));
        talleTorView.getPaint().setColor(Color.argb(opacity, Color.red(textPaint.getColor()), Color.green(textPaint.getColor()), Color.blue(textPaint.getColor())));
        talleTorView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onShadowStyleChanged(int color) {
        // The colour is stored and the last preset is run again, so the shadow keeps its geometry
        // and only its colour changes.
        shadowColor = color;
        updateShadowPreset(shadowPreset);
        stickerView.invalidate();
        talleTorView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled reply or a missing intent leaves the text as it was; only request 1002 is
        // handled.
        if (RESULT_OK == resultCode && data != null) {
            if (requestCode == 1002) {
                String text = data.getStringExtra("content");
                talleTorView.setText(text);
                // The fragment's sample text is updated too, so its previews show the new wording.
                editFragment.setSampleText(text);
                textSticker.setText(text);
                stickerView.invalidate();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first asks the editor to close an open panel, and closes the screen only when
        // hideOpenPanel returns false.
        if (editFragment != null) {
            if (!editFragment.hideOpenPanel()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickDone(View view) {
        // Done follows the same rule: if a panel was open, this press only closes it and nothing
        // is saved.
        if (editFragment != null) {
            if (!editFragment.hideOpenPanel()) {
                TalleTorDraft model = new TalleTorDraft();
                model.setTextPaint(textPaint);
                // Surrounding spaces are trimmed from the text stored in the draft.
                model.setText(talleTorView.getText().toString().trim());
                model.setCurvingAngle(curvingAngle);
                model.setTalleTor(textSticker);
                // In edit mode the sticker from TalleTorManager.getCurrent() has already been
                // styled directly by the callbacks, so Done only finishes.
                if (!editMode) {
                    stickerView.mapToBitmap();
                    TalleTorManager.getInstance().saveDraft(model);
                }
                finish();
            }
        } else {
            // With no editor fragment there is no panel to close, so the draft is built at once.
            TalleTorDraft model = new TalleTorDraft();
            model.setTextPaint(textPaint);
            model.setText(talleTorView.getText().toString().trim());
            model.setCurvingAngle(curvingAngle);
            model.setTalleTor(textSticker);
            if (!editMode) {
                stickerView.mapToBitmap();
                TalleTorManager.getInstance().saveDraft(model);
            }
            finish();
        }
    }

    public final void showEditorFragment() {
        // Called only from the layout listener after textSticker is set, because the sample text
        // is read from it.
        editFragment = new TalleTorPropertiesFragment();
        editFragment.setSampleText(textSticker.getText());
        // In edit mode the fragment is seeded with the sticker's stored opacity, shadow, curve and
        // paint, so its controls start from the current values.
        if (textSticker != null && editMode) {
            editFragment.setDefaultStyle(textSticker.getOpacity(), textSticker.getShadowBlur(), textSticker.getShadowDx(), textSticker.getShadowDy(), textSticker.getShadowColor(), textSticker.getCurvingAngle(), textSticker.getPaint());
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEditMode", editMode);
        editFragment.setArguments(bundle);
        // This commits the transaction opened in onCreate.
        fragmentTransaction.add(ViewIds.layout_fragment_container, editFragment);
        fragmentTransaction.commit();
    }

    public final void addTextSticker(final String text) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // The view has not laid out the new text yet, so it is measured for it here.
        talleTorView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int width = talleTorView.getMeasuredWidth();
        final int height = talleTorView.getMeasuredHeight();
        // The sticker takes talleTorView's measured width and height along with the view itself.
        textSticker = new TalleTorModel(width, height, talleTorView, getResources());
        textSticker.setText(text);
        stickerView.setTalleTor(textSticker);

        // The sticker is centred: with a 1000x600 sticker view and a 400x100 text view, its
        // top-left corner lands at (300, 250).
        int cenX = stickerView.getWidth() / 2 - width / 2;
        int cenY = stickerView.getHeight() / 2 - height / 2;

        int[] stickerLocation = {cenX, cenY};

        stickerView.placeAt(this, stickerLocation);
        stickerView.invalidate();
    }

    public final void initViews() {
        talleTorView = findViewById(ViewIds.text_view_entered_text);
        stickerView = findViewById(ViewIds.sticker_view_add_text);
        // Starts from the theme accent colour, the same colour that talleTorView and its paint get
        // below.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setColor(getResources().getColor(ThemeResources.colorAccent));
        textPaint.setAntiAlias(true);

        // The same typeface goes to textPaint and to talleTorView, so the preview and the draft
        // match.
        Typeface typeface = FontLoader.loadTypeface(this, "fonts/AlexBrush-Regular.ttf");
        textPaint.setTypeface(typeface);
        // textPaint takes the view's text size, so both start equal until onFontSizeChanged
        // changes them together.
        textPaint.setTextSize(talleTorView.getTextSize());
        talleTorView.setTypeface(typeface);
        talleTorView.getPaint().setTypeface(typeface);
        talleTorView.setTextColor(getResources().getColor(ThemeResources.colorAccent));
        talleTorView.getPaint().setColor(getResources().getColor(ThemeResources.colorAccent));

        // Runs once, after the sticker view has been measured
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so later layouts neither rebuild the sticker nor
                // add a second fragment through the already committed transaction.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Captured here so that onDestroy can tell whether sourceBitmap still belongs to
                // this instance.
                shownBitmap = sourceBitmap;
                stickerView.setBitmap(shownBitmap);

                String text = null;
                // A null intent or null extras leave text null, which then falls through to the
                // default string.
                if (AddTextLandscapeActivity.this.getIntent() != null && AddTextLandscapeActivity.this.getIntent().getExtras() != null) {
                    text = AddTextLandscapeActivity.this.getIntent().getExtras().getString("text");
                }
                // Missing or empty text is replaced by the default string resource, so a new
                // sticker never starts blank.
                if (TextUtils.isEmpty(text)) {
                    text = AddTextLandscapeActivity.this.getString(TabResources.txt_dexati);
                }
                talleTorView.setText(text);
                if (!editMode) addTextSticker(text);
                else {
                    textSticker = TalleTorManager.getInstance().getCurrent();
                    // talleTorView is swapped for the stored sticker's own view, so later
                    // callbacks style that view rather than the one in the layout.
                    talleTorView = textSticker.getView();
                    // Opacity changes reuse textPaint's RGB, so it starts from the stored colour.
                    textPaint.setColor(textSticker.getTextColor());
                    stickerView.setTalleTor(textSticker);
                    stickerView.invalidate();
                }
                // Reached on both branches, once textSticker has been set.
                showEditorFragment();
            }
        });
    }

    public void updateShadowPreset(int presetShadow) {
        applyShadowPreset(presetShadow);
    }

    /**
     * Presets 0 to 6 each set one blur, dx and dy with shadowColor, and any other index falls back
     * to preset 0's values. For example, 1 throws the shadow up and to the right (dx 3, dy -3),
     * while 2, 3 and 6 are centred glows with blur 10, 15 and 20. Unlike onShadowChanged, presets
     * set only the paints and do not change the sticker's stored shadow fields.
     */
    public final void applyShadowPreset(int preset) {
        switch (preset) {
            case 0:
                textPaint.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                textSticker.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                talleTorView.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                talleTorView.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                talleTorView.invalidate();
                break;
            case 1:
                textPaint.setShadowLayer(1.5f, +3.0f, -3.0f, shadowColor);
                textSticker.getPaint().setShadowLayer(1.5f, +3.0f, -3.0f, shadowColor);
                talleTorView.setShadowLayer(1.5f, +3.0f, -3.0f, shadowColor);
                talleTorView.getPaint().setShadowLayer(1.5f, +3.0f, -3.0f, shadowColor);
                talleTorView.invalidate();
                break;
            case 2:
                textPaint.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                textSticker.getPaint().setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                talleTorView.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                talleTorView.getPaint().setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                talleTorView.invalidate();
                break;
            case 3:
                textPaint.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                textSticker.getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                talleTorView.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                talleTorView.getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                talleTorView.invalidate();
                break;
            case 4:
                textPaint.setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                textSticker.getPaint().setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                talleTorView.setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                talleTorView.getPaint().setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                talleTorView.invalidate();
                break;
            case 5:
                textPaint.setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                textSticker.getPaint().setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                talleTorView.setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                talleTorView.getPaint().setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                talleTorView.invalidate();
                break;
            case 6:
                textPaint.setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                textSticker.getPaint().setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                talleTorView.setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                talleTorView.getPaint().setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                talleTorView.invalidate();
                break;
            default:
                textPaint.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                textSticker.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                talleTorView.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                talleTorView.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                talleTorView.invalidate();
                break;
        }
    }
}
