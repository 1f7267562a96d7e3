/*
 * Draws a quad with a GLES20 program that samples two textures: the texture passed to render on
 * unit 0, and the blurTexture field on unit 1. blurTexture, blur and resolution are set on the
 * object beforehand and uploaded during render, so blurTexture must name a valid texture before
 * the call. Output goes to the supplied framebuffer only when both its id and textureOutput differ
 * from -1. After the draw, GlUtil.readPixels receives rgbaBuf.
 */
package com.belribex.pins;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class BlurSecondProgram
{
	private final int textureTarget;
	private final int programId;
	private final int positionLocation;
	private final int texCoordLocation;
	private final int textureLocation;
	private final int originTextureLocation;
	private final int blurLocation;
	private final int resolutionLocation;
	private boolean released;
	/**
	 * Texture id bound to unit 1 and to the originInputImageTexture uniform. render never changes
	 * it, so it keeps the last value assigned.
	 */
	int blurTexture;
	private float zeroBlur;
	float blur;
	private float resolution[];

	public BlurSecondProgram(String vertexProgram, String fragProgram)
	{
		zeroBlur = 0.0F;
		blur = zeroBlur;
		resolution = new float[2];
		textureTarget = GLES20.GL_TEXTURE_2D;
		programId = GlUtil.createProgram(vertexProgram, fragProgram);
		positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
		texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
		textureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
		originTextureLocation = GLES20.glGetUniformLocation(programId, "originInputImageTexture");
		blurLocation = GLES20.glGetUniformLocation(programId, "blur");
		resolutionLocation = GLES20.glGetUniformLocation(programId, "resolution");
	}

	/**
	 * Exact comparison with 0.0F, so a blur of 0.0001F is reported as nonzero.
	 */
	public final boolean isZero()
	{
		return blur == zeroBlur;
	}

	public final void setResolution(float width, float height)
	{
		resolution[0] = width;
		resolution[1] = height;
	}

	public final int render(int originalTexture, FloatBuffer pvb, FloatBuffer tvb, int width, int height, int textureOutput, int framebuffer, ByteBuffer rgbaBuf)
	{
		if (released)
		{
			throw new IllegalStateException("GL program has been released.");
		}
		if (pvb == null)
		{
			throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
		}
		if (tvb == null)
		{
			throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
		}
		// For example, textureOutput 7 with framebuffer 2 draws into framebuffer 2 and returns 7,
		// while either being -1 returns originalTexture.
		boolean usingFramebuffer = textureOutput != -1 && framebuffer != -1;

		GlUtil.checkGlError((new StringBuilder("draw(")).append(originalTexture).append(")").toString());
		GLES20.glUseProgram(programId);
		GlUtil.checkGlError((new StringBuilder("glUseProgram(")).append(programId).append(")").toString());
		// The position is reset because the pointer reads from the current buffer position; 8
		// floats are needed for the 4 vertices.
		pvb.position(0);
		GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, pvb);
		GLES20.glEnableVertexAttribArray(positionLocation);
		tvb.position(0);
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, tvb);
		GLES20.glEnableVertexAttribArray(texCoordLocation);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(textureTarget, originalTexture);
		GLES20.glUniform1i(textureLocation, 0);
		// The second sampler goes on unit 1 so both textures are bound at once; the uniform takes
		// the unit index, not the texture id.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(textureTarget, blurTexture);
		GLES20.glUniform1i(originTextureLocation, 1);
		GLES20.glUniform1f(blurLocation, blur);
		GLES20.glUniform2fv(resolutionLocation, 1, resolution, 0);
		if (usingFramebuffer)
		{
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
			GlUtil.checkGlError("glBindFramebuffer");
		}
		if (width > 0 && height > 0)
		{
			GLES20.glViewport(0, 0, width, height);
		}
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GlUtil.checkGlError("glDrawArrays");
		GlUtil.readPixels(width, height, rgbaBuf);
		GLES20.glDisableVertexAttribArray(positionLocation);
		GLES20.glDisableVertexAttribArray(texCoordLocation);
		// Only unit 0 is unbound here; unit 1 still has blurTexture bound after render returns.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(textureTarget, 0);
		if (usingFramebuffer)
		{
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}
		GLES20.glUseProgram(0);
		return usingFramebuffer ? textureOutput : originalTexture;
	}
}
