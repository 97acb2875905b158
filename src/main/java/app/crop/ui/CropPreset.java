package app.crop.ui;

/**
 * Presets for {@link CropFragment}; each one selects the layout the fragment inflates.
 */
public enum CropPreset {
    RECT,
    CIRCULAR,
    CUSTOMIZED_OVERLAY,
    MIN_MAX_OVERRIDE,
    SCALE_CENTER_INSIDE,
    CUSTOM ;

    /**
     * Builds a new array on each call, in declaration order, so callers may change it.
     */
    public static CropPreset[] allPresets() {
        return new CropPreset[] { RECT, CIRCULAR, CUSTOMIZED_OVERLAY, MIN_MAX_OVERRIDE, SCALE_CENTER_INSIDE, CUSTOM };
    }
}
