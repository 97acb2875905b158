package com.km.waterfallframes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H7Debug {
    @Test
    public void debug() throws Exception {
        server.ReplacementServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmbedFrameEditingActivity.class).putExtra("imagePath", SavedPictures.photo("bg-waterfall-1").getPath());
        EmbedFrameEditingActivity e = Robolectric.buildActivity(EmbedFrameEditingActivity.class, intent).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
            if (i % 20 == 0) System.out.println("DBG bitmap=" + e.bitmap + " regions=" + EmbedFrameEditingActivity.cropRegionListObj + " rect=" + e.stickerView.imageRect + " cropped=" + e.stickerView.croppedImages.size() + " handles=" + e.stickerView.handles.size() + " size=" + e.stickerView.getWidth());
        }
        SavedPictures.draw(e.stickerView);
        System.out.println("DBG after draw rect=" + e.stickerView.imageRect + " cropped=" + e.stickerView.croppedImages.size() + " handles=" + e.stickerView.handles.size());
    }
}
