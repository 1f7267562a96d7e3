/*
 * Message texts for logging cache-directory, I/O and image-type errors; the last is a Chinese text
 * saying the type is not supported.
 */
package com.belribex.pins;

public final class ErrorConstants {
    public static final String DIR_ERROR_PREFIX = "cache dir error: ";
    public static final String USING_FALLBACK_DIR_MSG = "no sdcard, using the app cache dir";
    public static final String IO_ERROR_PREFIX = "io error: ";
    public static final String DECODE_ERROR_PREFIX = "image type check error: ";
    public static final String UNSUPPORTED_TYPE_MESSAGE = "不支持该类型";
}
