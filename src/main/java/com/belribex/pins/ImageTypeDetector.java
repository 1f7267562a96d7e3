/*
 * Identifies an image format from the first two bytes of a buffer and returns the matching name
 * from formatNames. Returns an empty string when no pair matches or when reading fails.
 */
package com.belribex.pins;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageTypeDetector {
	/**
	 * detectFormat returns entries by fixed index, so reordering this array changes its results.
	 */
	public final static String[] formatNames = new String[] { "jpeg", "gif", "png", "bmp", "pcx", "iff", "ras", "pbm", "pgm", "ppm", "psd", "swf" };

	/**
	 * 检测图片类型
	 */
	public static String detectFormat(byte[] imgBuf) {
		int b0 = 0, b1 = 0;
		InputStream imgFileInputstream = null;
		try {
			imgFileInputstream = new ByteArrayInputStream(imgBuf);
			// ByteArrayInputStream.read gives an unsigned value from 0 to 255, or -1 once a short
			// buffer runs out.
			b0 = imgFileInputstream.read();
			b1 = imgFileInputstream.read();

			if (b0 == 0x47 && b1 == 0x49) {
				return formatNames[1];
			}

			else if (b0 == 0x89 && b1 == 0x50) {
				return formatNames[2];
			}

			else if (b0 == 0xFF && b1 == 0xD8) {
				return formatNames[0];
			}

			else if (b0 == 0x42 && b1 == 0x4D) {
				return formatNames[3];
			}

			else if (b0 == 0x0A && b1 < 0x06) {
				return formatNames[4];
			}

			else if (b0 == 0x46 && b1 == 0x4F) {
				return formatNames[5];
			}

			else if (b0 == 0x59 && b1 == 0xA6) {
				return formatNames[6];
			}

			else if (b0 == 0x50 && b1 >= 0x31 && b1 <= 0x36) {
				// For example, b1 of 0x35 gives b2 = 5, then (5 - 1) % 3 = 1, and idx[1] = 8
				// returns "pgm". Both 0x31 and 0x34 map to "pbm".
				int b2 = b1 - 0x30;
				if (b2 > 0 && b2 <= 6) {
					b2 = (b2 - 1) % 3;
					int[] idx = { 7, 8, 9 };
					return formatNames[idx[b2]];
				}
			}

			else if (b0 == 0x38 && b1 == 0x42) {
				return formatNames[10];
			}

			else if (b0 == 0x46 && b1 == 0x57) {
				return formatNames[11];
			}
		} catch (Exception e) {
			ErrorLogger.logError(ErrorConstants.DECODE_ERROR_PREFIX + e.getMessage());
		} finally {
			if (imgFileInputstream != null) {
				try {
					imgFileInputstream.close();
				} catch (IOException e) {
					ErrorLogger.logError(ErrorConstants.DECODE_ERROR_PREFIX + e.getMessage());
				}
			}
		}
		return "";
	}
}
