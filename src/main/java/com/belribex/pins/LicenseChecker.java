/*
 * Asks a licence server whether this app is licensed and ends the process when the reply says it
 * is not. check sends the app id, package name, a timestamp in seconds and an MD5 signature as an
 * asynchronous GET, and isLicensed reads the JSON reply. A network failure leaves the app running,
 * while a reply that cannot be parsed counts as unlicensed.
 */
package com.belribex.pins;

import android.app.Activity;

import com.cameras.pintucam.R;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 授权检查：向授权服务器询问本应用是否获得授权，被拒绝时结束进程（同BaseActivity签名校验失败）
 */
public final class LicenseChecker {

    public static void check(Activity activity, String appId, String secret) {
        // The timestamp is in seconds, not milliseconds. The same string goes into the ts
        // parameter and into the signed text, so the two always match.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("pkgname", activity.getPackageName());
        params.put("ts", ts);
        // The signature is the MD5 of appId, ts and secret concatenated in that order; the secret
        // itself is never sent.
        params.put("sign", Md5Util2.md5(appId + ts + secret));
        HttpHelper.getAsync(activity.getString(R.string.host_licence) + "check.php", params,
                new HttpHelper.StringResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Object result) {
                        if (!isLicensed((String) result)) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                    }
                });
    }

    /**
     * 应答：{"code":0,"msg":"","data":{"appId":"...","licensed":true}}
     */
    private static boolean isLicensed(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Licensing needs both code 0 and data.licensed true. A missing key, a wrong type or a
            // non-JSON body throws, which gives false.
            return json.getInt("code") == 0 && json.getJSONObject("data").getBoolean("licensed");
        } catch (Exception e) {
            return false;
        }
    }
}
