/*
 * Reads whole streams into memory and turns assets into text. Every error becomes an empty string
 * or null instead of an exception. readAssetText opens an asset and passes it to readStreamText,
 * which decodes the bytes from readStreamBytes with the platform default charset.
 */
package com.belribex.pins;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetReader {
    public static String readAssetText(final Context context, final String fileName) {
        try {
            final InputStream stream = context.getAssets().open(fileName);
            return readStreamText(stream);
        } catch (final IOException e) {
            return "";
        }
    }

    private static String readStreamText(final InputStream inputStream) {
        final byte[] bytes = readStreamBytes(inputStream);
        return bytes != null ? new String(bytes) : "";
    }

    /**
     * Reads the stream in 8192-byte chunks until end of stream. It closes the stream in every
     * case, including the caller's own stream when that is not already buffered, and returns null
     * on any exception.
     */
    public static byte[] readStreamBytes(final InputStream inputStream) {
        InputStream bufferedStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            bufferedStream = inputStream instanceof BufferedInputStream ?
                    inputStream : new BufferedInputStream(inputStream);
            byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = bufferedStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (final Exception ignored) {
            // do nothing...
        } finally {
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (final IOException e) {
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (final IOException e) {
                }
            }
        }
        return null;
    }
}
