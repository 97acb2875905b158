/*
 * Callback that hands a built brush object to whoever receives it.
 */
package com.editing.draw.core;

/**
 * Receives the brush (a DrawingObject) the drawing panel builds from its controls.
 */
public interface DrawingObjectListener {
    void onDrawingObjectChanged(Object drawingObject);
}
