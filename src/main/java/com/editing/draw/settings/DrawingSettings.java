/*
 * Plain holder for the last brush settings, all kept as ints. Every field starts at 0, so a read
 * before any set returns 0 for the tool, colour, size and opacity alike.
 */
package com.editing.draw.settings;

/**
 * The last brush settings, which the next drawing panel opens with.
 */
public class DrawingSettings {

    /**
     * Size and opacity are ints here, unlike the floats in DrawingObject, so a caller copying them
     * across must convert.
     */
    private int drawColor, brushOpacity, brushSize, shapeOption, drawingTool;

    public int getDrawColor() {
        return drawColor;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
    }

    public int getBrushOpacity() {
        return brushOpacity;
    }

    public void setBrushOpacity(int brushOpacity) {
        this.brushOpacity = brushOpacity;
    }

    public int getBrushSize() {
        return brushSize;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public int getShapeOption() {
        return shapeOption;
    }

    public void setShapeOption(int shapeOption) {
        this.shapeOption = shapeOption;
    }

    public int getDrawingTool() {
        return drawingTool;
    }

    public void setDrawingTool(int drawingTool) {
        this.drawingTool = drawingTool;
    }
}
