/*
 * Stores app flags and strings in the default SharedPreferences: ad switches, first-use markers,
 * share and help URLs, the last splash id, and location and weather text. A lazily created
 * singleton loads the preferences, but every accessor is static and reads the static prefs field
 * directly. getInstance must therefore run once before any getter or setter, or prefs is still
 * null. Setters write with apply(), so the new value is visible in memory at once and reaches disk
 * asynchronously.
 */
package com.belribex.pins;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AppSettings instance;
    /**
     * Static and shared by all accessors; it stays null until the first getInstance call runs the
     * constructor.
     */
    private static SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call's Context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(context);
                }
            }
        }
        return instance;
    }

    /**
     * True until markFirstLongPicShown has stored false, including on a fresh install where the
     * key is absent.
     */
    public static boolean isFirstLongPic() {
        return prefs.getBoolean("first_long_pic", true);
    }

    public static void markFirstLongPicShown() {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("first_long_pic", false);
        ed.apply();
    }

    public static void setShareUrl(String urls) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("share_url", urls);
        ed.apply();
    }

    /**
     * Returns an empty string, not null, when no share URL was saved; getHelpUrl does the same.
     */
    public static String getShareUrl() {
        return prefs.getString("share_url", "");
    }

    public static String getHelpUrl() {
        return prefs.getString("help_url", "");
    }

    public static void setHelpUrl(String url) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("help_url", url);
        ed.apply();
    }

    public static void setAdSplash(boolean adSplash) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("ad_splash", adSplash);
        ed.apply();
    }

    /**
     * Each ad flag defaults to false, so an ad switch stays off until its setter has stored true.
     */
    public static boolean isAdSplash() {
        return prefs.getBoolean("ad_splash", false);
    }

    public static void setAdLaunch(boolean adLaunch) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("ad_launch", adLaunch);
        ed.apply();
    }

    public static boolean isAdLaunch() {
        return prefs.getBoolean("ad_launch", false);
    }

    public static void setAdQuitApp(boolean adQuitApp) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("ad_quit_app", adQuitApp);
        ed.apply();
    }

    public static boolean isAdQuitApp() {
        return prefs.getBoolean("ad_quit_app", false);
    }

    public static void setAdQuitPicEdit(boolean adQuitPicEdit) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("ad_quit_pic_edit", adQuitPicEdit);
        ed.apply();
    }

    public static boolean isAdQuitPicEdit() {
        return prefs.getBoolean("ad_quit_pic_edit", false);
    }

    public static void setAdGift(boolean adGift) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("ad_gift", adGift);
        ed.apply();
    }

    public static void setAdInterstitial(boolean adInterstitial) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("ad_interstitial", adInterstitial);
        ed.apply();
    }

    public static boolean isAdInterstitial() {
        return prefs.getBoolean("ad_interstitial", false);
    }

    public static void setLastSplashId(String lastSplashId) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("last_splash_id", lastSplashId);
        ed.apply();
    }

    /**
     * Returns the string "0" when no id has been stored yet, so callers get a non-null value.
     */
    public static String getLastSplashId() {
        return prefs.getString("last_splash_id", "0");
    }

    public static void setLocation(String location) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("location", location);
        ed.apply();
    }

    /**
     * The location, latitude, longitude and temperature getters return null when unset, unlike the
     * URL getters, so callers must check for null.
     */
    public static String getLocation() {
        return prefs.getString("location", null);
    }

    public static void setLatitude(String latitude) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("latitude", latitude);
        ed.apply();
    }

    public static String getLatitude() {
        return prefs.getString("latitude", null);
    }

    public static void setLongitude(String longitude) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("longitude", longitude);
        ed.apply();
    }

    public static String getLongitude() {
        return prefs.getString("longitude", null);
    }

    public static void setTemperature(String temperature) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("temperature", temperature);
        ed.apply();
    }

    public static String getTemperature() {
        return prefs.getString("temperature", null);
    }
}
