/*
 * Glide transformation that redraws each bitmap into a same-sized ARGB_8888 bitmap with rounded
 * corners. It fills a rounded rectangle with a shader built from the source. The corner radius is
 * given in dp and converted to pixels once.
 */
package com.belribex.pins;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class RoundedCornersTransformation extends BitmapTransformation {

	private float radius;

	public RoundedCornersTransformation(Context context, int radiusDp) {
		super(context);
		// Uses the system display density, so 8 dp at density 2.0 gives 16 px.
		radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
	}

	@Override
	protected final Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
		return toRoundedBitmap(pool, bitmap);
	}

	private Bitmap toRoundedBitmap(BitmapPool pool, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Reuses a pooled bitmap of matching size when there is one, otherwise allocates; outWidth
		// and outHeight are ignored, so the size stays the same.
		Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		BitmapShader bitmapShader =
			new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(bitmapShader);
		paint.setAntiAlias(true);
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		RectF rectF = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		return result;
	}

	@Override public final String getId() {
		// The id includes the rounded radius, so transforms with different radii are cached
		// separately.
		return getClass().getName() + Math.round(radius);
	}
}
