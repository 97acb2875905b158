/*
 * Filters semantic-segmentation mask bitmaps so that only pixels painted in the colors of chosen
 * labels remain and all others become transparent. colorMap holds the label-to-color entries and
 * is filled once in the static initializer. labelNames pairs each label with a category string
 * from resources and exists only after initLabelNames runs. keepLabelPixels matches one color
 * exactly, while keepLabelsPixels accepts several labels with a small per-channel tolerance.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import app.resource.ids.ResArrays;

import java.util.HashMap;
import java.util.List;

public class SegmentationLabels {

    /**
     * The order of this array sets the index pairing with the category_types resource array in
     * initLabelNames.
     */
    public static final String[] labels = {
        "person",
        "background",
        "aeroplane",
        "bicycle",
        "bird",
        "boat",
        "bottle",
        "bus",
        "car",
        "cat",
        "chair",
        "cow",
        "diningtable",
        "dog",
        "horse",
        "motorbike",
        "pottedplant",
        "sheep",
        "sofa",
        "train",
        "tv"
    };
    /**
     * Reloaded from resources on every initLabelNames call, unlike labelNames.
     */
    public static String[] categoryTypes;

    public static HashMap<String, Integer> colorMap;

    static {
        // Runs when the class loads, so getColor works without any setup.
        initColorMap();
    }

    /**
     * Stays null until initLabelNames is called, and getLabelName depends on it.
     */
    public static HashMap<String, String> labelNames;//labelName and categoryTypes

    public static int getColor(String label) {
        // The map value is unboxed, so a label missing from colorMap throws NullPointerException
        // instead of returning a color.
        return colorMap.get(label);
    }

    /**
        Keep pixels from bitmap that belong to the specified label classification
        @param bitmap Image
        @param typeLabel Classification
        @return Bitmap with specified pixels
     */
    public static Bitmap keepLabelPixels(Bitmap bitmap, String typeLabel){
        // Compares the full ARGB value exactly, so a pixel survives only if it is opaque and
        // exactly the label's color; a drift of one in any channel clears it.
        final int color = getColor(typeLabel);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pixels = new int[w * h];
        // Copies all pixels row by row with stride w into one array for filtering; the result is a
        // new bitmap and the input is not modified.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < pixels.length; i++){
            if (pixels[i] != color){
                pixels[i] = Color.TRANSPARENT;
            }
        }

        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
        Keep pixels from image that belong to any of the specified classification.
        @param bitmap Image.
        @param typeLabels List of classifications to keep.
        @return Filtered image
     */
    public static Bitmap keepLabelsPixels(Bitmap bitmap, List<String> typeLabels){
        // Compares RGB only, ignoring alpha, and treats a pixel as a match when each channel is
        // within tolerance of a listed label's color. With an empty list no pixel matches, so the
        // whole result is transparent.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int[] colors = new int[typeLabels.size()];
        for (int i = 0; i < typeLabels.size(); i++){
            colors[i] = getColor(typeLabels.get(i));
            Log.e("km","type:" + typeLabels.get(i) + ",color:" +
                    "(" + Color.red(colors[i]) + "," + Color.green(colors[i]) + "," + Color.blue(colors[i]) + ")");
        }

        for (int i = 0; i < pixels.length; i++){
            // keep stays true when the pixel matches no listed color, and such pixels are cleared;
            // a match sets it false and stops the search.
            boolean keep = true;
            for (int j = 0; j < colors.length; j++) {
                int red = Color.red(colors[j]);
                int green = Color.green(colors[j]);
                int blue = Color.blue(colors[j]);

                int redCurrent = Color.red(pixels[i]);
                int greenCurrent = Color.green(pixels[i]);
                int blueCurrent = Color.blue(pixels[i]);

                // Because ColorRange bounds are exclusive, tolerance 5 accepts values from color-4
                // to color+4: for the person label's red of 192, that is 188 to 196.
                int tolerance = 5;
                ColorRange redRange = new ColorRange(red - tolerance, red + tolerance);
                ColorRange greenRange = new ColorRange(green - tolerance, green + tolerance);
                ColorRange blueRange = new ColorRange(blue - tolerance, blue + tolerance);

                if (redRange.contains(redCurrent) &&
                        greenRange.contains(greenCurrent) &&
                        blueRange.contains(blueCurrent)) {
                    keep = false;
                    break;
                }
            }
            if (keep) {
                pixels[i] = Color.TRANSPARENT;
            }
        }

        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static class ColorRange {
        public final int min;
        public final int max;

        public ColorRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public boolean contains(int val) {
            // Both bounds are exclusive, so min and max themselves don't match.
            return val > min && val < max;
        }
    }

    /**
     * Returns null for an unknown label, and throws NullPointerException if initLabelNames hasn't
     * run yet, because labelNames is still null.
     */
    public static String getLabelName(String label){
        return labelNames.get(label);
    }

    public static void initColorMap(){
        // The null check means later calls keep the existing entries instead of rebuilding the
        // map.
        if (colorMap == null) {
            colorMap = new HashMap<>();
            // Color.rgb sets alpha to 255, so every entry is opaque, which the exact comparison in
            // keepLabelPixels relies on.
            colorMap.put("background", Color.rgb(0, 0, 0));
            colorMap.put("aeroplane", Color.rgb(128, 0, 0));
            colorMap.put("bicycle", Color.rgb(0, 128, 0));
            colorMap.put("bird", Color.rgb(128, 128, 0));
            colorMap.put("boat", Color.rgb(0, 0, 128));
            colorMap.put("bottle", Color.rgb(128, 0, 128));
            colorMap.put("bus", Color.rgb(0, 128, 128));
            colorMap.put("car", Color.rgb(128, 128, 128));
            colorMap.put("cat", Color.rgb(64, 0, 0));
            colorMap.put("chair", Color.rgb(192, 0, 0));
            colorMap.put("cow", Color.rgb(64, 128, 0));
            colorMap.put("diningtable", Color.rgb(192, 128, 0));
            colorMap.put("dog", Color.rgb(64, 0, 128));
            colorMap.put("horse", Color.rgb(192, 0, 128));
            colorMap.put("motorbike", Color.rgb(64, 128, 128));
            colorMap.put("person", Color.rgb(192, 128, 128));
            colorMap.put("pottedplant", Color.rgb(0, 64, 0));
            colorMap.put("sheep", Color.rgb(128, 64, 0));
            colorMap.put("sofa", Color.rgb(0, 192, 0));
            colorMap.put("train", Color.rgb(128, 192, 0));
            colorMap.put("tv", Color.rgb(0, 64, 128));
        }
    }

    public static void initLabelNames(Context context) {

        // category_types needs at least as many entries as labels, or the loop below throws
        // ArrayIndexOutOfBoundsException.
        categoryTypes = context.getResources().getStringArray(ResArrays.category_types);

        // Only the first call builds labelNames, so a later call with different resources updates
        // categoryTypes but not the names.
        if (labelNames == null) {
            labelNames = new HashMap<String, String>();
            for(int i = 0; i < labels.length; i++){
                labelNames.put(labels[i], categoryTypes[i]);
                Log.e("km","[" + labels[i] + "," + categoryTypes[i] + "]");
            }
        }
    }

}
