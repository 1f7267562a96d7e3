// Stand-in for the umeng social SDK's com.umeng.socialize.net.utils.AesHelper; only md5 is called
// (cache file names), returning the lower-case hex MD5 of the string's bytes.
package com.umeng.socialize.net.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AesHelper {

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
