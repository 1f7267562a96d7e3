/*
 * Computes the MD5 digest of a string or byte array as 32 lowercase hex characters, returning null
 * if hashing fails.
 */
package com.belribex.pins;

import java.security.MessageDigest;

/**
 * MD5 
 */
public final class Md5Util2 {

	private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * @param str
	 *            源字符串
	 */
	public static String md5(String str) {
		try {
			// Uses the platform default charset, so the same text may hash differently on systems
			// with other defaults.
			return md5(str.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @param source
	 *            源字节数组
	 */
	public static String md5(byte[] source) {
		// MD5的计算结果是一个128位的长整数，
		String result = null;

		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte[] tmp = md.digest();
			char[] str = new char[16 * 2];
			// 表示转换结果中对应的字符位置
			int k = 0;
			for (int i = 0; i < 16; i++) {

				byte byte0 = tmp[i];

				// byte0 is sign-extended to int, but the mask keeps only the high nibble: 0xA3
				// becomes 'a' then '3'.
				str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];

				str[k++] = HEX_DIGITS[byte0 & 0xf];
			}
			// 将换后的结果转换为字符串
			result = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
