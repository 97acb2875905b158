/*
 * Mutable holder for a freehand tool's settings. Defaults are the pen tool, white, size 10 and
 * full opacity. The tool field has no setter here, so only subclasses change it.
 */
package com.editing.draw.objects;

import android.graphics.Color;

import app.common.draw.config.DrawingTools;

/**
 * Settings of a freehand tool: which tool, colour, size, opacity (alpha, used by the
 * highlighter), shape option (filled shapes for the stamp-like tools) and a drawing mode the
 * canvases pass on to each tool.
 */
public class DrawingObject {

    protected int drawingTool = DrawingTools.PEN;
    protected int drawColor = Color.WHITE;
    protected float brushSize = 10f;
    /**
     * 255 is the fully opaque end of the 0 to 255 alpha range.
     */
    protected float brushOpacity = 255f;
    /**
     * shapeOption and drawingMode start at 0 until they are set.
     */
    protected int shapeOption;
    protected int drawingMode;

    public int getDrawingTool() {
        return drawingTool;
    }

    public int getDrawColor() {
        return drawColor;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
    }

    /**
     * Truncates the stored float, so a size of 10.7 reads back as 10.
     */
    public int getBrushSize() {
        return (int) brushSize;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    /**
     * Truncates like getBrushSize, so 127.9 reads back as 127.
     */
    public int getBrushOpacity() {
        return (int) brushOpacity;
    }

    public void setBrushOpacity(float brushOpacity) {
        this.brushOpacity = brushOpacity;
    }

    public int getShapeOption() {
        return shapeOption;
    }

    public void setShapeOption(int shapeOption) {
        this.shapeOption = shapeOption;
    }

    public int getDrawingMode() {
        return drawingMode;
    }

    public void setDrawingMode(int drawingMode) {
        this.drawingMode = drawingMode;
    }
}
