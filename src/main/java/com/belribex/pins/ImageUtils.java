/*
 * Turns images into bytes and bytes into files. It decodes resources or files into bitmaps,
 * compresses them in a chosen format and writes data to a new file from CacheFile. bitmapToBytes
 * is the shared path that lowers quality until the output fits StorageConfig.maxSizeKb.
 * compressFile falls back to the file's raw bytes when the file cannot be decoded, and
 * writeBytesToFile logs I/O errors and returns null.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtils {
    public static File writeBytesToFile(byte[] data) {
        FileOutputStream out = null;
        try {
            File file = CacheFile.getInstance().createCacheFile();
            out = new FileOutputStream(file);
            out.write(data);
            return file;
        } catch (IOException e) {
            ErrorLogger.logError(ErrorConstants.IO_ERROR_PREFIX + e.getMessage());
            return null;
        } finally {
            // The stream is closed in finally so it is released whether or not the write failed. A
            // failed close is only logged, and after a successful write the file is still
            // returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ErrorLogger.logError(ErrorConstants.IO_ERROR_PREFIX + e.getMessage());
                }
            }
        }
    }

    public static byte[] loadResourceBytes(Context context, int resId, boolean scale, Bitmap.CompressFormat format) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        // With scale true, bitmapToBytes may cut quality to meet the size limit; otherwise the
        // bitmap is compressed once at quality 100.
        if (scale) {
            return bitmapToBytes(bitmap, format);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    public static byte[] readFileBytes(String path) {
        return CacheFile.readFileBytes(new File(path));
    }

    public static byte[] compressFile(File file, Bitmap.CompressFormat format) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            // Data that BitmapFactory cannot decode is returned unchanged as raw bytes.
            return CacheFile.readFileBytes(file);
        }
        return bitmapToBytes(bitmap, format);
    }

    // compresses until the data fits StorageConfig.maxSizeKb
    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        // Quality steps down by 10 until the size in KB fits or quality reaches 10. For example,
        // with a 500 KB limit it tries 100, 90, 80 and so on, stops at the first result that fits,
        // and returns the quality-10 result even if that is still too large. PNG ignores quality,
        // so with PNG the loop runs down to 10 without shrinking the output.
        while (out.size() / 1024f > StorageConfig.maxSizeKb && quality > 10) {
            quality -= 10;
            // reset empties the stream so each attempt's bytes replace the previous ones instead
            // of being appended.
            out.reset();
            bitmap.compress(format, quality, out);
        }
        return out.toByteArray();
    }
}
