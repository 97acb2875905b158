/*
 * Holds the int id each brush passes to Brush's constructor, which stores it as drawingTool; the
 * ids run from 1 to 18 with no gaps.
 */
package app.common.draw.config;

/**
 * Ids of the 18 freehand tools, in the order the canvases and the drawing panel list them.
 */
public final class DrawingTools {
    public static final int PEN = 1;
    public static final int MARKER = 2;
    public static final int NEON = 3;
    public static final int GLOW = 4;
    public static final int PATTERN = 5;
    public static final int GRADIENT = 6;
    public static final int HIGHLIGHTER = 7;
    public static final int EMBOSS = 8;
    public static final int DASH = 9;
    public static final int DOT = 10;
    public static final int SKETCH = 11;
    public static final int SPRAY = 12;
    public static final int ERASER = 13;
    public static final int STAMP = 14;
    public static final int SHAPE = 15;
    public static final int STAR = 16;
    public static final int HEART = 17;
    public static final int TEXTURE = 18;

    /**
     * Private, so the class only holds constants.
     */
    private DrawingTools() {
    }
}
