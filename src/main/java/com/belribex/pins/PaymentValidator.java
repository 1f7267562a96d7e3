/*
 * Decides whether this install counts as paid by comparing identifiers derived from the device
 * with ids kept through DeviceIds, and confirms the result with a server. Three id versions are
 * used: the device id, the Android id and the serial. makeUuid() combines each with a DeviceIds
 * value and the package name into a name-based UUID, and UuidFormatter shortens it to a uid.
 * syncStoredIds() saves these after a positive server reply, while resetPayment() deletes them,
 * clears payment_done and sets image_quality to 0. verify() fires a throttled online check and
 * then answers locally from the stored ids, while verifyAsync() always goes online and calls back
 * on the main thread when the server reports payment.
 */
package com.belribex.pins;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import com.cameras.pintucam.R;

public final class PaymentValidator {
    public interface VerifyCallback {
        void onVerified();
    }

    /**
     * Shared by every caller. It is set before the request is sent, so a request that later fails
     * still blocks throttled checks for the next minute.
     */
    private static long lastVerifyTime;

    public static boolean verify(final Context context, final String appId, final String md5) {
        final Context appContext = context.getApplicationContext();
        // Returns at once. Its network reply only changes stored ids later and never affects this
        // call's return value.
        verifyThrottled(appContext, appId, md5);

        String uid1 = getStoredUid(context, 1);
        String uid2 = getStoredUid(context, 2);
        String uid3 = getStoredUid(context, 3);
        // With no stored uid for any version the install is treated as unpaid. Nothing is reset in
        // this case.
        if (TextUtils.isEmpty(uid1) && TextUtils.isEmpty(uid2) && TextUtils.isEmpty(uid3)) {
            return false;
        }
        String uuid1 = getUuid(context, 1);
        String uid1Str = UuidFormatter.uuidToString(UUID.fromString(uuid1));
        String uuid2 = getUuid(context, 2);
        String uid2Str = UuidFormatter.uuidToString(UUID.fromString(uuid2));
        String uuid3 = getUuid(context, 3);
        String uid3Str = UuidFormatter.uuidToString(UUID.fromString(uuid3));
        // A match on any one version is enough. A device whose Android id or serial has changed
        // still passes as long as another stored id matches.
        if (uid1.equals(uid1Str) || uid2.equals(uid2Str) || uid3.equals(uid3Str)) {
            return true;
            
        } else {
            // Fallback for version 1 only: it rebuilds the uid from every id that
            // DeviceIds.getAllDeviceIds() returns and accepts any match.
            if (!TextUtils.isEmpty(uid1)) {
                for (String id : DeviceIds.getAllDeviceIds(context)) {
                    String uuid = makeUuid(context, id);
                    String uid = UuidFormatter.uuidToString(UUID.fromString(uuid));
                    if (uid1.equals(uid)) {
                        return true;
                    }
                }
            }
            // Reached only when nothing matched. Stored ids and the paid flag are wiped, so later
            // verify() calls return false at the empty-uid check until the server confirms payment
            // again.
            resetPayment(context);
            return false;
        }
    }

