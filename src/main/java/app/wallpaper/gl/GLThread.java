/*
 * Render loop for one surface. The engine's thread reports the surface, size, pause and exit
 * through the synchronized methods, and the loop waits on this object until it is allowed to draw.
 * EGL is started lazily and the window surface is created when missing; the renderer then gets
 * onSurfaceCreated, onSurfaceChanged and onDrawFrame in that order. surfaceDestroyed and
 * requestExitAndWait block their caller until the loop has let go of the surface or ended, so
 * neither is torn down mid-frame.
 */
package app.wallpaper.gl;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Render thread of one wallpaper engine: owns the EGL display, context and window surface, and draws
 * the renderer continuously while it has a sized surface and is not paused.
 */
public class GLThread extends Thread {

    private final GLSurfaceView.Renderer renderer;
    private final GLSurfaceView.EGLConfigChooser configChooser;
    private final GLSurfaceView.EGLContextFactory contextFactory;
    private final GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
    private final GLSurfaceView.GLWrapper glWrapper;

    // Set by the engine's thread, read by this one (guarded by this).
    private SurfaceHolder holder;
    /**
     * Between surfaceDestroyed and the next surfaceCreated this is false; the loop then destroys
     * its EGL surface and waits.
     */
    private boolean hasSurface;
    private boolean paused;
    private boolean done;
    private boolean exited;
    /**
     * True while the loop holds an EGL surface or is drawing; surfaceDestroyed waits until it
     * turns false.
     */
    private boolean surfaceInUse;
    /**
     * Set by each onWindowResize and cleared when the loop reads it, so onSurfaceChanged runs once
     * per resize.
     */
    private boolean sizeChanged;
    private int width;
    private int height;

    // Used on this thread only.
    private EGL10 egl;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface surface;

    public GLThread(GLSurfaceView.Renderer renderer, GLSurfaceView.EGLConfigChooser configChooser,
                    GLSurfaceView.EGLContextFactory contextFactory,
                    GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory, GLSurfaceView.GLWrapper glWrapper) {
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
        // getId is this thread's own id, so each engine's render thread gets a distinct name.
        setName("GLThread " + getId());
    }

    @Override
    public void run() {
        try {
            guardedRun();
        } catch (InterruptedException e) {
            // asked to stop
        } finally {
            // Runs however the loop ends (done, an interrupt, or an EGL RuntimeException), so EGL
            // is released first and any waiters in surfaceDestroyed or requestExitAndWait are
            // woken.
            releaseEgl();
            synchronized (this) {
                surfaceInUse = false;
                exited = true;
                notifyAll();
            }
        }
    }

    private void guardedRun() throws InterruptedException {
        GL10 gl = null;
        while (true) {
            SurfaceHolder currentHolder;
            int w;
            int h;
            boolean newSize;
            synchronized (this) {
                // Waits while paused, without a surface, or before a non-zero size has arrived; a
                // surface created before its first onWindowResize therefore draws nothing until
                // the size comes. done breaks the wait in every case.
                while (!done && (paused || !hasSurface || width == 0 || height == 0)) {
                    // The EGL surface has to go before the SurfaceHolder's surface does; this runs
                    // under the lock that surfaceDestroyed waits on.
                    if (!hasSurface && surface != null) {
                        destroySurface();
                    }
                    // Reports to surfaceDestroyed whether an EGL surface is still held; after
                    // destroySurface it is false, which releases the waiting caller.
                    surfaceInUse = surface != null;
                    notifyAll();
                    wait();
                }
                if (done) {
                    return;
                }
                // Copies the shared state under the lock so the drawing below can run without
                // holding it and without seeing a half-made change.
                currentHolder = holder;
                w = width;
                h = height;
                newSize = sizeChanged;
                sizeChanged = false;
                surfaceInUse = true;
            }
            // After a failed swap, releaseEgl sets egl to null, so the next pass starts EGL again
            // from a fresh display and context.
            if (egl == null) {
                startEgl();
            }
            if (surface == null) {
                gl = createSurface(currentHolder);
                renderer.onSurfaceCreated(gl, config);
                // A new surface always needs a viewport, so onSurfaceChanged runs even if the size
                // did not change.
                newSize = true;
            }
            if (newSize) {
                renderer.onSurfaceChanged(gl, w, h);
            }
            renderer.onDrawFrame(gl);
            // A failed swap releases the surface and context; the next pass then makes new ones
            // and calls onSurfaceCreated again.
            if (!egl.eglSwapBuffers(display, surface)) {
                // Surface or context lost: start again from a new context.
                releaseEgl();
            }
        }
    }

    private void startEgl() {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The version output array is not read.
        egl.eglInitialize(display, new int[2]);
        config = configChooser.chooseConfig(egl, display);
        context = contextFactory.createContext(egl, display, config);
        // A failed context ends the thread through run's finally block, since this exception is
        // not caught there.
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: " + egl.eglGetError());
        }
    }

    private GL10 createSurface(SurfaceHolder surfaceHolder) {
        surface = surfaceFactory.createWindowSurface(egl, display, config, surfaceHolder);
        if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
            surface = null;
            throw new RuntimeException("eglCreateWindowSurface failed: " + egl.eglGetError());
        }
        // Binds the new surface and the context to this thread; every GL call that follows,
        // including the renderer's, depends on this.
        egl.eglMakeCurrent(display, surface, surface, context);
        GL gl = context.getGL();
        if (glWrapper != null) {
            gl = glWrapper.wrap(gl);
        }
        return (GL10) gl;
    }

    private void destroySurface() {
        // The surface is unbound from the thread before it is destroyed, so no current surface is
        // left pointing at a destroyed one.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        surfaceFactory.destroySurface(egl, display, surface);
        surface = null;
    }

    private void releaseEgl() {
        if (egl == null) {
            return;
        }
        // Order matters: surface, then context, then display. Nulling the fields lets guardedRun
        // and the next releaseEgl see that nothing is held.
        if (surface != null) {
            destroySurface();
        }
        if (context != null) {
            contextFactory.destroyContext(egl, display, context);
            context = null;
        }
        egl.eglTerminate(display);
        display = null;
        egl = null;
    }

    public synchronized void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        hasSurface = true;
        notifyAll();
    }

    /** Returns once this thread no longer draws on the surface. */
    public synchronized void surfaceDestroyed() {
        hasSurface = false;
        notifyAll();
        // Also returns once the thread has exited, because its finally block clears surfaceInUse
        // and sets exited. An interrupt of the caller stops the wait early and keeps the interrupt
        // flag set.
        while (surfaceInUse && !exited) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void onPause() {
        paused = true;
        notifyAll();
    }

    public synchronized void onResume() {
        paused = false;
        notifyAll();
    }

    public synchronized void onWindowResize(int w, int h) {
        width = w;
        height = h;
        sizeChanged = true;
        notifyAll();
    }

    /** Stops drawing, releases EGL and returns once the thread has ended. */
    public synchronized void requestExitAndWait() {
        done = true;
        notifyAll();
        // The loop sees done, returns, and its finally block releases EGL and sets exited, which
        // ends this wait. If the caller is interrupted, the method returns early with the
        // interrupt flag set again.
        while (!exited) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
