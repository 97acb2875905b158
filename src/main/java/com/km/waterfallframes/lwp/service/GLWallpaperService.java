/*
 * Live wallpaper service whose engine drives an OpenGL ES 2.0 renderer on its own GL thread. The
 * service and each GLEngine share the static FeatureResources.orientation, 270 for landscape and 0
 * for portrait, and ask WallpaperLoader to reload content whenever it is set. GLEngine forwards
 * surface, visibility and lifecycle callbacks to the GLThread started by setRenderer. On devices
 * without ES 2.0 that thread is never created, so those callbacks do nothing beyond updating the
 * renderer's visibility flag.
 */
package com.km.waterfallframes.lwp.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.km.waterfallframes.R;

import app.wallpaper.AppPrefs;
import app.wallpaper.WallpaperLoader;
import app.wallpaper.data.FeatureResources;
import app.wallpaper.gl.ContextFactory;
import app.wallpaper.gl.DefaultWindowSurfaceFactory;
import app.wallpaper.gl.GLThread;
import app.wallpaper.gl.WallpaperRenderer;
import app.wallpaper.gl.chooser.ConfigChooser;

public class GLWallpaperService extends WallpaperService {
    /**
     * Orientation last handled by onConfigurationChanged; comparing against it makes a repeated
     * event with the same orientation trigger no reload.
     */
    public int lastOrientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int newOrientation = newConfig.orientation;

        // Only a switch into landscape or into portrait is handled; any other orientation value
        // leaves the shared state and the content untouched.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE && lastOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            FeatureResources.orientation = 270;
            // The reload flag is set in AppPrefs before reloading, and lastOrientation is updated
            // only after the reload call.
            AppPrefs.setReload(getApplicationContext(), true);
            WallpaperLoader.reload(this, true);
            lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newOrientation == Configuration.ORIENTATION_PORTRAIT && lastOrientation != Configuration.ORIENTATION_PORTRAIT) {
            FeatureResources.orientation = 0;
            AppPrefs.setReload(getApplicationContext(), true);
            WallpaperLoader.reload(this, false);
            lastOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Engine onCreateEngine() {
        // The system may request several engines, such as one for a preview, and each gets its own
        // renderer and GL thread.
        return new GLEngine();
    }

    public class GLEngine extends Engine {
        /**
         * EGL pieces handed to the GL thread; any left null are filled with defaults in
         * setRenderer, while glWrapper has no default and is passed on as it is.
         */
        public GLSurfaceView.EGLConfigChooser configChooser;
        public GLSurfaceView.EGLContextFactory contextFactory;
        public GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
        public GLSurfaceView.GLWrapper glWrapper;
        public WallpaperRenderer renderer;
        public GLThread glThread;
        public Display display;

        public GLEngine() {
        }

        /**
         * A non-null glThread means setRenderer already ran; a second call would start a second
         * thread, so it throws instead.
         */
        public final void checkRendererNotSet() {
            if (glThread != null) {
                throw new IllegalStateException(
                        "setRenderer has already been called for this instance.");
            }
        }

        public void onPause() {
            if (glThread != null) glThread.onPause();

        }

        public void onResume() {
            if (glThread != null) glThread.onResume();
        }

        /**
         * Any custom chooser or factory must be assigned before this call, because the defaults
         * are fixed and the thread is started here; in this class onCreate is the only caller.
         */
        public void setRenderer(GLSurfaceView.Renderer renderer) {
            checkRendererNotSet();
            if (configChooser == null) {
                configChooser = new ConfigChooser(true);
            }
            if (contextFactory == null) {
                contextFactory = new ContextFactory();
            }
            if (surfaceFactory == null) {
                surfaceFactory = new DefaultWindowSurfaceFactory();
            }

            glThread = new GLThread(renderer, configChooser, contextFactory, surfaceFactory, glWrapper);
            glThread.start();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            if (FeatureResources.orientation == 270) {
                WallpaperLoader.reload(getApplicationContext(), true);
            } else if (FeatureResources.orientation == 0) {
                WallpaperLoader.reload(getApplicationContext(), false);
            }

            final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            // OpenGL ES 2.0 is required; emulators are let through as well
            final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                    && (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")));

            DisplayMetrics metrics = new DisplayMetrics();
            // The display is kept so that onSurfaceChanged can read its rotation on each resize.
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);

            // The renderer is created even without ES 2.0 support, because onVisibilityChanged
            // calls it without a null check; only the GL thread is skipped.
            renderer = new WallpaperRenderer(GLWallpaperService.this, true);
            if (supportsEs2) {
                setRenderer(renderer);

            } else {
                // Without ES 2.0 glThread stays null, so every glThread-guarded callback below
                // does nothing.
                Toast.makeText(GLWallpaperService.this, getString(R.string.txt_not_supported), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The GL thread is told to exit only after the base engine's own teardown has run.
            if (glThread != null) glThread.requestExitAndWait();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Orientation is read again on every size change, as the degrees onConfigurationChanged
            // writes (rotation 90 or 270 is landscape, 270), and content is reloaded before the GL
            // thread learns the new size.
            FeatureResources.orientation = display.getOrientation() % 2 == 1 ? 270 : 0;

            if (FeatureResources.orientation == 270) {
                WallpaperLoader.reload(getApplicationContext(), true);
            } else if (FeatureResources.orientation == 0) {
                WallpaperLoader.reload(getApplicationContext(), false);
            }

            // The resize reaches the GL thread only after the content for the new orientation has
            // been reloaded.
            if (glThread != null) glThread.onWindowResize(width, height);
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // The holder reaches the GL thread before the base engine handles the new surface.
            if (glThread != null) glThread.surfaceCreated(holder);
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The GL thread is notified before the base class, so it learns of the surface loss
            // first.
            if (glThread != null) glThread.surfaceDestroyed();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // The renderer gets its visibility flag before the GL thread is resumed or paused, so
            // it already knows its state when the thread changes.
            if (visible) {
                renderer.setVisible(true);
                onResume();
            } else {
                renderer.setVisible(false);
                onPause();
            }
            super.onVisibilityChanged(visible);
        }
    }
}
