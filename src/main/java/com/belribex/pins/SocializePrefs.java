/*
 * Reads and writes uid, ek, mac and a last-request time in one private SharedPreferences file;
 * getters fall back to null or 0 and setters return false when the Context is null, and setters
 * use commit so their result reports whether the write succeeded.
 */
package com.belribex.pins;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class SocializePrefs {

    /**
     * Every accessor goes through here, so a null Context gives a default result instead of an
     * exception.
     */
    private static SharedPreferences prefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
    }

    public static String getUid(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            return prefs.getString("uid", null);
        }

        return null;
    }

    /**
     * Returns 0 both when nothing was stored and when context is null, so callers cannot tell
     * these apart.
     */
    public static long getRequestTime(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            return prefs.getLong("request_time", 0L);
        }
        return 0L;
    }

    public static String getEk(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            return prefs.getString("ek", null);
        }
        return null;
    }
    public static String getMac(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            return prefs.getString("mac", null);
        }
        return null;
    }

    public static boolean setUid(Context context, String uid){
        SharedPreferences prefs = prefs(context);
        if (prefs == null) {
            return false;
        }
        // Null or empty input is stored as "", so after this call getUid returns "" rather than
        // null.
        if(TextUtils.isEmpty(uid)) {
            uid = "";
        }
        return prefs.edit().putString("uid", uid).commit();
    }

    public static boolean setEk(Context context, String ek){
        SharedPreferences prefs = prefs(context);
        if (prefs == null) {
            return false;
        }
        if(TextUtils.isEmpty(ek)) {
            ek = "";
        }
        return prefs.edit().putString("ek", ek).commit();
    }


    /**
     * Stores System.currentTimeMillis() and writes it synchronously before returning.
     */
    public static boolean updateRequestTime(Context context){
        SharedPreferences prefs = prefs(context);
        if (prefs == null)
            return false;
        return prefs.edit().putLong("request_time", System.currentTimeMillis()).commit();
    }
    /**
     * Same as setUid: null or empty becomes "".
     */
    public static boolean setMac(Context context, String mac){
        SharedPreferences prefs = prefs(context);
        if (prefs == null)
            return false;
        if(TextUtils.isEmpty(mac)) {
            mac = "";
        }
        return prefs.edit().putString("mac", mac).commit();
    }
}
