/*
 * Plain holder for crop regions, both as float RectBounds and as integer Rects, plus a width and
 * height. Its getters and setters store and return the references they are given.
 */
package app.crop.model;

import android.graphics.Rect;

import java.util.List;

public class CropRegions {

    public List<RectBounds> points;
    public List<Rect> rects;
    public int width,height;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public List<RectBounds> getPoints() {
        return points;
    }

    public List<Rect> getRects() {
        return rects;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPoints(List<RectBounds> points) {
        this.points = points;
    }

    public void setRects(List<Rect> rects) {
        this.rects = rects;
    }

    /**
     * The note argument is ignored; nothing is stored.
     */
    public void setNote(String note) {
    }
}
