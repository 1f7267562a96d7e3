/*
 * Converts between bytes and standard Base64 text: encode packs each 3 input bytes into 4 alphabet
 * characters with '=' padding, and decode maps characters back through a 256-entry table and
 * streams 6-bit groups into bytes.
 */
package com.belribex.pins;

/**
 * Base64转码
 */
public final class Base64 {

	/**
	 * Index 64, the '=', is used only as padding by encode.
	 */
	private static char[] alphabet =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
					.toCharArray();

	private static byte[] decodeTable = new byte[256];

	static {
		for (int i = 0; i < 256; i++) {
			// Every byte not in the alphabet, '=' included, stays -1 so decode skips it.
			decodeTable[i] = (byte) (-1);
		}

		for (int i = 'A'; i <= 'Z'; i++) {
			decodeTable[i] = (byte) (i - 'A');
		}

		for (int i = 'a'; i <= 'z'; i++) {
			decodeTable[i] = (byte) (i + 26 - 'a');
		}

		for (int i = '0'; i <= '9'; i++) {
			decodeTable[i] = (byte) (i + 52 - '0');
		}

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
	}

	/**
	 * @return 转码后的byte
	 */
	public static byte[] decode(byte[] bytes) {

		int remainder = 0;
		int purge = 0;
		int count = 0;

		byte nextChar;
		byte nextMap;

		// Size estimate: 3 bytes per 4 characters minus one per trailing '='; "QQ==" gives 3 - 2 =
		// 1.
		byte[] buffer = new byte[(bytes.length + 3) / 4 * 3
				- (((bytes.length > 0) && (bytes[bytes.length - 1] == '=')) ? 1
				: 0)
				- (((bytes.length > 1) && (bytes[bytes.length - 2] == '=')) ? 1
				: 0)];

		for (int i = 0; i < bytes.length; i++) {
			nextChar = bytes[i];

			nextMap = decodeTable[nextChar & 0xff];

			if (nextMap >= 0) {

				// remainder is never masked; the byte cast keeps only the 8 bits above purge, so
				// overflow of its upper bits is harmless.
				remainder = (remainder << 6) | nextMap;
				purge += 6;

				while (purge >= 8) {
					purge -= 8;
					buffer[count] = (byte) (remainder >> purge);
					count++;
				}

			}
		}

		// Input must be padded to a multiple of 4: for "QQ" the estimate is 3 but one byte comes
		// out, so it throws.
		if (count != buffer.length) {
			throw new RuntimeException("miscalculated data length!");
		}

		return buffer;
	}

	/**
	 * @return 转码后的byte
	 */
	public static byte[] encode(byte[] bytes) {

		int count = 0;
		int index = 0;
		byte[] buffer = new byte[((bytes.length + 2) / 3) << 2];

		// 如果以3个字节为一个编码的话，以长度为4的编码进行编码
		while (index < bytes.length) {
			int value = (bytes[index] & 0xFF) << 8;

			boolean hasSecond = false;
			if ((index + 1) < bytes.length) {
				value |= bytes[index + 1] & 0xFF;
				hasSecond = true;
			}

			value = value << 8;

			boolean hasThird = false;
			if ((index + 2) < bytes.length) {
				value |= bytes[index + 2] & 0xFF;
				hasThird = true;
			}

			// Example: the single byte 0x4D gives value 0x4D0000, so positions 3 and 2 are '=',
			// then indexes 16 and 19 give "TQ==".
			buffer[count + 3] = (byte) alphabet[hasThird ? (value & 0x3F) : 64];
			value = value >> 6;
			buffer[count + 2] = (byte) alphabet[hasSecond ? (value & 0x3F) : 64];
			value = value >> 6;
			buffer[count + 1] = (byte) alphabet[value & 0x3F];
			buffer[count] = (byte) alphabet[(value >> 6) & 0x3F];

			index += 3;
			count += 4;
		}

		return buffer;
	}
}
