/*
 * A bitmap placed on a canvas, centred on a point and scaled. Its bounds rectangle drives both hit
 * testing and drawing.
 */
package app.crop.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class BitmapOverlay {
    public Bitmap bitmap;
    public float left, top, right, bottom;
    public int state;
    public RectF bounds;
    public Matrix matrix = new Matrix();

    public Rect sourceRect;
    public Paint paint = new Paint();
    public boolean selected;


    public BitmapOverlay(Bitmap bitmap, float x, float y, float scale) {
        state = 0;
        selected = false;
        bounds = new RectF();
        this.bitmap = bitmap;
        // Bounds are centred on (x, y): for example, a 200x100 bitmap at scale 0.5 placed at (300,
        // 300) spans 250 to 350 horizontally and 275 to 325 vertically.
        this.left = x - (bitmap.getWidth() * scale) / 2;
        this.top = y - (bitmap.getHeight() * scale) / 2;
        this.right = x + (bitmap.getWidth() * scale) / 2;
        this.bottom = y + (bitmap.getHeight() * scale) / 2;
        this.bounds.set(this.left, this.top, this.right, this.bottom);

        sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        updateMatrix();
    }

    public void updateMatrix() {
        matrix.reset();
        // The matrix holds only the top-left translation; draw uses bounds, not this matrix.
        matrix.postTranslate(left, top);
    }

    public Boolean containsPoint(float x, float y) {

        Log.e("touch", "x : " + x + " Y : " + y + " contains:" + bounds.contains(x, y));
        return bounds.contains(x, y);
    }

    public void draw(Canvas canvas) {
        this.paint.setAntiAlias(true);

        canvas.save();
        // Drawing the whole sourceRect into bounds scales the bitmap to the size of bounds.
        canvas.drawBitmap(this.bitmap, this.sourceRect, this.bounds, this.paint);

        canvas.restore();
    }

}
