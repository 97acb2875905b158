package com.km.waterfallframes.poster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.km.waterfallframes.R;
import com.km.waterfallframes.SocialPosterEditingActivity;
import com.km.waterfallframes.cropperlibrary.CropperLibMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.crop.ui.CropFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class H8ShotsTmp {
    static void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 40; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        View d = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/h8/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    static File photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b); c.drawColor(0xFF2E7D32);
        android.graphics.Paint p = new android.graphics.Paint(); p.setColor(0xFFFFEB3B); c.drawCircle(460, 150, 90, p);
        p.setColor(0xFF1565C0); c.drawRect(0, 330, 640, 480, p);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f;
    }
    @Test public void shots() throws Exception {
        File f = photo();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CropperLibMainActivity.class).setData(Uri.fromFile(f))
            .putExtra("ASPECT_WIDTH", 828).putExtra("ASPECT_HEIGHT", 315).putExtra("extra_cropper_rect", true);
        CropperLibMainActivity c = Robolectric.buildActivity(CropperLibMainActivity.class, i).setup().get();
        shot(c, "cropper");
        c.findViewById(R.id.iv_whatsapp_ratio).performClick();
        c.onClickShapeOval(null);
        shot(c, "cropper_oval");
        CropFragment.croppedBitmap = null;
        for (int k = 0; k < 100 && CropFragment.croppedBitmap == null; k++) { c.onClickCropDone(null); Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        c.findViewById(R.id.iv_fb_ratio).performClick();
        c.onClickShapeRectangle(null);
        CropFragment.croppedBitmap = null;
        for (int k = 0; k < 100 && CropFragment.croppedBitmap == null; k++) { c.onClickCropDone(null); Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        SocialPosterEditingActivity p = Robolectric.buildActivity(SocialPosterEditingActivity.class,
            new Intent().putExtra("width", 828).putExtra("height", 315)).setup().get();
        shot(p, "poster_empty");
        p.onActivityResult(7, -1, new Intent().setData(Uri.fromFile(photo())));
        shot(p, "poster_photo");
        p.findViewById(R.id.ll_cut_photos_tool).performClick();
        shot(p, "poster_cut");
    }
}
