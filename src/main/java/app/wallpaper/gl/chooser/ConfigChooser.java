/*
 * EGL config chooser that GLThread calls once when EGL starts. It asks for at least 5-6-5 colour
 * bits and ES 2.0 rendering, and a depth buffer only when withDepthBuffer is set; the first match
 * EGL offers is used.
 */
package app.wallpaper.gl.chooser;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGB 565 (or better) OpenGL ES 2.0 window config, with a 16-bit depth buffer when asked.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final boolean withDepthBuffer;

    public ConfigChooser(boolean withDepthBuffer) {
        this.withDepthBuffer = withDepthBuffer;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] spec = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, withDepthBuffer ? 16 : 0,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};
        int[] count = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        // Only one config is requested. A failed call or zero matches throws, which ends the
        // render thread through startEgl.
        if (!egl.eglChooseConfig(display, spec, configs, 1, count) || count[0] <= 0) {
            throw new IllegalArgumentException("No OpenGL ES 2.0 config found");
        }
        return configs[0];
    }
}
