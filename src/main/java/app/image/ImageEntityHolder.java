/*
 * Process-wide single slot for one ImageEntity.
 */
package app.image;

import app.view.shape.ImageEntity;

/**
 * Keeps the cut-out overlay placed on the collection viewer, so the frame editor can put it back where it was.
 */
public class ImageEntityHolder {

    /**
     * Eagerly created single instance shared by the whole process.
     */
    private static final ImageEntityHolder instance = new ImageEntityHolder();

    /**
     * Null until setEntity is called; each call replaces the only stored entity.
     */
    private ImageEntity entity;

    public static ImageEntityHolder getInstance() {
        return instance;
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public void setEntity(ImageEntity entity) {
        this.entity = entity;
    }
}
