/*
 * Builds the drawing panel's views and turns each user change into a fresh BrushObject for the
 * DrawingObjectListener. State starts from DrawingSettings when given, otherwise from the saved
 * colour and the field defaults. createView must run before the panel is used, because
 * markSelection reads the inflated view. A colour chosen from the swatches is also written to the
 * preference and reported to the Listener; Done removes the panel and tells the Listener it
 * closed.
 */
package com.editing.draw;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.editing.draw.core.DrawingObjectListener;
import com.editing.draw.objects.BrushObject;
import com.editing.draw.settings.DrawingSettings;
import com.km.waterfallframes.R;

import app.common.draw.config.DrawingTools;
import editor.core.frame.util.DisplayUtils;

/**
 * The drawing panel shown in the host's colorRelative: colour, brush size, opacity, tool and
 * filled shapes. Each change is sent as a new BrushObject; the colour is also kept in the
 * "color_1" preference, which the canvases draw new strokes with. Whether a panel is open is
 * read from the host, so every picker of one screen sees the same state.
 */
public class ColorPicker {

    public interface Listener {
        void onColorChanged(ColorPicker picker, int color);

        void onPickerClosed(ColorPicker picker);
    }

    public static final String PREF_COLOR = "color_1";
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, 0xFF009688, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, 0xFF795548, Color.GRAY};

    private final Activity activity;
    private final boolean alpha;
    private final Listener listener;
    private final DrawingObjectListener drawingListener;
    /**
     * Defaults used when no DrawingSettings are given: brush size 15, opacity 15, the pen tool and
     * unfilled shapes.
     */
    private int color, brushSize = 15, opacity = 15, tool = DrawingTools.PEN, shapeOption;
    private View view;

    public ColorPicker(Activity activity, int initColor, boolean alpha, Listener listener, DrawingObjectListener drawingListener, DrawingSettings settings) {
        this.activity = activity;
        this.alpha = alpha;
        this.listener = listener;
        this.drawingListener = drawingListener;
        // The saved colour wins over initColor, and initColor is used only when nothing is saved
        // yet.
        color = prefs().getInt(PREF_COLOR, initColor);
        if (settings != null) {
            // Settings replace every value, including the colour just read from preferences.
            color = settings.getDrawColor();
            brushSize = settings.getBrushSize();
            opacity = settings.getBrushOpacity();
            tool = settings.getDrawingTool();
            shapeOption = settings.getShapeOption();
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private ViewGroup host() {
        return activity.findViewById(R.id.colorRelative);
    }

    /** True while a drawing panel is shown in this screen's colorRelative. */
    public boolean isOpen() {
        ViewGroup host = host();
        // Looks the panel up in the activity rather than in this object, so a picker that never
        // created a view still sees a panel another picker added.
        return host != null && host.findViewById(R.id.draw_panel) != null;
    }

    /** Keeps the shown colour as the drawing colour. */
    public void show() {
        // Only writes the preference; adding the view to the screen is up to the caller.
        prefs().edit().putInt(PREF_COLOR, color).apply();
    }

    /** Takes the panel out of colorRelative, if it is still there. */
    public void hide() {
        ViewGroup host = host();
        View panel = host == null ? null : host.findViewById(R.id.draw_panel);
        // Removes the panel from its actual parent, which works even if it was added somewhere
        // inside colorRelative other than directly.
        if (panel != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
    }

    /** The panel view, for the caller to add to colorRelative. */
    public View createView() {
        // host() is passed only so the layout params are built for that parent; with false the
        // panel is not attached, and the caller adds it.
        view = LayoutInflater.from(activity).inflate(R.layout.view_draw_panel, host(), false);
        LinearLayout colors = view.findViewById(R.id.draw_panel_colors);
        int size = DisplayUtils.dpToPx(36, activity.getResources());
        for (final int c : COLORS) {
            View swatch = new View(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(4, 2, 4, 2);
            swatch.setLayoutParams(lp);
            // The tag keeps the swatch's colour as an Integer, which markSelection compares with
            // the current colour.
            swatch.setTag(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order: store and save the colour, redraw the selection marks, tell the
                    // Listener, then send the brush.
                    color = c;
                    show();
                    markSelection();
                    listener.onColorChanged(ColorPicker.this, color);
                    emit();
                }
            });
            colors.addView(swatch);
        }
        String[] names = activity.getResources().getStringArray(R.array.draw_tool_names);
        LinearLayout tools = view.findViewById(R.id.draw_panel_tools);
        for (int i = 0; i < names.length; i++) {
            // Tool ids follow the order of draw_tool_names starting at DrawingTools.PEN, so the
            // third name gets PEN + 2; the array order must match the DrawingTools numbering.
            final int id = i + DrawingTools.PEN;
            TextView item = new TextView(activity);
            item.setText(names[i]);
            item.setTextColor(Color.WHITE);
            item.setPadding(size / 3, size / 4, size / 3, size / 4);
            item.setTag(id);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tool = id;
                    markSelection();
                    emit();
                }
            });
            tools.addView(item);
        }
        SeekBar sizeBar = view.findViewById(R.id.draw_panel_size);
        // The progress is set before the listener is attached, so the initial value does not send
        // a brush.
        sizeBar.setProgress(brushSize);
        sizeBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A size of 0 would draw nothing, so progress 0 gives a brush size of 1.
                brushSize = Math.max(progress, 1);
                emit();
            }
        });
        SeekBar opacityBar = view.findViewById(R.id.draw_panel_opacity);
        opacityBar.setProgress(opacity);
        opacityBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacity = progress;
                emit();
            }
        });
        // Without alpha the opacity controls are hidden, but the starting opacity is still sent in
        // every brush.
        if (!alpha) {
            opacityBar.setVisibility(View.GONE);
            view.findViewById(R.id.draw_panel_opacity_label).setVisibility(View.GONE);
        }
        CheckBox filled = view.findViewById(R.id.draw_panel_filled);
        // The checkbox is checked for any non-zero shapeOption, and its state is set before the
        // listener so it sends nothing at setup.
        filled.setChecked(shapeOption != 0);
        filled.setOnCheckedChangeListener((button, checked) -> {
            shapeOption = checked ? 1 : 0;
            emit();
        });
        view.findViewById(R.id.draw_panel_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is removed first, so when onPickerClosed runs, isOpen already reports
                // false.
                hide();
                listener.onPickerClosed(ColorPicker.this);
            }
        });
        markSelection();
        return view;
    }

    private void markSelection() {
        // Needs view to be set, so it can only run after createView has inflated it.
        LinearLayout colors = view.findViewById(R.id.draw_panel_colors);
        for (int i = 0; i < colors.getChildCount(); i++) {
            View swatch = colors.getChildAt(i);
            GradientDrawable background = new GradientDrawable();
            background.setColor((Integer) swatch.getTag());
            // The selected swatch gets a 6-pixel border and every other swatch a 1-pixel border.
            background.setStroke(swatch.getTag().equals(color) ? 6 : 1, Color.LTGRAY);
            swatch.setBackground(background);
        }
        LinearLayout tools = view.findViewById(R.id.draw_panel_tools);
        for (int i = 0; i < tools.getChildCount(); i++) {
            View item = tools.getChildAt(i);
            item.setBackgroundColor(item.getTag().equals(tool) ? activity.getResources().getColor(R.color.draw_panel_selected) : Color.TRANSPARENT);
        }
    }

    /** Sends the brush the controls now describe. */
    private void emit() {
        // A new object is built for every change, so a brush already handed to the listener is
        // never changed afterwards.
        BrushObject brush = new BrushObject();
        brush.setBrushMode(tool);
        brush.setBrushSize(brushSize);
        brush.setBrushOpacity(opacity);
        brush.setShapeOption(shapeOption);
        brush.setDrawColor(color);
        drawingListener.onDrawingObjectChanged(brush);
    }

    /**
     * Empty start and stop callbacks, so the seek bars above only need to override
     * onProgressChanged.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
