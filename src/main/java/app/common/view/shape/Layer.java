/*
 * Holds a layer's position in the list and its thumbnail bitmap, both set through setters.
 */
package app.common.view.shape;

import android.graphics.Bitmap;

/**
 * One entry of a canvas's layer list: its position and a small thumbnail.
 */
public class Layer {

    private int position;
    private Bitmap thumbnail;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setThumbnail(Bitmap thumbnail) {
        // Keeps the given bitmap reference itself.
        this.thumbnail = thumbnail;
    }
}
