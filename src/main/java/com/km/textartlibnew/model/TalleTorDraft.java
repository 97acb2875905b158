/*
 * Carrier for a finished text: its paint, its text, its curve angle and its sticker model. Only
 * the sticker can be read back, through getSticker.
 */
package com.km.textartlibnew.model;

import android.text.TextPaint;

import com.km.textartlibnew.core.TalleTorModel;

/**
 * What a text screen hands back through TalleTorManager: the styled text sticker and its settings.
 */
public class TalleTorDraft {

    private TextPaint textPaint;
    private String text;
    private int curvingAngle;
    private TalleTorModel talleTor;

    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCurvingAngle(int curvingAngle) {
        this.curvingAngle = curvingAngle;
    }

    public void setTalleTor(TalleTorModel talleTor) {
        this.talleTor = talleTor;
    }

    /** The text sticker the canvases add. */
    public TalleTorModel getSticker() {
        // Returns null until setTalleTor has been called.
        return talleTor;
    }
}
