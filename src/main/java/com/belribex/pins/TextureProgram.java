/*
 * Wraps a GL program that draws one input texture scaled by a single float intensity uniform. draw
 * binds the input on unit 0, uploads the current intensity, draws a four-vertex strip, reads
 * pixels and unbinds. The neutral value starts at 0, and resetIntensity moves both it and the
 * current value to 1. isDefaultIntensity compares against whichever neutral value applies.
 */
package com.belribex.pins;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Single-texture effect (brightness, contrast, saturation, beautify, temperature, vignette):
 * sampler inputImageTexture, float uniform intensity.
 */
public final class TextureProgram {
    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int inputTextureLocation;
    private final int intensityLocation;
    private float defaultIntensity = 0f;
    /**
     * Package-private so callers set it directly; draw sends its current value on each call.
     */
    float intensity = defaultIntensity;

    public TextureProgram(String vertexShader, String fragmentShader) {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }

    /** Makes 1.0 the neutral intensity (effects that scale the colour) and sets it. */
    public final void resetIntensity() {
        // Once called, the neutral value stays 1 for this instance, since nothing sets it back to
        // 0.
        defaultIntensity = 1f;
        intensity = defaultIntensity;
    }

    public final boolean isDefaultIntensity() {
        // Exact float comparison: 0.99 against a neutral value of 1 counts as changed.
        return intensity == defaultIntensity;
    }

    public final int draw(int textureId, FloatBuffer vertex, FloatBuffer texCoord, int width, int height, int textureOutput, int frameBufferId, ByteBuffer pixelBuffer) {
        // Output goes to frameBufferId only when it and textureOutput both differ from -1;
        // otherwise the input id is returned.
        final boolean renderToFrameBuffer = textureOutput != -1 && frameBufferId != -1;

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
        GLES20.glUniform1f(intensityLocation, intensity);

        if (renderToFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
            GlUtil.checkGlError("glBindFramebuffer");
        }
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError("glDrawArrays");

        GlUtil.readPixels(width, height, pixelBuffer);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Only unit 0 is used, and it is still the active unit from the earlier glActiveTexture,
        // so only its binding is cleared.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (renderToFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        return renderToFrameBuffer ? textureOutput : textureId;
    }
}
