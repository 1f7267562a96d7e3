/*
 * Runs one GLES 2.0 shader pass that adjusts shadows and highlights, drawing a textured
 * full-screen quad from an input texture into an optional framebuffer. The constructor links the
 * program and looks up its attribute and uniform locations once. setShadowsAndHighlights stores
 * the two values, and draw sends them to the shader on every call. draw binds state, draws, reads
 * pixels back and then unbinds everything it bound.
 */
package com.belribex.pins;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class HighlightShadowProgram {
  private final int textureTarget = GLES20.GL_TEXTURE_2D;
  private final int program;
  private final int positionLocation;
  private final int texCoordLocation;
  private final int inputTextureLocation;

  private int highlightsLocation;
  private int shadowsLocation ;

  /**
   * Shadows 0 and highlights 1 are the pair that isDefault checks, so a new instance counts as
   * default until setShadowsAndHighlights changes either value.
   */
  private float shadows = 0f;
  private float highlights = 1f;

  private boolean released;

  public HighlightShadowProgram(String vertexShader, String fragmentShader) {
    program = GlUtil.createProgram(vertexShader, fragmentShader);
    positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
    texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
    inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
    highlightsLocation = GLES20.glGetUniformLocation(program, "highlights");
    shadowsLocation = GLES20.glGetUniformLocation(program, "shadows");
  }

  public final void setShadowsAndHighlights(float shadows, float highlights) {
    this.shadows = shadows;
    this.highlights = highlights;
  }

  public final boolean isDefault() {
    return shadows == 0f && highlights == 1f;
  }

  public final int draw(int textureId, FloatBuffer vertex, FloatBuffer texCoord, int width, int height, int textureOutput, int frameBufferId, ByteBuffer pixelBuffer) {
    if (released) {
      throw new IllegalStateException("GL program has been released.");
    }
    if (vertex == null) {
      throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
    }
    if (texCoord == null) {
      throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
    }

    // If either id is -1, the pass draws into whatever framebuffer is already bound, and the input
    // texture id is returned instead of textureOutput.
    final boolean renderToFrameBuffer = textureOutput != -1 && frameBufferId != -1;

    GlUtil.checkGlError("draw(" + textureId + ")");

     GLES20.glUseProgram(program);
    GlUtil.checkGlError("glUseProgram(" + program + ")");

     // Rewinding makes GL read from the first vertex, whatever position the buffer was left at by
     // earlier use; each vertex is two tightly packed floats (stride 0).
     vertex.position(0);
    GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertex);
    GLES20.glEnableVertexAttribArray(positionLocation);

     texCoord.position(0);
    GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoord);
    GLES20.glEnableVertexAttribArray(texCoordLocation);

     GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(textureTarget, textureId);
    // The sampler is pointed at unit 0, which matches the glActiveTexture call just above.
    GLES20.glUniform1i(inputTextureLocation, 0);
    GLES20.glUniform1f(highlightsLocation, highlights);
    GLES20.glUniform1f(shadowsLocation, shadows);

     if (renderToFrameBuffer) {
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
      GlUtil.checkGlError("glBindFramebuffer");
    }
    // A zero or negative size leaves the viewport as it was set by earlier code.
    if (width > 0 && height > 0) {
      GLES20.glViewport(0, 0, width, height);
    }
    // Four vertices in a triangle strip form the full quad.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    GlUtil.checkGlError("glDrawArrays");

     // The readback happens before the framebuffer is unbound, so it reads the target that was
     // just drawn.
     GlUtil.readPixels(width, height, pixelBuffer);

     GLES20.glDisableVertexAttribArray(positionLocation);
    GLES20.glDisableVertexAttribArray(texCoordLocation);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(textureTarget, 0);

    if (renderToFrameBuffer) {
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    GLES20.glUseProgram(0);

    // Returns the texture that holds this pass's result, so callers can chain it into the next
    // pass.
    return renderToFrameBuffer ? textureOutput : textureId;
  }


}
