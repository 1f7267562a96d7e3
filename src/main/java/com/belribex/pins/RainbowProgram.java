/*
 * Wraps a GL program that draws an input texture with up to five extra textures bound beside it.
 * Callers fill per-slot state with setEnabled, setIntensity and setArea, set texture0..texture4,
 * then call draw. draw uploads every slot array as a uniform array and draws a four-vertex strip,
 * either into a given framebuffer or into whatever is bound. isActive lets callers skip draw when
 * no slot would contribute.
 */
package com.belribex.pins;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Overlays up to 5 stickers (shader overlay). Uniforms: samplers inputImageTexture and
 * texture0..texture4; arrays of 5: int enabled, float intensity, vec4 area (width, height,
 * centre x, centre y, as fractions of the image), int blendMode (as RainbowData gives it).
 */
public final class RainbowProgram {
    /**
     * Must match the array length of the enabled, intensity, area and blendMode uniforms and the
     * number of texture fields.
     */
    private static final int SLOTS = 5;

    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int inputTextureLocation;
    private final int[] textureLocations = new int[SLOTS];
    private final int enabledLocation;
    private final int intensityLocation;
    private final int areaLocation;
    private final int blendModeLocation;
    private final int[] enabled = new int[SLOTS];
    private final float[] intensity = new float[SLOTS];
    /**
     * Four floats per slot: slot 2 occupies indices 8 to 11.
     */
    private final float[] area = new float[SLOTS * 4];
    private final int[] blendMode = new int[SLOTS];
    /**
     * Texture ids for slots 0 to 4, read by draw on each call. An id of 0 leaves that unit with no
     * texture object bound.
     */
    int texture0;
    int texture1;
    int texture2;
    int texture3;
    int texture4;

    public RainbowProgram(String vertexShader, String fragmentShader) {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        for (int i = 0; i < SLOTS; i++) {
            // Yields the locations of texture0 through texture4.
            textureLocations[i] = GLES20.glGetUniformLocation(program, "texture" + i);
        }
        enabledLocation = GLES20.glGetUniformLocation(program, "enabled");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        areaLocation = GLES20.glGetUniformLocation(program, "area");
        blendModeLocation = GLES20.glGetUniformLocation(program, "blendMode");
    }

    public final void setEnabled(boolean on, int slot) {
        // slot must be 0 to 4, or the array access throws ArrayIndexOutOfBoundsException.
        enabled[slot] = on ? 1 : 0;
    }

    public final void setIntensity(float value, int slot) {
        intensity[slot] = value;
    }

    /**
     * Also overwrites the slot's intensity and blend mode, so a value set earlier with
     * setIntensity is lost.
     */
    public final void setArea(float width, float height, float centerX, float centerY, float value, int mode, int slot) {
        area[slot * 4] = width;
        area[slot * 4 + 1] = height;
        area[slot * 4 + 2] = centerX;
        // Example: slot 1 writes area[4] to area[7].
        area[slot * 4 + 3] = centerY;
        intensity[slot] = value;
        blendMode[slot] = mode;
    }

    /** True when some slot is on with a non-zero intensity. */
    public final boolean isActive() {
        // Example: slot 0 enabled with intensity 0 and slot 3 disabled with 0.5 both count as
        // inactive; with no other slot set, the result is false.
        for (int i = 0; i < SLOTS; i++) {
            if (enabled[i] != 0 && intensity[i] != 0f) {
                return true;
            }
        }
        return false;
    }

    public final int draw(int textureId, FloatBuffer vertex, FloatBuffer texCoord, int width, int height, int textureOutput, int frameBufferId, ByteBuffer pixelBuffer) {
        // Both ids must differ from -1 to draw into frameBufferId. Otherwise the draw goes to the
        // currently bound framebuffer and the input id is returned.
        final boolean renderToFrameBuffer = textureOutput != -1 && frameBufferId != -1;
        int[] textures = {texture0, texture1, texture2, texture3, texture4};

        GLES20.glUseProgram(program);
        GlUtil.checkGlError("glUseProgram(" + program + ")");

        vertex.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertex);
        GLES20.glEnableVertexAttribArray(positionLocation);

        texCoord.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoord);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        // Unit 0 holds the input, and slot i goes on unit 1 + i, so the sampler uniforms get 1 to
        // 5.
        for (int i = 0; i < SLOTS; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(textureLocations[i], 1 + i);
        }
        GLES20.glUniform1iv(enabledLocation, SLOTS, enabled, 0);
        GLES20.glUniform1fv(intensityLocation, SLOTS, intensity, 0);
        GLES20.glUniform4fv(areaLocation, SLOTS, area, 0);
        GLES20.glUniform1iv(blendModeLocation, SLOTS, blendMode, 0);

        if (renderToFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
            GlUtil.checkGlError("glBindFramebuffer");
        }
        // A zero or negative size keeps the current viewport.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError("glDrawArrays");

        // Reads back right after the draw, while the target framebuffer is still bound.
        GlUtil.readPixels(width, height, pixelBuffer);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Starts at SLOTS, clearing units 5 down to 0, so unit 0 is the active unit afterwards.
        for (int i = SLOTS; i >= 0; i--) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        if (renderToFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        // Returns the output texture when drawing into a framebuffer, else the input texture.
        return renderToFrameBuffer ? textureOutput : textureId;
    }
}
