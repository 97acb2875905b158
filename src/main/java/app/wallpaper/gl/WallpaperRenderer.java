/*
 * Renderer that GLThread drives: onSurfaceCreated builds the shader program, onSurfaceChanged sets
 * the viewport, and onDrawFrame uploads textures when needed and draws one full-screen quad. The
 * picture shown is picked from the time since construction, one per interval.
 * WallpaperLoader.bitmaps and the AppPrefs reload flag are read on every frame; a new list, a
 * changed size or the flag causes every texture to be uploaded again.
 */
package app.wallpaper.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.wallpaper.AppPrefs;
import app.wallpaper.WallpaperLoader;

/**
 * OpenGL ES 2.0 slideshow of WallpaperLoader.bitmaps: each picture fills the screen for the interval
 * stored in AppPrefs; the textures are uploaded again when the list changes or AppPrefs asks to reload.
 */
public class WallpaperRenderer implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /** x, y, u, v of a full-screen quad drawn as a triangle strip. */
    private static final float[] QUAD = {-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

    private final Context context;
    private final boolean loop;
    private final FloatBuffer quad;
    private final long startTime = SystemClock.uptimeMillis();
    /**
     * volatile so a value written by setVisible on another thread is seen by the render thread
     * when pictureIndex reads it.
     */
    private volatile int interval;
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int textureHandle;
    /**
     * One GL texture name per uploaded picture; its length is the picture count that pictureIndex
     * works with.
     */
    private int[] textures = new int[0];
    /**
     * The list reference last uploaded, compared by identity in onDrawFrame to notice when
     * WallpaperLoader swaps in a new list.
     */
    private ArrayList<Bitmap> uploaded;
    /**
     * Size of the list at upload time, so pictures added to the same list also trigger an upload.
     */
    private int uploadedCount;

    /** With loop, the slideshow starts again after the last picture; without, it stays on it. */
    public WallpaperRenderer(Context context, boolean loop) {
        this.context = context;
        this.loop = loop;
        this.interval = AppPrefs.getInterval(context);
        // GL reads vertex data through a direct buffer in native byte order; 4 bytes per float.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /** A wallpaper that becomes visible takes up the interval the settings screen may have changed. */
    public void setVisible(boolean visible) {
        if (visible) {
            interval = AppPrefs.getInterval(context);
        }
    }

    /** Index of the picture shown elapsedMs after the start, one picture per interval; -1 with none. */
    public int pictureIndex(long elapsedMs, int count) {
        if (count <= 0) {
            return -1;
        }
        // With an interval of 5000 ms, 12000 ms elapsed and 2 pictures, step is 2: looping gives 2
        // % 2 = 0, otherwise min(2, 1) = 1. max(interval, 1) keeps an interval of zero or below
        // from dividing by zero.
        long step = elapsedMs / Math.max(interval, 1);
        return loop ? (int) (step % count) : (int) Math.min(step, count - 1);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Deletes the program from the previous surface in a kept context; on the first call
        // program is 0, which GL ignores.
        GLES20.glDeleteProgram(program);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        // The textures are uploaded again; in a kept context that frees the old ones, a new context holds none.
        uploaded = null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        ArrayList<Bitmap> bitmaps = WallpaperLoader.bitmaps;
        boolean reload = AppPrefs.isReload(context);
        // The reload flag is cleared before uploading, so one request leads to exactly one upload.
        if (reload || bitmaps != uploaded || (bitmaps != null && bitmaps.size() != uploadedCount)) {
            if (reload) {
                AppPrefs.setReload(context, false);
            }
            uploadTextures(bitmaps);
        }
        // Clearing first leaves the screen black when there are no pictures and the method returns
        // below.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int index = pictureIndex(SystemClock.uptimeMillis() - startTime, textures.length);
        if (index < 0) {
            return;
        }
        GLES20.glUseProgram(program);
        quad.position(0);
        // Stride 16 bytes is one x, y, u, v vertex of four floats; the position reads floats 0-1
        // of each vertex.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Moving the buffer to float 2 makes the texture coordinates start at u of the first
        // vertex, with the same stride.
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void uploadTextures(ArrayList<Bitmap> bitmaps) {
        // Frees the textures of the previous upload; with an empty array nothing is deleted.
        GLES20.glDeleteTextures(textures.length, textures, 0);
        // A copy, because reload fills a new list on the main thread.
        ArrayList<Bitmap> pictures = bitmaps == null ? new ArrayList<Bitmap>() : new ArrayList<>(bitmaps);
        textures = new int[pictures.size()];
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < textures.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Without mipmaps the minification filter must not use them, or the texture would be
            // incomplete and sample black.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Clamping on both axes is needed for non-power-of-two bitmaps in OpenGL ES 2.0.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, pictures.get(i), 0);
        }
        // Keeps the original reference, not the copy, so the identity check in onDrawFrame matches
        // until the list is replaced.
        uploaded = bitmaps;
        uploadedCount = pictures.size();
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
