/*
 * Gives subclasses a mutable selected flag, false until setSelected is called.
 */
package app.segmentation.detection;

public abstract class SelectableItem {

    public boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
