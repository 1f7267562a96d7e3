/*
 * OpenGL ES 2.0 plumbing for the filter pipeline: direct float buffers for vertex data, textures,
 * offscreen framebuffers, shader programs and pixel read-back. The public helpers that bind a
 * texture or framebuffer unbind it before returning, so callers leave with the default bindings.
 * Failures surface as RuntimeException: checkGlError throws on a pending GL error, and compile or
 * link failures throw with the driver's info log. Every GL call needs a GL context that is current
 * on the calling thread.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2 helpers of the filter pipeline (ImageFilter and the *Program classes).
 */
public final class GlUtil {
    private static final String TAG = "GlUtil";

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Uses a direct buffer in native byte order at 4 bytes per float, as glVertexAttribPointer
        // needs for client-side arrays. The position is reset to 0 so reading starts at the first
        // coordinate.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        buffer.position(0);
        return buffer;
    }

    public static int genTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Sets the sampling parameters on the new texture and then unbinds it. The texture has no
        // storage until uploadBitmap or glTexImage2D fills it.
        bindTexture(textures[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    public static void uploadBitmap(int texture, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Size and pixel format come from the bitmap itself; the last 0 is the border.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Scales the bitmap to cover width x height and crops the centre.
     */
    public static Bitmap centerCropBitmap(Bitmap source, int width, int height) {
        // Takes the larger scale so the image covers both sides. For example, a 200x100 source
        // into 100x100 gives scale max(0.5, 1) = 1, and the image is shifted by (100 - 200) / 2 =
        // -50 in x so its centre stays in view.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2.0f,
                (height - source.getHeight() * scale) / 2.0f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bitmap filtering smooths the scaled pixels, and anything outside width x height is cut
        // off by the canvas bounds.
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Fills textures with RGBA textures of width x height and frameBuffers with
     * framebuffers that have them as colour attachment.
     */
    public static void createFrameBuffers(int[] textures, int[] frameBuffers, int width, int height) {
        // frameBuffers must be at least as long as textures, because each slot gets one texture
        // and one framebuffer.
        for (int i = 0; i < textures.length; i++) {
            GLES20.glGenTextures(1, textures, i);
            bindTexture(textures[i]);
            // Null data allocates storage of width x height with no contents, to serve as a render
            // target.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // There is a single error check after the loop, so an error from any iteration is reported
        // here.
        checkGlError("createFrameBuffers");
    }

    public static byte[] readRawResource(Context context, int rawId) {
        return AssetReader.readStreamBytes(context.getResources().openRawResource(rawId));
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        // Once linked, the attached shaders are only flagged for deletion, and GL frees them with
        // the program, so only the program id needs keeping.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    public static void checkGlError(String op) {
        // glGetError returns one pending error flag per call, and only that one is logged and
        // thrown.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // An example message is "glDrawArrays: glError 0x502" for GL_INVALID_OPERATION.
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Reads the bound framebuffer as RGBA bytes, bottom row first; nothing when buffer is null.
     */
    public static void readPixels(int width, int height, ByteBuffer buffer) {
        if (buffer == null) {
            return;
        }
        // The buffer needs width * height * 4 bytes. This reads whichever framebuffer is bound, so
        // callers must read before unbinding an offscreen target.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        checkGlError("glReadPixels");
    }

    /**
     * Sets linear filtering without mipmaps and clamp-to-edge wrapping, which together let ES 2.0
     * sample textures whose sides are not powers of two.
     */
    private static void bindTexture(int texture) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A zero status means GL_FALSE. The log is fetched before the shader is deleted, and the
        // exception carries the shader type number and that log.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }
}
