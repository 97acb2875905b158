/*
 * Fills a LinearLayout with clickable rows or swatches for fonts, colours or text styles. Each
 * build first clears the layout, so calling it again replaces the rows instead of adding to them.
 * Each row's click listener holds its own value, captured in a final local, and reports only that
 * value. Sizes are in dp, truncated to whole pixels.
 */
package talletor.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.km.textartlibnew.core.FontLoader;

import talletor.listener.TalleTorChangeListener;
import talletor.listener.TextStyleListener;

/** Fills the option rows of the text-art panel; no listener is called while a row is built. */
public class OptionListBuilder {

    /**
     * names and paths are parallel arrays; paths must be at least as long as names, or building
     * fails with an index error.
     */
    public static void buildFontOptions(Activity activity, LinearLayout layout, final TalleTorChangeListener listener, String[] names, final String[] paths) {
        layout.removeAllViews();
        for (int i = 0; i < names.length; i++) {
            final String path = paths[i];
            TextView row = newRow(activity, names[i]);
            // Each row shows its own name in its own font, so the list previews every typeface.
            row.setTypeface(FontLoader.loadTypeface(activity, path));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the font's path, not its display name.
                    listener.onFontChanged(path);
                }
            });
            layout.addView(row);
        }
    }

    public static void buildColorOptions(Activity activity, LinearLayout layout, final TalleTorChangeListener listener, int[] colors) {
        layout.removeAllViews();
        // Each swatch is a 36 dp square with a 3 dp margin on every side; for example, at density
        // 2.625 that is 94 px with 7 px margins.
        int size = dp(activity, 36);
        for (final int color : colors) {
            View swatch = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(dp(activity, 3), dp(activity, 3), dp(activity, 3), dp(activity, 3));
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorChanged(color);
                }
            });
            layout.addView(swatch);
        }
    }

    /**
     * styleIds and names are parallel; names must be at least as long as styleIds.
     */
    public static void buildTextStyleOptions(Activity activity, LinearLayout layout, final TextStyleListener listener, int[] styleIds, String[] names) {
        layout.removeAllViews();
        for (int i = 0; i < styleIds.length; i++) {
            final int index = i;
            TextView row = newRow(activity, names[i]);
            // The row previews the style by taking the style resource as its text appearance.
            TextViewCompat.setTextAppearance(row, styleIds[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the preset's position in styleIds, not the style resource
                    // id.
                    listener.onStyleSelected(index);
                }
            });
            layout.addView(row);
        }
    }

    private static TextView newRow(Activity activity, String text) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setTextSize(20);
        row.setGravity(Gravity.CENTER);
        row.setPadding(dp(activity, 12), dp(activity, 8), dp(activity, 12), dp(activity, 8));
        // The row's height matches the layout while its width wraps the text, which suits a
        // horizontal row of options.
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return row;
    }

    private static int dp(Activity activity, int value) {
        // Truncates instead of rounding: 3 dp at density 2.625 is 7.875 and becomes 7.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
