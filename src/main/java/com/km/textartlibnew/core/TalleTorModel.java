/*
 * Holds a text sticker's content, style and placement. It draws by translating to the centre,
 * rotating and then scaling, so the text is always laid out around the origin. Straight text is
 * stacked line by line around (0,0). A nonzero curving angle instead lays the text along an arc
 * from curvePath, with newlines turned into spaces. getTextBox gives the unscaled frame that
 * containsPoint tests against after undoing the placement, and that applyFrame fits into a rect.
 */
package com.km.textartlibnew.core;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import com.km.textartlibnew.views.TalleTorView;

import app.common.text.model.TextTouchController;

/**
 * A text sticker: text, paint, curve, shadow and opacity, placed on a canvas by its centre, scale
 * (getScaleX/getScaleY) and rotation in radians.
 */
public class TalleTorModel {

    private final TalleTorView view;
    private final TextPaint paint;
    private String text = "";
    private int curvingAngle;
    private float shadowBlur, shadowDx, shadowDy;
    private int shadowColor;
    private int opacity = 255;
    private float centerX, centerY, scaleX = 1f, scaleY = 1f, rotation;

    public TalleTorModel(int width, int height, TalleTorView view, Resources res) {
        this.view = view;
        // Copies the view's paint, so later style changes on the view leave this sticker alone.
        // With no view, a fresh anti-aliased paint is used.
        this.paint = view != null ? new TextPaint(view.getPaint()) : new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Starts centred in the given width and height, at scale 1 and unrotated.
        this.centerX = width / 2f;
        this.centerY = height / 2f;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null becomes an empty string, so split and measureText never see null.
        this.text = text == null ? "" : text;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public TalleTorView getView() {
        return view;
    }

    public int getCurvingAngle() {
        return curvingAngle;
    }

    public void setCurvingAngle(int curvingAngle) {
        this.curvingAngle = curvingAngle;
    }

    public float getShadowBlur() {
        return shadowBlur;
    }

    public void setShadowBlur(float shadowBlur) {
        this.shadowBlur = shadowBlur;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getTextColor() {
        // The text colour is read from the paint; the paint is the only place it is kept.
        return paint.getColor();
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /** X scale factor. */
    public float getScaleX() {
        return scaleX;
    }

    /** Y scale factor. */
    public float getScaleY() {
        return scaleY;
    }

    /** Rotation in radians. */
    public float getRotation() {
        return rotation;
    }

    public boolean applyTransform(TextTouchController.ObjectTransform t) {
        centerX = t.getXOff();
        centerY = t.getYOff();
        // When updateScaleXY is off, both axes take the one uniform scale.
        scaleX = t.updateScaleXY ? t.getScaleX() : t.getScale();
        scaleY = t.updateScaleXY ? t.getScaleY() : t.getScale();
        // The angle keeps its old value unless the transform asks for it to be updated.
        if (t.updateAngle) {
            rotation = t.getAngle();
        }
        return true;
    }

    /** Centres the text in the rect, scaled to fit it, unrotated. */
    public void applyFrame(Resources res, RectF frame) {
        RectF box = getTextBox();
        centerX = frame.centerX();
        centerY = frame.centerY();
        // Uses one uniform scale, the smaller ratio, so the whole box fits inside the frame. Box
        // sizes under 1 count as 1. For example, a 200x50 box in a 100x100 frame gives min(0.5, 2)
        // = 0.5.
        scaleX = scaleY = Math.min(frame.width() / Math.max(box.width(), 1f), frame.height() / Math.max(box.height(), 1f));
        rotation = 0f;
    }

    /** True when the point lies in the rotated, scaled box of the text. */
    public boolean containsPoint(float x, float y) {
        // Undoes the placement in reverse order: subtract the centre, rotate by minus the angle,
        // divide by the scale, then test the point against the unscaled box.
        double cos = Math.cos(-rotation), sin = Math.sin(-rotation);
        float dx = x - centerX, dy = y - centerY;
        float lx = (float) (dx * cos - dy * sin) / scaleX;
        float ly = (float) (dx * sin + dy * cos) / scaleY;
        return getTextBox().contains(lx, ly);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        // Canvas.rotate takes degrees, while rotation is stored in radians.
        canvas.rotate((float) Math.toDegrees(rotation));
        canvas.scale(scaleX, scaleY);
        if (curvingAngle != 0) {
            drawCurved(canvas, text, paint, curvingAngle);
        } else {
            // split drops trailing empty strings, so a final newline adds no extra line.
            String[] lines = text.split("\n");
            Paint.FontMetrics fm = paint.getFontMetrics();
            float lineHeight = fm.descent - fm.ascent;
            // Top of the first line, chosen so the stack is centred on 0. For example, 3 lines of
            // height 20 start at -30.
            float top = -lineHeight * lines.length / 2f;
            for (int i = 0; i < lines.length; i++) {
                // Centres each line horizontally. Subtracting the negative ascent moves the
                // baseline down from the line's top.
                canvas.drawText(lines[i], -paint.measureText(lines[i]) / 2f, top + i * lineHeight - fm.ascent, paint);
            }
        }
        canvas.restore();
    }

    /** The unscaled box of the text around its centre (0,0). */
    public RectF getTextBox() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        if (curvingAngle != 0) {
            RectF bounds = new RectF();
            curvePath(text, paint, curvingAngle).computeBounds(bounds, true);
            // Pads the arc's bounds by one line height on every side to cover glyphs that stand
            // off the path.
            bounds.inset(-lineHeight, -lineHeight);
            // Moves the box so it is centred on the origin, matching the translation in
            // drawCurved.
            bounds.offset(-bounds.centerX(), -bounds.centerY());
            return bounds;
        }
        String[] lines = text.split("\n");
        float w = 0;
        for (String line : lines) {
            w = Math.max(w, paint.measureText(line));
        }
        float h = lineHeight * lines.length;
        return new RectF(-w / 2f, -h / 2f, w / 2f, h / 2f);
    }

    /**
     * Draws the text on an arc centred on the canvas origin: the arc spans curvingAngle degrees,
     * bent up (positive) or down (negative). TalleTorView draws its curved preview with this too.
     */
    public static void drawCurved(Canvas canvas, String text, Paint paint, int curvingAngle) {
        Path path = curvePath(text, paint, curvingAngle);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The glyphs stand above the path, so the band is moved down by half their height.
        float shift = (fm.ascent + fm.descent) / 2f;
        canvas.save();
        // Moves the centre of the arc's bounds to the origin, so curved text is centred the same
        // way straight text is.
        canvas.translate(-bounds.centerX(), -bounds.centerY() - shift);
        // drawTextOnPath draws a single run, so newlines become spaces, the same text that
        // curvePath measured.
        canvas.drawTextOnPath(text.replace('\n', ' '), path, 0f, 0f, paint);
        canvas.restore();
    }

    private static Path curvePath(String text, Paint paint, int curvingAngle) {
        // The sweep is the size of the angle in degrees, capped at 360.
        float sweep = Math.min(Math.abs(curvingAngle), 360);
        // At least 1, so empty text still gives a nonzero radius.
        float length = Math.max(paint.measureText(text.replace('\n', ' ')), 1f);
        // Picks the radius so the arc length equals the text width. For example, a width of 314
        // with a sweep of 180 gives a radius of 314/π, about 100.
        float radius = (float) (length / Math.toRadians(sweep));
        Path path = new Path();
        if (curvingAngle > 0) {
            // Positive angle: the circle lies below the origin and the arc is centred on its top.
            // It is drawn clockwise from the left end, so the text bows upward and reads left to
            // right.
            path.addArc(new RectF(-radius, 0, radius, 2 * radius), -90 - sweep / 2f, sweep);
        } else {
            // Negative angle: the circle lies above the origin and the arc is centred on its
            // bottom. It is drawn anticlockwise from the lower left, so the text still reads left
            // to right but bows downward.
            path.addArc(new RectF(-radius, -2 * radius, radius, 0), 90 + sweep / 2f, -sweep);
        }
        return path;
    }
}
