/*
 * Entry point for QQ authorization. create returns a manager only when both the AuthActivity and
 * AssistActivity components resolve in the host package; otherwise it returns null, so callers
 * must check. Each instance wraps an SdkConfig for the app id and an AuthExecutor over it.
 * authorize clears AuthFlags.enabled and returns the executor's result.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;

public final class QqAuthManager {

    private AuthExecutor authorizer;
    SdkConfig config;

    private QqAuthManager(String appId) {
        config = new SdkConfig(appId);
        authorizer = new AuthExecutor(config);
    }

    public static QqAuthManager create(String appId, Context context) {
        try {
            PackageManager pm = context.getPackageManager();

            ComponentName authActivity = new ComponentName(
                context.getPackageName(), "com.umeng.qq.tencent.AuthActivity");
            // getActivityInfo throws NameNotFoundException for an absent component; either failed
            // lookup makes create return null.
            pm.getActivityInfo(authActivity, 0);

            ComponentName assistActivity = new ComponentName(
                context.getPackageName(), "com.umeng.qq.tencent.AssistActivity");
            pm.getActivityInfo(assistActivity, 0);

            return new QqAuthManager(appId);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    final int authorize(Activity activity, String scope, AuthListener listener) {
        String currentPackage = activity.getApplicationContext().getPackageName();
        Iterator<ApplicationInfo> it = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA).iterator();
        // 在已安装应用中查找本应用（结果未使用）
        while (it.hasNext() && !currentPackage.equals(it.next().packageName)) {
        }
        // The flag is reset on each call, before delegating.
        AuthFlags.enabled = false;
        return authorizer.authorize(activity, scope, listener);
    }
}
