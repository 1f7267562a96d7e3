/*
 * Byte-level crypto helpers: symmetric decryption through javax.crypto, PBKDF2 key derivation, hex
 * encoding and decoding, a repeating-key XOR and an MD5 of a file's bytes. The checked decrypt
 * builds the transformation string from its three parts. The four-argument overload fixes CBC with
 * PKCS5 padding and, like deriveKey, turns any failure into null.
 */
package com.belribex.pins;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoHelper {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String md5(File file) {
        return Md5Util2.md5(CacheFile.readFileBytes(file));
    }

    public static byte[] decrypt(String algorithm, String mode, String padding, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        // A null iv allows modes that take no IV, such as ECB.
        if (iv != null) {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        }
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(String algorithm, byte[] key, byte[] iv, byte[] data) {
        try {
            return decrypt(algorithm, "CBC", "PKCS5Padding", key, iv, data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] deriveKey(String password, byte[] salt, int keyBits) {
        try {
            // Uses 1000 PBKDF2 iterations; keyBits is the derived length in bits, so 128 gives a
            // 16-byte key.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, keyBits);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    public static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // For a byte, >>> first widens to int with sign extension, so the & 0xf mask keeps the
            // index in 0..15. For example, byte 0xAB (-85) gives 'a' and then 'b'.
            chars[i * 2] = HEX_DIGITS[(bytes[i] >>> 4) & 0xf];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    public static byte[] fromHexString(String hex) {
        // An odd trailing character is dropped by the integer division. Each pair is parsed in
        // base 16, so "ff" becomes (byte) 255, which is -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static void xorInPlace(byte[] key, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            // The key repeats: with a 3-byte key, data[4] is XORed with key[1]. Applying the same
            // key twice restores the data. An empty key with non-empty data makes the modulo throw
            // ArithmeticException.
            data[i] ^= key[i % key.length];
        }
    }
}
