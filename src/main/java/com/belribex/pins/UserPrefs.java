/*
 * Static helpers over the default SharedPreferences and PaymentValidator that hold a user type, an
 * image quality setting and binding state. getUserType demotes a stored "1" to "0" whenever
 * PaymentValidator.verify fails. requestBindInfo fetches the binding state from the camera
 * service, parses it with parseBindingResult and stores the user type that results.
 * buildSignParams builds that request's parameters plus an MD5 sign. buildSignParams and
 * clearUserData return early while PinsApplication.instance is null.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belribex.anycam.binding.BindingActivity;
import com.belribex.anycam.entity.BindingResult;
import com.cameras.pintucam.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class UserPrefs {
    /**
     * Cached from whichever context arrives first; the default preferences file is the same one
     * for every context of the app.
     */
    private static SharedPreferences prefs;

    public static boolean debug;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    public static void setUserType(Context context, String userType) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_type", userType);
        // apply writes to disk in the background, but the new value is visible to the next read at
        // once.
        editor.apply();
    }

    public static String getUserType(Context context) {
        // Defaults to "0" when nothing has been stored.
        String userType = getPrefs(context).getString("user_type", "0");
        // verify runs on every call because it is tested first. For example, a stored "1" with
        // verify false writes and returns "0", while a stored "1" with verify true is returned
        // unchanged.
        if (!isLoggedIn(context) && userType.equals("1"))
            setUserType(context, userType = "0");
        return userType;
    }

    private static boolean isLoggedIn(Context context) {
        return PaymentValidator.verify(context, PinsStrings.titleText,
                PinsStrings.descriptionText);
    }

    public static void setImageQuality(Context context, int quality) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("image_quality", quality);
        editor.apply();
    }

    public static int getImageQuality(Context context) {
        return getPrefs(context).getInt("image_quality", 0);
    }

    /**
     * Payment done returns false without looking at the puid. Otherwise, an empty puid launches
     * BindingActivity and returns false, and only a stored puid returns true.
     */
    public static boolean checkBinding(Activity activity) {
        if (PaymentValidator.isPaymentDone(activity)) {
            return false;
        } else if (PaymentValidator.getPuid(activity).equals("")) {
            BindingActivity.launch(activity);
            return false;
        } else {
            return true;
        }
    }

    public static Map<String, String> buildSignParams() {
        if (PinsApplication.instance == null)
            return null;
        PinsApplication app = PinsApplication.instance;
        String pid = PaymentValidator.getPid(app);
        String puid = PaymentValidator.getPuid(app);
        String timestamp = currentTimestamp();
        String appId = PinsStrings.titleText;
        Map<String, String> params = new HashMap<>();
        // App and device fields go in first, so the keys put below overwrite any with the same
        // name. If neither fills uid, the sign below hashes the text "null" in its place.
        PaymentValidator.fillAppParams(app, params);
        PaymentValidator.fillDeviceParams(app, params);
        params.put("appId", appId);
        params.put("pid", pid);
        params.put("puid", puid);
        params.put("ts", timestamp);
        // Concatenates appId, uid, pid, puid, ts and descriptionText in that order with no
        // separator, and hashes the result.
        String sign = Md5Util2.md5(
                appId + params.get("uid") + pid + puid + timestamp +
                        PinsStrings.descriptionText);
        params.put("sign", sign);
        if (debug) {
            new StringBuilder("pid:").append(pid).append(",puid:").append(puid).append(",ts:")
                    .append(timestamp).append(",appId:")
                    .append(appId).append(",sign:").append(sign);
        }
        return params;
    }

    private static String currentTimestamp() {
        String timestamp = System.currentTimeMillis() + "";
        // Cuts the last three digits of the millisecond clock to give whole seconds, e.g.
        // "123456789012" becomes "123456789".
        return timestamp.substring(0, timestamp.length() - 3);
    }

    public static void requestBindInfo() {
        // No request is sent while no puid is stored.
        if (PaymentValidator.getPuid(PinsApplication.instance).equals(""))
            return;
        MainThreadHttp.getOnMainThread(
                PinsApplication.instance.getString(R.string.host_camera_service) + "app/getBindInfo.php",
                buildSignParams(), new HttpHelper.StringResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Object bindInfo) {
                        onBindInfo((String) bindInfo);
                    }

                    @Override
                    public void onFailure(IOException error) {

                    }

                    private void onBindInfo(String bindInfo) {
                        if (PinsApplication.instance == null)
                            return;
                        // Starts at "0", so a failed parse, missing data or any isBind other than
                        // "1" stores "0"; "2" also launches BindingActivity.
                        String userType = "0";
                        BindingResult bindingResult = (BindingResult) parseBindingResult(bindInfo);
                        if (bindingResult != null && bindingResult.getData() != null) {
                            String isBind = bindingResult.getData().getIsBind();
                            if (isBind.equals("1")) {
                                userType = "1";
                            } else if (isBind.equals("2")) {
                                if (PinsApplication.instance != null)
                                    BindingActivity.launchFromContext(
                                            PinsApplication.instance.getApplicationContext());
                            } else if (isBind.equals("3")) {

                            }
                        }
                        setUserType(PinsApplication.instance, userType);
                    }
                });
    }

    /**
     * Returns null on any parse failure, including a missing code, msg or data key, because those
     * getters throw and the exception is swallowed. The four data fields use optString and become
     * empty strings when absent.
     */
    public static Object parseBindingResult(String result) {
        BindingResult bindingResult = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            JSONObject dataObject = jsonObject.getJSONObject("data");

            String isBind = dataObject.optString("isBind");
            String binded = dataObject.optString("binded");
            String retcode = dataObject.optString("retcode");
            String dataMsg = dataObject.optString("msg");

            bindingResult = new BindingResult(
                    isBind, binded, retcode, dataMsg);
            bindingResult.setCode(code + "");
            bindingResult.setMsg(msg);
            if (debug) {
                new StringBuilder().append(result).append(",").append(code).append(",")
                        .append(msg).append(",").append(bindingResult.getData().getIsBind());
            }
        } catch (Exception e) {
        }
        return bindingResult;
    }

    public static void clearUserData() {
        if (PinsApplication.instance == null)
            return;
        PinsApplication app = PinsApplication.instance;
        // Resets the user type and blanks pid, puid and pname, so checkBinding launches
        // BindingActivity again unless payment is marked done.
        setUserType(PinsApplication.instance, "0");
        PaymentValidator.setPid(app, "");
        PaymentValidator.setPuid(app, "");
        PaymentValidator.setPname(app, "");
    }

    public static void startBinding(Activity activity) {
        PaymentValidator.verifyAsync(activity, null, PinsStrings.titleText,
                PinsStrings.descriptionText);
        // Launched straight after verifyAsync returns.
        BindingActivity.launchAfterVerify(activity);
    }

    public static void showBindingDialog(Activity activity) {
        // Mode 6 records payment as done and closes itself once its animation ends.
        new ResultDialog(activity, 6).show();
    }
}
