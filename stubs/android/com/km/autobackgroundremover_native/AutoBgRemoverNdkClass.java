/*
 * Stand-in for the native background-remover library (libautobackgroundremover_native), which cannot be had.
 * Its edge clean-up is done in Java: soft alpha at the cut-out's edge is snapped by the given level (in percent),
 * fainter pixels become fully transparent and nearly opaque ones fully opaque.
 */
package com.km.autobackgroundremover_native;

public class AutoBgRemoverNdkClass {

    /** argb: width*height pixels; the two ints after it are not used here. Returns a new array. */
    public static int[] removerFromNdkCleanUp(int[] argb, int unused1, int unused2, int width, int height, int level) {
        int low = 255 * level / 100, high = 255 - low;
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int alpha = argb[i] >>> 24;
            out[i] = alpha <= low ? 0 : alpha >= high ? argb[i] | 0xff000000 : argb[i];
        }
        return out;
    }
}