    private static void verifyOnline(final Context context, int timelimit, final VerifyCallback callback, final String appId, final String md5) {
        // timelimit is in milliseconds. With 60000, a second call 30 seconds after the first
        // returns without a request. With 0 the check never skips.
        if (System.currentTimeMillis() - lastVerifyTime < timelimit) {
            return;
        }
        lastVerifyTime = System.currentTimeMillis();
        String uuid = getUuid(context, 1);
        String urlUid = UuidFormatter.uuidToString(UUID.fromString(uuid));
        String timestamp = currentTimestamp();
        // The signature is the MD5 of appId, the version-1 uid, the seconds timestamp and the md5
        // argument, concatenated in that order. The server must build the same string.
        String signature = Md5Util2.md5(appId + urlUid + timestamp + md5);
        Map<String, String> args = new HashMap<>();
        // fillAppParams() and fillDeviceParams() both write "deviceId" with the same
        // DeviceIds.getDid() value, so the second put repeats the first.
        fillAppParams(context, args);
        args.put("appId", appId);
        args.put("ts", timestamp);
        args.put("sign", signature);
        fillDeviceParams(context, args);
        // The base URL comes from R.string.host_vendor. onVerified() is posted to the main looper
        // so that it runs on the main thread whatever thread HttpHelper calls back on.
        HttpHelper.postAsync(context.getString(R.string.host_vendor) + "app/getPayVerification.php", args, new HttpHelper.StringResponseHandler() {
            @Override
            public final void onSuccess(int code, Object body) {
                verifyResponse((String) body);
            }

            @Override
            public final void onFailure(IOException e) {
                // A network failure changes nothing stored. Only a reply that is negative or
                // cannot be parsed resets payment.
                Log.e("payment", "payment verify failed: " + e);
            }

            private void verifyResponse(String body) {
                boolean flag = false;
                try {
                    JSONObject json = new JSONObject(body);
                    // A non-zero code, a missing field or a JSON error all leave flag false, which
                    // resets payment below. So a malformed reply revokes an earlier payment.
                    if (json.getInt("code") == 0) {
                        flag = json.getJSONObject("data").getBoolean("isPay");
                    }
                } catch (Exception e) {
                    Log.e("payment", "payment verify response failed: " + e);
                }
                if (flag) {
                    // Saves the current uids so that later local verify() calls match.
                    syncStoredIds(context);
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onVerified();
                            }
                        });
                    }
                    
                } else {
                    resetPayment(context);
                }
            }
        });
    }

    private static void verifyThrottled(Context context, String appId, String md5) {
        verifyOnline(context, 60 * 1000, null, appId, md5);
    }

    public static void verifyAsync(Context context, VerifyCallback callback, String appId, String md5) {
        // A limit of 0 always sends a request. It still updates lastVerifyTime, which pushes back
        // the next throttled check.
        verifyOnline(context, 0, callback, appId, md5);
    }

    public static void setPid(Context context, String pid) {
        SharedPreferences prefs = context.getSharedPreferences("validator", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pid", pid);
        editor.apply();
    }

    public static String getPid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("validator", Context.MODE_PRIVATE);
        return prefs.getString("pid", "");
    }

    public static void setPuid(Context context, String puid) {
        SharedPreferences prefs = context.getSharedPreferences("validator", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("puid", puid);
        editor.apply();
    }

    public static String getPuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("validator", Context.MODE_PRIVATE);
        return prefs.getString("puid", "");
    }

    public static void setPname(Context context, String pname) {
        SharedPreferences prefs = context.getSharedPreferences("validator", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pname", pname);
        editor.apply();
    }

    public static String getPname(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("validator", Context.MODE_PRIVATE);
        return prefs.getString("pname", "");
    }

    /**
     * Only sets the local flag. verify() never reads payment_done, so this flag is separate from
     * the id comparison.
     */
    public static void markPaymentDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("validator", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("payment_done", true);
        editor.apply();
    }

    private static void resetImageQuality(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("validator", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("image_quality", 0);
        editor.apply();
    }

    public static boolean isPaymentDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("validator", Context.MODE_PRIVATE);
        return prefs.getBoolean("payment_done", false);
    }

    private static String currentTimestamp() {
        String tsString = System.currentTimeMillis() + "";
        // Drops the last three digits of the millisecond time to give whole seconds as text. For
        // example, 1234567890123 becomes "1234567890".
        return tsString.substring(0, tsString.length() - 3);
    }

    public static void fillAppParams(Context context, Map<String, String> args) {
        args.put("appversion", getAppVersion(context));
        args.put("osid", "2");
        args.put("screen", getScreenSize(context));
        args.put("pkgname", context.getPackageName());
        args.put("deviceId", DeviceIds.getDid(context, "com.belribex"));
        args.put("lang", LocaleHelper.getAppLocale(context).toString());
        args.put("appSign", SignatureUtils.getSignatureMd5(context, context.getPackageName()));
    }

    private static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "1.0" when the package lookup fails.
            return "1.0";
        }
    }

    private static String getScreenSize(Context context) {
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        int width = display.widthPixels;
        int height = display.heightPixels;
        // Reported as width x height in pixels, for example "1080x1920".
        return width + "x" + height;
    }

    public static void fillDeviceParams(Context context, Map<String, String> args) {
        // Each version is sent both as the full UUID and in its shortened uid form.
        String uuid = getUuid(context, 1);
        args.put("uid", UuidFormatter.uuidToString(UUID.fromString(uuid)));
        args.put("uuid", uuid);
        String uuid2 = getUuid(context, 2);
        args.put("uid2", UuidFormatter.uuidToString(UUID.fromString(uuid2)));
        args.put("uuid2", uuid2);
        String uuid3 = getUuid(context, 3);
        args.put("uid3", UuidFormatter.uuidToString(UUID.fromString(uuid3)));
        args.put("uuid3", uuid3);
        args.put("imei", DeviceIds.getDeviceId(context));
        args.put("androidId", DeviceIds.getAndroidId(context));
        args.put("buildSerial", DeviceIds.getSerial(context));
        args.put("deviceId", DeviceIds.getDid(context, "com.belribex"));
        args.put("brand", Build.BRAND);
        args.put("model", Build.MODEL);
        args.put("platformVersion", Build.VERSION.RELEASE);
        args.put("installationId", DeviceIds.getAppUserId(context));
        SharedPreferences prefs = context.getSharedPreferences("validator", Context.MODE_PRIVATE);
        args.put("pid", prefs.getString("pid", ""));
        args.put("puid", prefs.getString("puid", ""));
        args.put("pname", prefs.getString("pname", ""));
    }

    /**
     * Unknown versions fall back to the device id, the same as version 1.
     */
    public static String getUuid(Context context, int version) {
        String id = null;
        switch (version) {
            case 1:
                id = DeviceIds.getDeviceId(context);
                break;
            case 2:
                id = DeviceIds.getAndroidId(context);
                break;
            case 3:
                id = DeviceIds.getSerial(context);
                break;
            default:
                id = DeviceIds.getDeviceId(context);
                break;
        }
        // If DeviceIds returns null, string concatenation in makeUuid() turns it into "null", so a
        // UUID is still produced.
        return makeUuid(context, id);
    }

    private static String makeUuid(Context context, String ids) {
        ids = ids + DeviceIds.getDid(context, "com.belribex");
        ids = ids + context.getPackageName() + "vendor.example";
        // nameUUIDFromBytes() builds a version-3 UUID from the MD5 of the bytes, so the same
        // inputs always give the same UUID.
        return UUID.nameUUIDFromBytes(ids.getBytes()).toString();
    }

    public static void syncStoredIds(Context context) {
        syncId(context, 1);
        syncId(context, 2);
        syncId(context, 3);
    }

    private static void syncId(Context context, int version) {
        String uuid = getUuid(context, version);
        String uid = UuidFormatter.uuidToString(UUID.fromString(uuid));
        // Version 1 is stored under the package name itself, and versions 2 and 3 under the
        // package name with the digit appended. For example: com.app, com.app2, com.app3.
        // clearId(), getStoredUuid() and getStoredUid() use the same rule.
        String pkg = version == 1 ? context.getPackageName() : context.getPackageName() + version;
        String storedUuid = getStoredUuid(context, version);
        // Writes only when the stored value differs from the current one.
        if (!uuid.equals(storedUuid)) {
            DeviceIds.saveId(context, pkg, "uuid", uuid);
        }
        String storedUid = getStoredUid(context, version);
        if (!uid.equals(storedUid)) {
            DeviceIds.saveId(context, pkg, "uid", uid);
        }
    }

    static void resetPayment(Context context) {
        resetImageQuality(context);
        clearId(context, 1);
        clearId(context, 2);
        clearId(context, 3);
        // 0 is the value of MODE_PRIVATE, so this opens the same "validator" preferences as the
        // other methods.
        SharedPreferences prefs = context.getSharedPreferences("validator", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("payment_done", false);
        editor.apply();
    }

    private static void clearId(Context context, int version) {
        String pkg = version == 1 ? context.getPackageName() : context.getPackageName() + version;
        DeviceIds.deleteId(context, pkg, "uuid");
        DeviceIds.deleteId(context, pkg, "uid");
    }

    private static String getStoredUuid(Context context, int version) {
        String pkg = version == 1 ? context.getPackageName() : context.getPackageName() + version;
        return DeviceIds.readOrRepairId(context, pkg, "uuid", true, true);
    }

    private static String getStoredUid(Context context, int version) {
        String pkg = version == 1 ? context.getPackageName() : context.getPackageName() + version;
        return DeviceIds.readOrRepairId(context, pkg, "uid", true, false);
    }
}
