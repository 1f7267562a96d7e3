/*
 * Static helpers that give the current epoch time as whole seconds in text, hash a string's bytes
 * with Md5Util2, and read this package's version name and version code.
 */
package com.belribex.pins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtils {
    public static String currentTimeSeconds() {
        String millis = "" + System.currentTimeMillis();
        // Cutting the last three digits of the millisecond count truncates to whole seconds; for
        // example "12345678" becomes "12345".
        return millis.substring(0, millis.length() - 3);
    }

    public static String encodeString(String input) {
        // Null gives an empty string instead of a hash. Otherwise the bytes come from the platform
        // default charset.
        if (input == null) {
            return "";
        }
        return Md5Util2.md5(input.getBytes());
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getBuildNumber(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version code is returned as decimal text. A missing package gives "", the same
            // as getVersionName.
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
