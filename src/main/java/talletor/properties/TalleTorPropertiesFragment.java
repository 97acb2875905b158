/*
 * Drives a text-art options panel: nine option buttons on a scrollable bar each open one settings
 * panel and close the rest, while two preview text views redraw every change and the host
 * activity, cast to TalleTorCallback, is told of it. onViewCreated reads the edit flag, runs
 * initViews to find views, fill lists and attach listeners, then triggers the edit-text option.
 * The shadow sliders and the shadow presets share shadowBlur, shadowDx, shadowDy and shadowColor,
 * and the shader tabs and grid share resourceIds. In edit mode setDefaultStyle must run before the
 * view is created so applyStoredStyle has a paint to copy; onDestroyView recycles the typed
 * arrays.
 */
package talletor.properties;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.km.textartlibnew.views.ColorPaletteSeekBar;
import com.km.textartlibnew.views.TalleTorView;
import com.km.textartlibnew.core.FontLoader;

import talletor.ArrayResources;
import talletor.ImageResources;
import talletor.LayoutResources;
import talletor.StyleResources;
import talletor.TabResources;
import talletor.ThemeResources;
import talletor.ViewIds;
import talletor.adapter.ImageGridAdapter;
import talletor.listener.TalleTorChangeListener;
import talletor.listener.TextStyleListener;
import talletor.util.OptionListBuilder;
import talletor.util.PaletteGenerator;

import java.util.ArrayList;

/**
 * Options panel for text art (size, font, color, shadow, opacity, style, shader, curve) with two
 * preview views. Every change is drawn on both previews and reported to the host through
 * TalleTorCallback.
 */
