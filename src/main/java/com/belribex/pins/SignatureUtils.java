/*
 * Static checks on the running app. It ends the process when the app is built debuggable, compares
 * a package's first signing certificate with an expected MD5 hex string, and limits how long the
 * app may run without network access.
 */
package com.belribex.pins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class SignatureUtils {

    public static void killIfDebuggable(final Context context) {
        final int flags = context.getApplicationInfo().flags;
        final boolean debuggable = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Kills the app's own process at once; code after this call does not run in that process.
        if (debuggable) {
            Process.killProcess(Process.myPid());
        }
    }

    public static boolean checkSignature(Context context, String packageName, String md5) {
        String realMd5 = getSignatureMd5(context, packageName);
        // The expected value must be 32 lowercase hex characters to match what getSignatureMd5
        // produces.
        return realMd5.equals(md5);
    }

    public static boolean checkOfflineTimeout(Context context, boolean availableNetwork) {
        SharedPreferences preferences = context.getSharedPreferences("offline_timeout", Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        if (availableNetwork) {
            preferences.edit().putLong("last_online_time", currentTime).apply();
            return true;
        }
        // A stored zero means no online time was ever recorded, so the first offline check starts
        // the window rather than failing.
        long lastTimestamp = preferences.getLong("last_online_time", 0L);
        if (lastTimestamp == 0L) {
            preferences.edit().putLong("last_online_time", currentTime).apply();
            return true;
        }
        long timeMillis = currentTime - lastTimestamp;
        // Offline use is allowed for up to seven days
        return timeMillis <= 7L * 24 * 60 * 60 * 1000;
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignatureMd5(final Context context, final String packageName) {
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; any other signers are ignored.
            return md5Digest(packageInfo.signatures[0].toByteArray());
        } catch (final PackageManager.NameNotFoundException ignored) {
            return "";
        }
    }

    private static String md5Digest(final byte[] byteStr) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(byteStr);
        } catch (final NoSuchAlgorithmException e) {
            return "";
        }
        return toHex(messageDigest.digest());
    }

    private static String toHex(final byte[] bytes) {
        final StringBuilder hexString = new StringBuilder(bytes.length);
        for (final byte b : bytes) {
            // Masking with 0xFF keeps negative bytes positive, and single digits get a leading
            // zero. So byte 0x0A becomes "0a", and a 16-byte digest gives 32 characters.
            final String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() < 2) {
                hexString.append(0);
            }
            hexString.append(hex);
        }
        return hexString.toString().toLowerCase(Locale.getDefault());
    }

}
