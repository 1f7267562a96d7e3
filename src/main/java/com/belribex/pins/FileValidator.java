/*
 * Accepts data for which ImageTypeDetector.detectFormat returns anything other than the empty
 * string, including null.
 */
package com.belribex.pins;

public final class FileValidator {
    public static boolean isValid(byte[] data) {
        return !"".equals(ImageTypeDetector.detectFormat(data));
    }
}
