/*
 * Lets a caller set the tool that a PenBrush draws with through a brush-mode setter.
 */
package com.editing.draw.objects;

import app.common.draw.brush.PenBrush;

/**
 * The brush the drawing panel and the editors hand to a canvas: a pen whose brush mode names
 * the tool the canvas draws with.
 */
public class BrushObject extends PenBrush {

    public void setBrushMode(int brushMode) {
        // The mode is stored in the drawingTool field inherited from PenBrush, so the brush mode
        // and the tool are one value.
        this.drawingTool = brushMode;
    }
}
