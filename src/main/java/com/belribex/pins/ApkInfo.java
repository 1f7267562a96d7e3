/*
 * Reads a channel string stored at the very end of the app's own package file and caches it for
 * the process. SourcePathFinder asks an Android Context for the package path by reflection, trying
 * publicSourceDir, then sourceDir, then getPackageCodePath, and hands that file to ChannelReader.
 * ChannelReader expects the file to end with the comment bytes, then a two-byte little-endian
 * length, then a five-byte marker, and reads these backwards from the end. Any failure along the
 * way yields an empty string, which is cached like a real result.
 */
package com.belribex.pins;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ApkInfo {

    static final class ChannelReader {
        private static final byte[] MAGIC_BYTES = {'#', 'Z', 'I', 'P', '#'};
        private static final int MAGIC_LENGTH = MAGIC_BYTES.length;

        public static String readChannel(final File zipFile) throws IOException {
            return readZipComment(zipFile);
        }

        private static String readZipComment(final File zipFile) throws IOException {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(zipFile, "r");
                final long fileSize = raf.length();
                byte[] buffer = new byte[MAGIC_LENGTH];

                // Check magic
                raf.seek(fileSize - MAGIC_LENGTH);
                raf.readFully(buffer);
                if (!checkMagic(buffer)) {
                    throw new IOException("Custom Zip comment flag not found");
                }

                // Check zip comment length
                raf.seek(fileSize - MAGIC_LENGTH - 2);       // 2 means `short commentLen`
                // Example: a 1000-byte file with a 10-byte comment has the marker at bytes
                // 995–999, the length at 993–994 and the comment at 983–992.
                int commentLen = readUnsignedShort(raf);
                // The value is masked to 0..65535, so only zero is rejected here. A length larger
                // than the file makes the next seek negative, which throws instead.
                if (commentLen <= 0) {
                    throw new IOException("Custom Zip comment length is invalid : " + commentLen);
                }

                raf.seek(fileSize - MAGIC_LENGTH - 2 - commentLen);
                buffer = new byte[commentLen];
                raf.readFully(buffer);
                return new String(buffer, "UTF-8");
            } finally {
                if (raf != null) {
                    raf.close();
                }
            }
        }

        private static boolean checkMagic(byte[] magic) {
            if (magic.length != MAGIC_LENGTH) {
                return false;
            }
            for (int i = 0; i < MAGIC_LENGTH; ++i) {
                if (magic[i] != MAGIC_BYTES[i]) {
                    return false;
                }
            }
            return true;
        }

        private static int readUnsignedShort(DataInput dataInput) throws IOException {
            byte[] byteBuffer = new byte[2];
            dataInput.readFully(byteBuffer);
            // Little-endian, as in the zip format's own fields; the mask turns a short read as -1
            // into 65535.
            return ByteBuffer.wrap(byteBuffer).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        }
    }

    public static final class SourcePathFinder {

        /**
         * Shared by all callers under the class lock. Once set, even to the empty string after a
         * failure, it is never computed again.
         */
        private static String cachedInfo = null;

        public static synchronized String getChannelInfo(final Object context) {
            if (cachedInfo == null) {
                try {
                    final String packageResourcePath = readSourceDir(context);
                    cachedInfo = ChannelReader.readChannel(new File(packageResourcePath));
                } catch (final Exception e) {
                    cachedInfo = "";
                }
            }
            return cachedInfo;
        }

        private static String readSourceDir(final Object context) throws Exception {
            final Class<?> contextClz = Class.forName("android.content.Context");
            final Class<?> applicationInfoClz = Class.forName("android.content.pm.ApplicationInfo");
            // Context and ApplicationInfo are looked up by name, so an argument that is not a
            // Context fails with an exception, and the caller then caches an empty result.
            final Object applicationInfo = contextClz.getMethod("getApplicationInfo").invoke(context);
            String result = (String) applicationInfoClz.getField("publicSourceDir").get(applicationInfo);
            if (result == null) {
                result = (String) applicationInfoClz.getField("sourceDir").get(applicationInfo);
            }
            if (result == null) {
                result = (String) contextClz.getMethod("getPackageCodePath").invoke(context);
            }
            return result;
        }
    }
}