public class TalleTorPropertiesFragment extends Fragment implements TalleTorChangeListener, View.OnClickListener {
    /**
     * Display names for the font list, read from a string-array resource in initViews; entry i
     * pairs with fontPaths[i], so both arrays must keep the same length and order.
     */
    public String fontNames[];
    /**
     * Asset paths parallel to fontNames; both are handed to OptionListBuilder.buildFontOptions
     * together with this fragment as the row listener.
     */
    public String fontPaths[];
    /**
     * Style resources in the same order as the presets in applyShadowStyle: position 0 goes with
     * the 1.5/3/3 shadow and position 6 with the 20-radius one.
     */
    public int styleIds[];
    /**
     * Seven labels parallel to styleIds, filled in initTextStyleList.
     */
    public String styleNames[];
    /**
     * One TypedArray of image ids per shader tab, indexed by tab position; recycled with the view.
     */
    public ArrayList<TypedArray> imageIdArrays = new ArrayList<>();
    /**
     * Resource ids of the images the shader grid currently shows; replaced by a new list on each
     * tab change and read by grid position in the click handler, so it must stay in step with the
     * adapter's items.
     */
    public ArrayList<Integer> resourceIds;
    /**
     * Host activity, assigned partway through initViews; every listener below dereferences it, so
     * none of them may fire before that assignment.
     */
    public TalleTorCallback callback;
    public AppCompatImageView sizeIcon;
    public AppCompatImageView fontIcon;
    public AppCompatImageView colorIcon;
    public AppCompatImageView shadowIcon;
    public AppCompatImageView opacityIcon;
    public AppCompatImageView styleIcon;
    public AppCompatImageView shaderIcon;
    public AppCompatImageView curveIcon;
    public TextView keyboardLabel;
    public TextView sizeLabel;
    public TextView fontLabel;
    public TextView colorLabel;
    public TextView shadowLabel;
    public TextView opacityLabel;
    public TextView styleLabel;
    public TextView shaderLabel;
    public TextView curveLabel;
    /**
     * Option buttons of the bar; onClick tells their clicks apart by view id, and the selected
     * state marks the option whose panel is open.
     */
    public View fontOption, textColorOption, shadowOption, opacityOption, shaderOption, curveOption, editTextOption, sizeOption, styleOption;
    /**
     * The eight settings panels; each panel click in onClick hides the seven others, so at most
     * one is left visible.
     */
    public View fontPanel, colorPanel, shadowPanel, opacityPanel, stylePanel, shaderPanel, curvePanel, fontSizePanel;
    /**
     * Opacity and shadow sliders; blur and both offsets are capped at 25 in initViews.
     */
    public SeekBar opacitySeekBar, blurSeekBar, xOffsetSeekBar, yOffsetSeekBar;
    /**
     * defaultOpacity comes from setDefaultStyle; shadowBlur, shadowDx and shadowDy hold the last
     * value of each shadow slider, so moving one slider redraws the shadow with the other two
     * unchanged.
     */
    public int defaultOpacity, shadowBlur, shadowDx, shadowDy;
    /**
     * Stored shadow values from setDefaultStyle; applyStoredStyle gives them to the previews as
     * they are but truncates them to ints for the sliders.
     */
    public float defaultRadius, defaultDx, defaultDy;
    /**
     * Shadow color shared by the three shadow sliders, the style presets and the style palette; a
     * pick in that palette also changes the color used by later slider moves.
     */
    public int shadowColor = Color.BLACK;
    /**
     * Two previews of the same text, found inside the style and the shader preview containers;
     * every setting change is applied to both.
     */
    public TalleTorView styleTextView, shaderTextView;
    /**
     * Paint whose color, typeface, alpha and shader applyStoredStyle copies; it is set only by
     * setDefaultStyle, which must therefore run before an edit-mode view is created.
     */
    public Paint sourcePaint;
    /**
     * Text placed into a preview each time the shader or style panel opens; set through
     * setSampleText.
     */
    public String sampleText;
    /**
     * Grid adapter created once in initShaderGrid; tab changes swap its items instead of replacing
     * it.
     */
    public ImageGridAdapter imageAdapter;
    /**
     * Curve angle in -360..360 as set by the curve slider, or as stored through setDefaultStyle.
     */
    public int curvingAngle = 0;
    /**
     * Index of the last shadow preset, kept so a new shadow color can re-apply the same preset.
     */
    public int shadowStyle = 0;
    /**
     * Read from the isEditMode argument; when true, initViews restores the stored style instead of
     * the accent color and the bundled font.
     */
    public boolean editMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflated without attaching to the container, as the fragment framework adds the returned
     * root itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.fragment_text_art_properties, container, false);
    }

    /**
     * Order matters: editMode must be read before initViews, which branches on it, and initViews
     * assigns callback before onClick(editTextOption) calls callback.onEditTextRequested, so the
     * host is asked for text entry as soon as the panel appears.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments editMode stays false and the default look is used.
            editMode = getArguments().getBoolean("isEditMode");
        }
        initViews(view);
        onClick(editTextOption);
    }

    @Override
    public void onDestroyView() {
        // Recycles the three TypedArrays from initShaderGrid and empties the list, so a recreated
        // view adds them again from index 0 and tab positions keep matching list indexes.
        for (TypedArray imageIds : imageIdArrays) {
            imageIds.recycle();
        }
        imageIdArrays.clear();
        super.onDestroyView();
    }

    @Override
    public void onColorChanged(@ColorInt int color) {
        // The shader is cleared first because a Paint's shader overrides its color; without this a
        // chosen pattern would keep hiding the new color. The view and its paint are both updated
        // before the host gets the raw color.
        shaderTextView.getPaint().setShader(null);
        shaderTextView.getPaint().setColor(color);
        shaderTextView.setTextColor(color);
        styleTextView.getPaint().setShader(null);
        styleTextView.setTextColor(color);
        styleTextView.getPaint().setColor(color);
        styleTextView.invalidate();
        shaderTextView.invalidate();
        callback.onColorChanged(color);
    }

    @Override
    public void onFontChanged(String fontPath) {
        // Loads the typeface once from the given path and sets it on both previews, on each view
        // and on its paint, then passes the same Typeface object to the host.
        Typeface typeface = FontLoader.loadTypeface(getActivity(), fontPath);
        shaderTextView.setTypeface(typeface);
        styleTextView.setTypeface(typeface);
        shaderTextView.getPaint().setTypeface(typeface);
        styleTextView.getPaint().setTypeface(typeface);
        shaderTextView.invalidate();
        styleTextView.invalidate();
        callback.onTypefaceChanged(typeface);
    }

    /**
     * Only saves the values; nothing is drawn until applyStoredStyle runs inside initViews. The
     * paint is kept by reference, and shadowColor set here is also what the shadow sliders use
     * later.
     */
    public void setDefaultStyle(int opacity, float blur, float dx, float dy, @ColorInt int color, int curvingAngle, Paint paint) {
        this.defaultOpacity = opacity;
        this.defaultRadius = blur;
        this.defaultDx = dx;
        this.defaultDy = dy;
        this.shadowColor = color;
        this.sourcePaint = paint;
        this.curvingAngle = curvingAngle;
    }

    /**
     * Closes the first visible panel in a fixed order (shader, style, curve, font, color, shadow,
     * opacity, size) and returns true, or returns false when none is shown; option highlights are
     * cleared either way.
     */
    public boolean hideOpenPanel() {
        clearOptionSelection();
        if (shaderPanel.isShown()) {
            shaderPanel.setVisibility(View.GONE);
            return true;
        } else if (stylePanel.isShown()) {
            stylePanel.setVisibility(View.GONE);
            return true;
        } else if (curvePanel.isShown()) {
            curvePanel.setVisibility(View.GONE);
            return true;
        } else if (fontPanel.isShown()) {
            fontPanel.setVisibility(View.GONE);
            return true;
        } else if (colorPanel.isShown()) {
            colorPanel.setVisibility(View.GONE);
            return true;
        } else if (shadowPanel.isShown()) {
            shadowPanel.setVisibility(View.GONE);
            return true;
        } else if (opacityPanel.isShown()) {
            opacityPanel.setVisibility(View.GONE);
            return true;
        } else if (fontSizePanel.isShown()) {
            fontSizePanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Runs once per view from onViewCreated. The init helpers set starting slider progress before
     * attaching listeners because callback is only assigned further down, and the shadow sliders
     * and their caps must exist before applyStoredStyle sets their progress.
     */
    public final void initViews(View view) {
        initImageViews(view);
        // Both previews share the txtPreview id, so each is looked up inside its own container.
        styleTextView = view.findViewById(ViewIds.view_text_preview_text_style).findViewById(ViewIds.txtPreview);
        shaderTextView = view.findViewById(ViewIds.view_text_preview_shader).findViewById(ViewIds.txtPreview);
        // Empty click listeners make the previews clickable while a tap on them does nothing.
        styleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        shaderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        fontPanel = view.findViewById(ViewIds.view_fonts);
        shadowPanel = view.findViewById(ViewIds.view_shadow);
        colorPanel = view.findViewById(ViewIds.view_colors);
        shaderOption = view.findViewById(ViewIds.ll_shader_option);
        shaderOption.setOnClickListener(this);
        shaderPanel = view.findViewById(ViewIds.view_shader);
        styleOption = view.findViewById(ViewIds.ll_style_option);
        styleOption.setOnClickListener(this);
        stylePanel = view.findViewById(ViewIds.view_style);
        curvePanel = view.findViewById(ViewIds.view_curve);
        opacityPanel = view.findViewById(ViewIds.view_text_opacity);
        curveOption = view.findViewById(ViewIds.ll_curve);
        curveOption.setOnClickListener(this);
        sizeOption = view.findViewById(ViewIds.ll_size_option);
        sizeOption.setOnClickListener(this);
        fontSizePanel = view.findViewById(ViewIds.view_text_font_size);
        fontOption = view.findViewById(ViewIds.ll_font);
        editTextOption = view.findViewById(ViewIds.ll_edit_text);
        textColorOption = view.findViewById(ViewIds.ll_text_color);
        shadowOption = view.findViewById(ViewIds.ll_shadow);
        opacityOption = view.findViewById(ViewIds.ll_opacity);
        fontOption.setOnClickListener(this);
        editTextOption.setOnClickListener(this);
        textColorOption.setOnClickListener(this);
        shadowOption.setOnClickListener(this);
        opacityOption.setOnClickListener(this);
        // Arrow buttons at the two ends of the option bar; each handler below makes one visible
        // and hides the other.
        final LinearLayout rightOption = view.findViewById(ViewIds.ll_right_option);
        final LinearLayout leftOption = view.findViewById(ViewIds.ll_left_option);
        final HorizontalScrollView optionScroll = view.findViewById(ViewIds.horizontal_scroll_view);
        // View scroll change listeners exist only from API 23; on older devices the arrows change
        // only when tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            optionScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Swap the scroll arrows once either end of the option bar is reached
                    if (optionScroll.getChildCount() > 0) {
                        View lastChild = optionScroll.getChildAt(0);
                        // The end counts as reached when the visible width plus the scroll offset
                        // covers the child's right edge: with a 400-pixel view and a child ending
                        // at 1000, this holds from scrollX 600 on.
                        if (optionScroll.getWidth() + scrollX >= lastChild.getRight()) {
                            leftOption.setVisibility(View.VISIBLE);
                            rightOption.setVisibility(View.GONE);
                        }
                    }
                    // At the left edge the arrows swap back; any position between the ends leaves
                    // them as they were.
                    if (scrollX == 0) {
                        leftOption.setVisibility(View.GONE);
                        rightOption.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        leftOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fullScroll jumps to the start; the arrows are swapped here as well, so tapping
                // works without the API 23 listener.
                optionScroll.fullScroll(View.FOCUS_LEFT);
                leftOption.setVisibility(View.GONE);
                rightOption.setVisibility(View.VISIBLE);
            }
        });
        rightOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                leftOption.setVisibility(View.VISIBLE);
                rightOption.setVisibility(View.GONE);
            }
        });
        // This is the shader image grid that initShaderGrid fills with the adapter.
        view.findViewById(ViewIds.gridview_color).setBackgroundColor(getResources().getColor(ThemeResources.transparent));
        // The helpers set up the shader tabs and grid, the style list, the size and curve sliders
        // and the color palette; none of them calls callback during setup.
        initShaderTabs(view);
        initTextStyleList(view);
        initFontSizeSeekBar(view);
        initCurveSeekBar(view);
        initColorPalette(view);
        // Both arrays are read before the font rows are built into the layout_items container
        // inside fontPanel.
        fontNames = getResources().getStringArray(ArrayResources.font_names);
        fontPaths = getResources().getStringArray(ArrayResources.font_path);
        OptionListBuilder.buildFontOptions(getActivity(), fontPanel.findViewById(ViewIds.layout_items), this, fontNames, fontPaths);
        // The host activity must implement TalleTorCallback, or this cast throws
        // ClassCastException. Every listener in this class reports through this field.
        callback = ((TalleTorCallback) getActivity());
        opacitySeekBar = view.findViewById(ViewIds.seekbar_opacity);
        blurSeekBar = view.findViewById(ViewIds.seekbar_blur);
        // Blur and both offsets range over 0..25, so a stored value above 25 shows as 25 on its
        // bar and the offsets cannot go negative.
        blurSeekBar.setMax(25);
        xOffsetSeekBar = view.findViewById(ViewIds.seekbar_xoffset);
        xOffsetSeekBar.setMax(25);
        yOffsetSeekBar = view.findViewById(ViewIds.seekbar_yoffset);
        yOffsetSeekBar.setMax(25);
        // Edit mode copies the stored paint; otherwise both previews start in the theme accent
        // color with a font loaded from the app's assets.
        if (editMode) {
            applyStoredStyle();
        } else {
            styleTextView.setTextColor(getResources().getColor(ThemeResources.colorAccent));
            styleTextView.getPaint().setColor(getResources().getColor(ThemeResources.colorAccent));
            Typeface typeface = FontLoader.loadTypeface(getActivity(), "fonts/AlexBrush-Regular.ttf");
            styleTextView.setTypeface(typeface);
            styleTextView.getPaint().setTypeface(typeface);
            shaderTextView.setTypeface(typeface);
            shaderTextView.setTextColor(getResources().getColor(ThemeResources.colorAccent));
            shaderTextView.getPaint().setTypeface(typeface);
            shaderTextView.getPaint().setColor(getResources().getColor(ThemeResources.colorAccent));
            shaderTextView.invalidate();
            styleTextView.invalidate();
        }
        // The seek bar listeners are attached only after applyStoredStyle has set the stored
        // progress values. Restoring a style therefore moves the bars without firing any callback;
        // applyStoredStyle copies their values into shadowBlur, shadowDx and shadowDy itself.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The same raw progress goes to the host and is set as alpha on each preview view
                // and its paint; fromUser is ignored, so changes made in code after this point are
                // reported too.
                callback.onOpacityChanged(progress);
                styleTextView.setAlpha(progress);
                shaderTextView.setAlpha(progress);
                styleTextView.getPaint().setAlpha(progress);
                shaderTextView.getPaint().setAlpha(progress);
                shaderTextView.invalidate();
                styleTextView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each shadow listener stores its own value, then rebuilds the full shadow from
                // all four fields: blur moved to 10 with offsets 4 and 2 gives setShadowLayer(10,
                // 4, 2, shadowColor) on both previews and the same values to the host.
                shadowBlur = progress;
                styleTextView.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                styleTextView.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderTextView.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderTextView.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderTextView.invalidate();
                styleTextView.invalidate();
                callback.onShadowChanged(shadowBlur, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        xOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same pattern as the blur bar; the offset is 0..25, so the shadow can only shift
                // to the right.
                shadowDx = progress;
                styleTextView.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                styleTextView.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderTextView.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderTextView.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderTextView.invalidate();
                styleTextView.invalidate();
                callback.onShadowChanged(shadowBlur, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        yOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Vertical counterpart of the x offset; positive values move the shadow down.
                shadowDy = progress;
                styleTextView.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                styleTextView.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderTextView.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderTextView.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderTextView.invalidate();
                styleTextView.invalidate();
                callback.onShadowChanged(shadowBlur, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The done button closes only the color panel; other panels close through their option
        // buttons or hideOpenPanel.
        view.findViewById(ViewIds.iv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (colorPanel.isShown()) {
                    colorPanel.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Finds the icon and label of each option so their colors can follow the selected state that
     * onClick and clearOptionSelection set.
     */
    public final void initImageViews(View viewFragmentTalleTorProperties){
        sizeIcon = viewFragmentTalleTorProperties.findViewById(ViewIds.image_size);
        fontIcon = viewFragmentTalleTorProperties.findViewById(ViewIds.image_font);
        colorIcon = viewFragmentTalleTorProperties.findViewById(ViewIds.image_color);
        shadowIcon = viewFragmentTalleTorProperties.findViewById(ViewIds.image_shadow);
        opacityIcon = viewFragmentTalleTorProperties.findViewById(ViewIds.image_opacity);
        styleIcon = viewFragmentTalleTorProperties.findViewById(ViewIds.image_style);
        shaderIcon = viewFragmentTalleTorProperties.findViewById(ViewIds.image_shader);
        curveIcon = viewFragmentTalleTorProperties.findViewById(ViewIds.image_curve);

        keyboardLabel = viewFragmentTalleTorProperties.findViewById(ViewIds.txt_keyboard);
        sizeLabel = viewFragmentTalleTorProperties.findViewById(ViewIds.txt_size);
        fontLabel = viewFragmentTalleTorProperties.findViewById(ViewIds.txt_font);
        colorLabel = viewFragmentTalleTorProperties.findViewById(ViewIds.txt_color);
        shadowLabel = viewFragmentTalleTorProperties.findViewById(ViewIds.txt_shadow);
        opacityLabel = viewFragmentTalleTorProperties.findViewById(ViewIds.txt_opacity);
        styleLabel = viewFragmentTalleTorProperties.findViewById(ViewIds.txt_style);
        shaderLabel = viewFragmentTalleTorProperties.findViewById(ViewIds.txt_shader);
        curveLabel = viewFragmentTalleTorProperties.findViewById(ViewIds.txt_curve);

        // setImageTintList exists from API 21; below that, icons and labels keep their layout
        // colors. The selector lists react to the selected state, so one icon selector and one
        // text selector serve every option.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sizeIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_icon));
            fontIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_icon));
            colorIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_icon));
            shadowIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_icon));
            opacityIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_icon));
            styleIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_icon));
            shaderIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_icon));
            curveIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_icon));

            keyboardLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_text));
            sizeLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_text));
            fontLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_text));
            colorLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_text));
            shadowLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_text));
            opacityLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_text));
            styleLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_text));
            shaderLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_text));
            curveLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), ThemeResources.selector_text_art_option_text));
        }
    }

    /**
     * Each slider move generates a palette from the picked base color and rebuilds the color rows
     * in colorPanel, with this fragment as the listener for a row pick.
     */
    public final void initColorPalette(View view) {
        ColorPaletteSeekBar colorSeekBar = view.findViewById(ViewIds.colorSlider);
        colorSeekBar.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int seekbarPosition, int colorPosition, int color) {
                int colors[] = PaletteGenerator.generate(color);
                OptionListBuilder.buildColorOptions(getActivity(), colorPanel.findViewById(ViewIds.layout_items), TalleTorPropertiesFragment.this, colors);
            }
        });
    }

    /**
     * The 0..720 range is centered at 360 so the starting angle is 0; progress is set before the
     * listener is attached, so setup reports nothing to the still-unassigned callback.
     */
    public final void initCurveSeekBar(View view) {
        SeekBar curveSeekBar = view.findViewById(ViewIds.seekbar_curve);
        curveSeekBar.setMax(720);
        curveSeekBar.setProgress(360);
        curveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..720 maps to an angle of -360..360
                curvingAngle = progress - 360;
                // Both previews take the new angle before the host: progress 450 gives 90 and
                // progress 90 gives -270.
                shaderTextView.setCurvingAngle(curvingAngle);
                styleTextView.setCurvingAngle(curvingAngle);
                callback.onCurveChanged(curvingAngle);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Starts at 50 before the listener exists, so no size is reported during setup; later moves
     * send the raw progress to the host only, and the previews are not resized here.
     */
    public final void initFontSizeSeekBar(View view) {
        SeekBar fontSizeSeekBar = view.findViewById(ViewIds.seekbar_font_size);
        fontSizeSeekBar.setProgress(50);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                callback.onFontSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Adds three tabs whose positions 0, 1 and 2 match the order in which initShaderGrid pushes
     * the candy, hot-metal and text image arrays into imageIdArrays; adding or reordering tabs
     * needs the same change there. Any selection made while the tabs are added happens before the
     * listener exists, and the grid starts on position 0.
     */
    public final void initShaderTabs(View view) {
        TabLayout tabLayout = view.findViewById(ViewIds.tab_layout_shader);
        TabLayout.Tab candyTab = tabLayout.newTab();
        candyTab.setText(TabResources.tab_candy);
        tabLayout.addTab(candyTab);
        TabLayout.Tab hotMetalTab = tabLayout.newTab();
        hotMetalTab.setText(TabResources.tab_hotmetal);
        tabLayout.addTab(hotMetalTab);
        TabLayout.Tab textTab = tabLayout.newTab();
        textTab.setText(TabResources.tab_text);
        tabLayout.addTab(textTab);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        initShaderGrid(view);
        // The cast selects the setOnTabSelectedListener overload that takes the base listener
        // type.
        tabLayout.setOnTabSelectedListener((TabLayout.BaseOnTabSelectedListener) new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // A fresh list is built from the selected tab's TypedArray, with candy1 as the
                // fallback for an entry that is not a resource; the field is replaced along with
                // the adapter's items so grid clicks look up ids from the current tab.
                resourceIds = new ArrayList<>();
                for (int i = 0; i < imageIdArrays.get(tab.getPosition()).length(); i++) {
                    resourceIds.add(imageIdArrays.get(tab.getPosition()).getResourceId(i, ImageResources.candy1));
                }
                imageAdapter.setItems(resourceIds);
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the three image id arrays, held until onDestroyView recycles them, and shows the first
     * array in the grid.
     */
    public final void initShaderGrid(View view) {
        final GridView gridView = view.findViewById(ViewIds.gridview_color);
        imageIdArrays.add(getResources().obtainTypedArray(ArrayResources.image_ids_candy));
        imageIdArrays.add(getResources().obtainTypedArray(ArrayResources.image_ids_hot_metal));
        imageIdArrays.add(getResources().obtainTypedArray(ArrayResources.image_ids_text));
        resourceIds = new ArrayList<>();
        for (int i = 0; i < imageIdArrays.get(0).length(); i++) {
            resourceIds.add(imageIdArrays.get(0).getResourceId(i, ImageResources.candy1));
        }
        imageAdapter = new ImageGridAdapter(getActivity(), resourceIds);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Use the selected pattern image as the text shader
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceIds.get(position));
                // MIRROR tiling repeats the image flipped in both directions, so text larger than
                // the bitmap is filled without seams. One Shader object goes to both previews and
                // the host, and stays until onColorChanged clears it.
                Shader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                shaderTextView.getPaint().setShader(shader);
                shaderTextView.invalidate();
                styleTextView.getPaint().setShader(shader);
                styleTextView.invalidate();
                callback.onShaderChanged(shader);
            }
        });
    }

    /**
     * Routes clicks from the nine option buttons by id. Each panel option clears all highlights,
     * hides the seven other panels and toggles its own, highlighting its button only when opening,
     * so a second tap on the same option closes it with nothing highlighted.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.ll_size_option) {
            clearOptionSelection();
            opacityPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            curvePanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            if (fontSizePanel.isShown()) {
                fontSizePanel.setVisibility(View.GONE);
            } else {
                sizeOption.setSelected(true);
                fontSizePanel.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == ViewIds.ll_shader_option) {
            clearOptionSelection();
            opacityPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            curvePanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            fontSizePanel.setVisibility(View.GONE);
            if (shaderPanel.isShown()) {
                shaderPanel.setVisibility(View.GONE);
            } else {
                shaderOption.setSelected(true);
                // The preview takes the current sampleText each time the panel opens, so text
                // given through setSampleText appears on the next open.
                shaderTextView.setText(sampleText);
                shaderPanel.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == ViewIds.ll_style_option) {
            clearOptionSelection();
            opacityPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            curvePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            fontSizePanel.setVisibility(View.GONE);
            if (stylePanel.isShown()) {
                stylePanel.setVisibility(View.GONE);
            } else {
                styleOption.setSelected(true);
                // Same refresh of the sample text for the style preview.
                styleTextView.setText(sampleText);
                stylePanel.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == ViewIds.ll_curve) {
            clearOptionSelection();
            if (curvePanel.isShown()) {
                curvePanel.setVisibility(View.GONE);
            } else {
                curveOption.setSelected(true);
                curvePanel.setVisibility(View.VISIBLE);
            }
            opacityPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            fontSizePanel.setVisibility(View.GONE);
        } else if (view.getId() == ViewIds.ll_edit_text) {
            clearOptionSelection();
            // Panels are left as they are here; this branch also runs from onViewCreated when the
            // view first appears.
            callback.onEditTextRequested();
        } else if (view.getId() == ViewIds.ll_font) {
            clearOptionSelection();
            if (fontPanel.isShown()) {
                fontPanel.setVisibility(View.GONE);
            } else {
                fontOption.setSelected(true);
                fontPanel.setVisibility(View.VISIBLE);
            }
            opacityPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            curvePanel.setVisibility(View.GONE);
            fontSizePanel.setVisibility(View.GONE);
        } else if (view.getId() == ViewIds.ll_text_color) {
            clearOptionSelection();
            if (colorPanel.isShown()) {
                colorPanel.setVisibility(View.GONE);
            } else {
                textColorOption.setSelected(true);
                colorPanel.setVisibility(View.VISIBLE);
            }
            opacityPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            curvePanel.setVisibility(View.GONE);
            fontSizePanel.setVisibility(View.GONE);
        } else if (view.getId() == ViewIds.ll_shadow) {
            clearOptionSelection();
            if (shadowPanel.isShown()) {
                shadowPanel.setVisibility(View.GONE);
            } else {
                shadowOption.setSelected(true);
                shadowPanel.setVisibility(View.VISIBLE);
            }
            opacityPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            curvePanel.setVisibility(View.GONE);
            fontSizePanel.setVisibility(View.GONE);

        } else if (view.getId() == ViewIds.ll_opacity) {
            clearOptionSelection();
            if (opacityPanel.isShown()) {
                opacityPanel.setVisibility(View.GONE);
            } else {
                opacityOption.setSelected(true);
                opacityPanel.setVisibility(View.VISIBLE);
            }
            fontPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            curvePanel.setVisibility(View.GONE);
            fontSizePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the selected state of every option; each opening branch of onClick then selects only
     * its own button, keeping at most one highlighted.
     */
    public final void clearOptionSelection() {
        fontOption.setSelected(false);
        editTextOption.setSelected(false);
        textColorOption.setSelected(false);
        shadowOption.setSelected(false);
        opacityOption.setSelected(false);
        shaderOption.setSelected(false);
        styleOption.setSelected(false);
        curveOption.setSelected(false);
        sizeOption.setSelected(false);
    }

    /**
     * Builds the style list and the shadow color palette of the style panel. Picking a style draws
     * its preset and reports the index; picking a palette color updates shadowColor and re-applies
     * the last chosen preset in that color.
     */
    public final void initTextStyleList(View view) {
        styleIds = new int[]{StyleResources.soft_shadow, StyleResources.soft_shadow_below, StyleResources.glowing_text1,
                StyleResources.glowing_text2, StyleResources.spooky_text1, StyleResources.spooky_text2,
                StyleResources.outer_shadow};
        styleNames = new String[]{"Soft Shadow", "Soft Shadow Below", "Glowing Text 1", "Glowing Text 2"
                , "Spooky Text 1", "Spooky Text 2", "Outer Shadow"};
        View styleListPanel = view.findViewById(ViewIds.view_text_style_list);

        final View textStyleColorPanel = view.findViewById(ViewIds.view_colors_text_style);
        // The listener draws the preset on both previews first, then tells the host which index
        // was picked.
        OptionListBuilder.buildTextStyleOptions(getActivity(), styleListPanel.findViewById(ViewIds.layout_items), new TextStyleListener() {
            @Override
            public void onStyleSelected(int styleIndex) {
                applyShadowStyle(styleIndex);
                callback.onTextStyleChanged(styleIndex);
            }
        }, styleIds, styleNames);

        ColorPaletteSeekBar colorSeekBar = view.findViewById(ViewIds.colorSliderTextStyle);
        colorSeekBar.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int seekbarPosition, int colorPosition, int color) {
                int colors[] = PaletteGenerator.generate(color);
                // A separate listener instead of this fragment, so picks in this palette change
                // the shadow color rather than the text color handled by onColorChanged.
                OptionListBuilder.buildColorOptions(getActivity(), textStyleColorPanel.findViewById(ViewIds.layout_items), new TalleTorChangeListener() {
                    @Override
                    public void onColorChanged(@ColorInt int color) {
                        shadowColor = color;
                        // Re-applying the stored preset redraws it in the new color: after preset
                        // 2, a new color gives setShadowLayer(10, 0, 0, color). The slider values
                        // in shadowBlur, shadowDx and shadowDy play no part here.
                        applyShadowStyle(shadowStyle);
                        // Only the color is reported; the host gets the preset index separately
                        // through onTextStyleChanged.
                        callback.onShadowStyleChanged(shadowColor);
                    }

                    @Override
                    public void onFontChanged(String font) {

                    }
                }, colors);
            }
        });
    }

    // Style indexes follow the order of styleIds / styleNames
    public final void applyShadowStyle(int styleIndex) {
        // Each preset sets its radius, dx and dy on both previews, view and paint, with the shared
        // shadowColor. Presets leave shadowBlur, shadowDx and shadowDy untouched, so the next
        // shadow slider move replaces the preset with the slider values.
        shadowStyle = styleIndex;
        switch (styleIndex) {
            case 0:
                styleTextView.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                shaderTextView.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                styleTextView.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                shaderTextView.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                break;
            case 1:
                // Same as preset 0 but with dy -3, which moves the shadow up instead of down.
                styleTextView.getPaint().setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
                shaderTextView.getPaint().setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
                styleTextView.setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
                shaderTextView.setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
                break;
            case 2:
                // Presets 2, 3 and 6 use zero offsets, so the shadow spreads evenly around the
                // glyphs with radius 10, 15 and 20.
                styleTextView.getPaint().setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                shaderTextView.getPaint().setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                styleTextView.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                shaderTextView.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                break;
            case 3:
                styleTextView.getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                shaderTextView.getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                styleTextView.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                shaderTextView.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                break;
            case 4:
                styleTextView.getPaint().setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                shaderTextView.getPaint().setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                styleTextView.setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                shaderTextView.setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                break;

            case 5:
                styleTextView.getPaint().setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                shaderTextView.getPaint().setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                styleTextView.setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                shaderTextView.setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                break;
            case 6:
                styleTextView.getPaint().setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                shaderTextView.getPaint().setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                styleTextView.setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                shaderTextView.setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                break;
            // Any index outside 0..6 gets preset 0's values, while shadowStyle still keeps the
            // index as given.
            default:
                styleTextView.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                shaderTextView.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                styleTextView.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                shaderTextView.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                break;
        }
        styleTextView.invalidate();
        shaderTextView.invalidate();
    }

    /**
     * Stores the text only; a preview shows it the next time the shader or style panel opens.
     */
    public void setSampleText(String text) {
        this.sampleText = text;
    }

    /**
     * Called from initViews in edit mode before the slider listeners exist, so setting progress
     * here reports nothing to the host; it relies on setDefaultStyle having supplied sourcePaint.
     */
    public final void applyStoredStyle() {

        opacitySeekBar.setProgress(defaultOpacity);
        // Float values are truncated and then clamped to the 0..25 range: a stored radius of 7.8
        // shows as 7, and 30 shows as 25.
        blurSeekBar.setProgress((int) defaultRadius);
        xOffsetSeekBar.setProgress((int) defaultDx);
        yOffsetSeekBar.setProgress((int) defaultDy);
        // A later move of one bar reports the other two as the bars show them.
        shadowBlur = blurSeekBar.getProgress();
        shadowDx = xOffsetSeekBar.getProgress();
        shadowDy = yOffsetSeekBar.getProgress();

        //styleTextView
        styleTextView.getPaint().setColor(sourcePaint.getColor());
        styleTextView.setTextColor(sourcePaint.getColor());
        styleTextView.setTypeface(sourcePaint.getTypeface());
        styleTextView.getPaint().setTypeface(sourcePaint.getTypeface());
        // The previews get the unrounded stored shadow, so their shadow can differ slightly from
        // what the bars show until a bar moves.
        styleTextView.setShadowLayer(defaultRadius, defaultDx, defaultDy, shadowColor);
        styleTextView.setAlpha(sourcePaint.getAlpha());
        styleTextView.getPaint().setAlpha(sourcePaint.getAlpha());
        // Copying the shader restores a stored pattern; a null shader leaves the plain color
        // visible.
        styleTextView.getPaint().setShader(sourcePaint.getShader());
        //shaderTextView
        shaderTextView.getPaint().setColor(sourcePaint.getColor());
        shaderTextView.setTextColor(sourcePaint.getColor());
        shaderTextView.setTypeface(sourcePaint.getTypeface());
        shaderTextView.getPaint().setTypeface(sourcePaint.getTypeface());
        shaderTextView.setShadowLayer(defaultRadius, defaultDx, defaultDy, shadowColor);
        shaderTextView.setAlpha(sourcePaint.getAlpha());
        shaderTextView.getPaint().setAlpha(sourcePaint.getAlpha());
        shaderTextView.getPaint().setShader(sourcePaint.getShader());

        // Only the previews take the stored angle; the curve slider keeps its centered starting
        // position.
        shaderTextView.setCurvingAngle(curvingAngle);
        styleTextView.setCurvingAngle(curvingAngle);

        shaderTextView.invalidate();
        styleTextView.invalidate();

    }


    /**
     * Implemented by the host activity that initViews casts getActivity() to; the listeners in
     * this class call it as the user changes settings, and the font size and edit-text calls leave
     * the previews untouched.
     */
    public interface TalleTorCallback {
        /**
         * Raw opacity slider progress; its range comes from the layout.
         */
        void onOpacityChanged(int opacity);

        /**
         * Color picked from the main palette, sent after the shader has been cleared on both
         * previews.
         */
        void onColorChanged(int color);

        /**
         * Preset index as given to applyShadowStyle.
         */
        void onTextStyleChanged(int styleIndex);

        /**
         * Shadow color from the style palette, sent after the current preset has been redrawn in
         * it.
         */
        void onShadowStyleChanged(int color);

        /**
         * The bitmap shader that has also been set on both previews.
         */
        void onShaderChanged(Shader shader);

        /**
         * The same Typeface instance that was set on both previews.
         */
        void onTypefaceChanged(Typeface typeface);

        /**
         * The full shadow after any slider move: blur, dx and dy each in 0..25, passed as ints
         * widened to float.
         */
        void onShadowChanged(float blur, float dx, float dy, int color);

        /**
         * Angle in -360..360, computed as slider progress minus 360.
         */
        void onCurveChanged(int curvingAngle);

        /**
         * Sent on each tap of the edit-text option and once when the view is created.
         */
        void onEditTextRequested();

        /**
         * Raw font size slider progress, starting from 50; no conversion is done before it is
         * sent.
         */
        void onFontSizeChanged(int fontSize);
    }
}
