/*
 * Wraps an image from a file, path, resource id, byte array or bitmap in a data source that can
 * hand it out as a File, a path or bytes for sharing. init picks the source by the argument's
 * runtime type; resource, byte and bitmap inputs are decoded, downscaled and compressed first only
 * when shouldCompress is set and a processor is present. The inner sources are non-static, so they
 * read scaleEnabled and compressFormat at call time, and bytes are produced anew on each getBytes
 * or getFile call.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.cameras.pintucam.R;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.net.utils.SocializeProtocolConstants;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UMImage extends BaseMediaObject {

	/**
	 * Target bounds passed to computeSampleRatio for sampling and scaling.
	 */
	public static int maxWidth = 768;
	public static int maxHeight = 1024;
	/**
	 * Values stored in sourceType to record which init branch built the source.
	 */
	public static int TYPE_FILE = 0x001;
	public static int TYPE_STRING = 0x002;
	public static int TYPE_RESOURCE = 0x003;
	public static int TYPE_BITMAP = 0x004;
	public static int TYPE_BYTES = 0x005;

	private BaseDataSource source = null;
	private boolean shouldCompress;

	private UMImage parent;
	public boolean scaleEnabled = true;
	public CompressStyle scaleMode = CompressStyle.SCALE;
	private BitmapProcessor processor;
	public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

	public int sourceType = 0;

	public UMImage(Context context) {
		// The Integer is autoboxed, so this takes the resource branch of init with a default
		// drawable.
		init(context, R.drawable.f1);
	}

	public UMImage(Context context, File file) {
		init(context, file);
	}

	public UMImage(Context context, String imgPath) {
		// Only this constructor passes its argument to the base class as well as to init.
		super(imgPath);

		init(context, imgPath);
	}

	private void init(Context context, Object object) {
		// Sets the shared application context only once; later images leave it alone.
		if (PinsApplication.context == null) {
			PinsApplication.context = context.getApplicationContext();
		}

		if (object instanceof File) {
			this.sourceType = TYPE_FILE;
			this.source = new FileSource((File) object);
		} else if (object instanceof String) {
			this.sourceType = TYPE_STRING;
			this.source = new PathSource((String) object);
		} else if (object instanceof Integer) {
			this.sourceType = TYPE_RESOURCE;

			Bitmap bitmap = null;
			// Without compression the resource id is kept and loaded by ResourceSource on demand;
			// decodeResource also returns null when no processor exists, which lands in the same
			// fallback.
			if (this.shouldCompress) {
				bitmap = decodeResource(context, (Integer) object);
			}
			if (bitmap != null) {
				this.source = new BitmapSource(bitmap);
			} else {
				this.source = new ResourceSource(context.getApplicationContext(), (Integer) object);
			}

		} else if (object instanceof byte[]) {
			this.sourceType = TYPE_BYTES;

			Bitmap bitmap = null;
			if (this.shouldCompress) {
				bitmap = decodeBytes((byte[]) object);
			}

			if (bitmap != null) {
				this.source = new BitmapSource(bitmap);
			} else {
				this.source = new ByteArraySource((byte[]) object);
			}

		} else if (object instanceof Bitmap) {
			this.sourceType = TYPE_BITMAP;

			Bitmap bitmap = null;
			if (this.shouldCompress) {
				// compressBitmap may scale, and scaleBitmap recycles the bitmap it was given when
				// it scales, so the caller's bitmap can be unusable afterwards.
				bitmap = compressBitmap((Bitmap) object, true);
			}
			// A null result, from a failure inside compressBitmap, falls back to the original
			// bitmap.
			if (bitmap == null) {
				bitmap = (Bitmap) object;
			}

			this.source = new BitmapSource(bitmap);

		} else {
			// Any other type is rejected with its simple class name in the message.
			throw new RuntimeException(ErrorConstants.UNSUPPORTED_TYPE_MESSAGE + "  类型：" + object.getClass().getSimpleName());
		}
	}

	@Override
	public final byte[] toBytes() {
		return getBytes();
	}

	@Override
	public final void setParent(UMImage parentImage) {
		parent = parentImage;
	}

	@Override
	public final UMImage getParent() {
		return parent;
	}

	@Override
	public final Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Without a URL the map is empty; with one it carries the URL and the image media type.
		if (this.hasUrl()) {
			params.put(SocializeProtocolConstants.PROTOCOL_KEY_FURL, this.url);
			params.put(SocializeProtocolConstants.PROTOCOL_KEY_FTYPE, UMediaObject.MediaType.IMAGE);
		}

		return params;
	}

	public final File getFile() {
		if (source == null) {
			return null;
		}

		return source.getFile();
	}

	public final String getPath() {
		if (source == null) {
			return null;
		}

		return source.getPath();
	}

	/**
	 * byte数组
	 */
	public final byte[] getBytes() {
		if (source == null) {
			return null;
		}

		return source.getBytes();
	}

	/**
	 * @param shouldScale
	 *            true:可进行放缩    false：不可用
	 */
	private Bitmap compressBitmap(Bitmap bitmap, boolean shouldScale) {
		// No processor means no scaling either: the input is returned untouched, even when
		// shouldScale is true.
		if (processor == null) {
			return bitmap;
		}

		if (bitmap == null) {
			return null;
		}

		try {
			Bitmap scaleBitmap = bitmap;
			if (shouldScale) {
				scaleBitmap = scaleBitmap(bitmap);
			}

			return processor.compressBitmap(scaleBitmap);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 通过资源Id解析为Bitmap
	 * 
	 * @param resId
	 *            资源Id
	 */
	private Bitmap decodeResource(Context context, int resId) {
		if (resId == 0 || context == null) {
			return null;
		}

		if (processor == null) {
			return null;
		}

		Bitmap bitmap = null;
		InputStream in = null;
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// First pass reads only dimensions; the stream is then closed and reopened because
			// decoding consumed it.
			option.inJustDecodeBounds = true;
			in = context.getResources().openRawResource(resId);
			BitmapFactory.decodeStream(in, null, option);

			closeQuietly(in);

			// Example: a 2048x1536 image gives ratios 2.67 and 1.5, so inSampleSize becomes 2; the
			// -1 "no scaling" result is skipped by the > 0 check.
			int inSampleSize = (int) computeSampleRatio(option.outWidth, option.outHeight, maxWidth, maxHeight);
			if (inSampleSize > 0) {
				option.inSampleSize = inSampleSize;
			}

			option.inJustDecodeBounds = false;
			in = context.getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(in, null, option);

			return compressBitmap(bitmap, false);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the second stream, or the first if opening or decoding failed before it was
			// replaced.
			closeQuietly(in);
		}

		return null;
	}

	private static void closeQuietly(Closeable resource) {
		if (resource == null) {
			return;
		}

		try {
			resource.close();
		} catch (Exception io) {
			io.printStackTrace();
		}
	}

	/**
	 * 解析字节数组为Bitmap
	 * 
	 * @param bytes
	 *            字节数据
	 */
	private Bitmap decodeBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		if (processor == null) {
			return null;
		}

		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Same two-pass bounds-then-sample decode as decodeResource, without reopening since
			// the array can be read twice.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);

			int inSampleSize = (int) computeSampleRatio(option.outWidth, option.outHeight, maxWidth, maxHeight);
			if (inSampleSize > 0) {
				option.inSampleSize = inSampleSize;
			}

			option.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);
			return compressBitmap(bitmap, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 缩放Bitmap
	 * 
	 * @return 缩放后Bitmap对象
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Example: 2048x1536 gives ratio 2.67, so the scale is 0.375 and the result is 768x576.
		float ratio = computeSampleRatio(width, height, maxWidth, maxHeight);
		if (ratio < 0) {
			return bitmap;
		}

		float newRatio = 1f / ratio;

		Matrix matrix = new Matrix();
		matrix.postScale(newRatio, newRatio);
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		// The input is recycled once the copy exists; callers must only use the returned bitmap.
		recycleBitmap(bitmap);
		return newbm;
	}

	private static void recycleBitmap(Bitmap bitmap) {
		try {
			// Skips null and already recycled bitmaps, so calling it twice is harmless.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计算采样比率
	 * 
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param limitWidth
	 *            限制宽度
	 * @param limitHeight
	 *            限制高度
	 * 
	 * @return 图片采样比率，不需要缩放时返回-1
	 */
	private static float computeSampleRatio(float width, float height, float limitWidth, float limitHeight) {
		// Returns the larger of the width and height ratios, or -1 when neither dimension exceeds
		// limitHeight.
		float result = -1;

		if (width > limitHeight || height > limitHeight) {
			float widthRatio = width / limitWidth;
			float heightRatio = height / limitHeight;
			if (widthRatio > heightRatio) {
				result = widthRatio;
			} else {
				result = heightRatio;
			}
		}
		return result;
	}

	/**
	 * 压缩策略： SCALE : 放缩 QUALITY : 对质量进行压缩
	 */
	public enum CompressStyle {
		SCALE, QUALITY
	}

	interface DataSource {
		File getFile();

		String getPath();

		byte[] getBytes();
	}

	abstract static class BaseDataSource implements DataSource {
	}

	final class ResourceSource extends BaseDataSource {
		private Context context;
		private int resId = 0;

		public ResourceSource(Context context, int resId) {
			super();
			this.context = context;
			this.resId = resId;
		}

		@Override
		public final File getFile() {
			// getBytes reloads the resource on each call, so validation and writing each load it
			// once.
			if (FileValidator.isValid(getBytes())) {
				return ImageUtils.writeBytesToFile(getBytes());
			}
			return null;
		}

		@Override
		public final byte[] getBytes() {
			// Reads scaleEnabled and compressFormat from the enclosing image at call time.
			return ImageUtils.loadResourceBytes(this.context, this.resId, scaleEnabled, compressFormat);
		}

		@Override
		public final String getPath() {
			return null;
		}
	}

	/**
	 * Byte数组数据源
	 */
	final class ByteArraySource extends BaseDataSource {

		private byte[] data;

		public ByteArraySource(byte[] data) {
			super();
			this.data = data;
		}

		@Override
		public final File getFile() {
			// Returns null rather than writing a file when the bytes fail validation.
			if (FileValidator.isValid(this.data)) {
				return ImageUtils.writeBytesToFile(this.data);
			}
			return null;
		}

		@Override
		public final String getPath() {
			return null;
		}

		@Override
		public final byte[] getBytes() {
			return this.data;
		}
	}

	/**
	 * 文件路径数据源
	 */
	final class PathSource extends BaseDataSource {
		private String path = null;

		public PathSource(String path) {
			super();
			this.path = path;
		}

		@Override
		public final File getFile() {
			// The file is read twice, once to validate and once to write a processed copy.
			if (FileValidator.isValid(
					// 将图片加载成byte[],然后进行合法性校验
					ImageUtils.readFileBytes(this.path))) {

				// 将源图片处理后，再写入文件
				return ImageUtils.writeBytesToFile(
						// 将图片加载成byte[]
						ImageUtils.readFileBytes(this.path));
			}
			return null;
		}

		@Override
		public final String getPath() {
			// Only this source reports a path; the others return null.
			return this.path;
		}

		@Override
		public final byte[] getBytes() {
			return ImageUtils.readFileBytes(this.path);
		}
	}

	/**
	 * 文件数据源
	 */
	final class FileSource extends BaseDataSource {
		private File file;

		public FileSource(File file) {
			this.file = file;
		}

		@Override
		public final File getFile() {
			// Returns the original file as given, while getBytes re-encodes it with
			// compressFormat.
			return this.file;
		}

		@Override
		public final byte[] getBytes() {
			return ImageUtils.compressFile(this.file, compressFormat);
		}

		@Override
		public final String getPath() {
			return null;
		}
	}

	/**
	 * Bitmap数据源
	 */
	final class BitmapSource extends BaseDataSource {
		private Bitmap bitmap;

		public BitmapSource(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public final File getFile() {
			// 将源图片处理后，再写入文件
			byte[] sourceBytes = ImageUtils.bitmapToBytes(bitmap, compressFormat);
			// Validates a fresh encoding from getBytes and writes the earlier one; both use the
			// same bitmap and format.
			if (FileValidator.isValid(this.getBytes())) {
				return ImageUtils.writeBytesToFile(sourceBytes);
			}
			return null;
		}

		@Override
		public final byte[] getBytes() {
			return ImageUtils.bitmapToBytes(this.bitmap, compressFormat);
		}

		@Override
		public final String getPath() {
			return null;
		}
	}

}
