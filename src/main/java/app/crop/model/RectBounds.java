/*
 * Mutable float rectangle edges with getters and setters, used as crop region points in
 * CropRegions. Nothing checks that left stays below right or top below bottom.
 */
package app.crop.model;

public class RectBounds {
    public float right,left,top,bottom;

    public float getRight() {
        return right;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
