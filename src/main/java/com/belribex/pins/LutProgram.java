/*
 * Runs one GL filter pass. The program is linked once from the given shader sources and its
 * attribute and uniform locations are cached. Each draw binds the input, lookup and overlay
 * textures to units 0 to 2, sets the intensities and mode, and draws a four-vertex strip. Callers
 * set the package fields for textures, enabled flags and intensities before draw. The constructor
 * needs a GL context that is current on the calling thread.
 */
package com.belribex.pins;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Filter pass (shader lut_blend): a lookup-table image applied with lutIntensity, then a
 * centre-cropped overlay blended with blendIntensity. Uniforms: samplers inputImageTexture,
 * lutImageTexture, blendImageTexture; floats lutIntensity, blendIntensity (0 when that part is
 * off); int blendMode (index in BLEND_MODES).
 */
public final class LutProgram {
    /**
     * Each name's position is the int sent to the shader, so reordering the list changes which
     * mode an index selects.
     */
    private static final List<String> BLEND_MODES = Arrays.asList(
            "normal", "multiply", "screen", "overlay", "softlight", "lighten", "darken");

    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int inputTextureLocation;
    private final int lutTextureLocation;
    private final int blendTextureLocation;
    private final int lutIntensityLocation;
    private final int blendIntensityLocation;
    private final int blendModeLocation;
    private int blendMode;
    /**
     * These texture ids belong to the caller. draw binds them as they are, even when the matching
     * part is disabled.
     */
    int lutTexture;
    int blendTexture;
    boolean lutEnabled;
    boolean blendEnabled;
    float lutIntensity;
    float blendIntensity;

    public LutProgram(String vertexShader, String fragmentShader) {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        // Locations are looked up once. A uniform name absent from the shader gives -1, and GL
        // silently ignores uniform calls on -1.
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        lutTextureLocation = GLES20.glGetUniformLocation(program, "lutImageTexture");
        blendTextureLocation = GLES20.glGetUniformLocation(program, "blendImageTexture");
        lutIntensityLocation = GLES20.glGetUniformLocation(program, "lutIntensity");
        blendIntensityLocation = GLES20.glGetUniformLocation(program, "blendIntensity");
        blendModeLocation = GLES20.glGetUniformLocation(program, "blendMode");
    }

    /** Picks the blend mode by name (index in BLEND_MODES); "normal" for null or unknown names. */
    public final void setBlendMode(String mode) {
        // Matching ignores case, so "Screen" gives 2. An unknown name makes indexOf return -1,
        // which max turns into 0.
        blendMode = mode == null ? 0 : Math.max(0, BLEND_MODES.indexOf(mode.toLowerCase()));
    }

    public final int draw(int textureId, FloatBuffer vertex, FloatBuffer texCoord, int width, int height, int textureOutput, int frameBufferId, ByteBuffer pixelBuffer) {
        // -1 in either id means no offscreen target. Drawing then goes to whatever framebuffer is
        // bound, and the input texture id is returned.
        final boolean renderToFrameBuffer = textureOutput != -1 && frameBufferId != -1;

        GLES20.glUseProgram(program);
        GlUtil.checkGlError("glUseProgram(" + program + ")");

        // Positions are reset so GL reads from the first float even if the buffer was read before.
        vertex.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertex);
        GLES20.glEnableVertexAttribArray(positionLocation);

        texCoord.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoord);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
        GLES20.glUniform1i(lutTextureLocation, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTexture);
        GLES20.glUniform1i(blendTextureLocation, 2);
        // A disabled part is sent intensity 0 rather than skipping the uniform, so a value from an
        // earlier draw cannot carry over.
        GLES20.glUniform1f(lutIntensityLocation, lutEnabled ? lutIntensity : 0f);
        GLES20.glUniform1f(blendIntensityLocation, blendEnabled ? blendIntensity : 0f);
        GLES20.glUniform1i(blendModeLocation, blendMode);

        if (renderToFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
            GlUtil.checkGlError("glBindFramebuffer");
        }
        // A non-positive width or height keeps the current viewport.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError("glDrawArrays");

        // Reads while the target is still bound, so the pixels come from this pass's output; with
        // no pixelBuffer the call returns at once.
        GlUtil.readPixels(width, height, pixelBuffer);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Units are cleared from 2 down to 0, so unit 0 is left active at the end.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (renderToFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        // Returns the texture that holds the result, for the next pass to use as input. For
        // example, draw(inTex, ..., outTex, fbo, null) returns outTex, and with -1 ids it returns
        // inTex.
        return renderToFrameBuffer ? textureOutput : textureId;
    }
}
