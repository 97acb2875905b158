/*
 * Draws the view's text either the normal way or bent along an arc. setCurvingAngle stores the
 * angle and invalidates, and onDraw hands the text, paint and angle to TalleTorModel.drawCurved
 * whenever the angle is not 0.
 */
package com.km.textartlibnew.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.km.textartlibnew.core.TalleTorModel;

/** A text view that lays its text on an arc when its curving angle is not 0. */
public class TalleTorView extends AppCompatTextView {
    private int curvingAngle;

    public TalleTorView(Context context) {
        super(context);
    }

    public TalleTorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalleTorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurvingAngle(int curvingAngle) {
        this.curvingAngle = curvingAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An angle of 0, the field's default, keeps the stock TextView drawing with its own layout
        // and gravity.
        if (curvingAngle == 0) {
            super.onDraw(canvas);
            return;
        }
        // The curved path skips the TextView's own drawing, so the paint's colour is taken from
        // the current text colour here.
        getPaint().setColor(getCurrentTextColor());
        canvas.save();
        // The arc is drawn around the view's centre; restore undoes this translation.
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        TalleTorModel.drawCurved(canvas, getText().toString(), getPaint(), curvingAngle);
        canvas.restore();
    }
}
