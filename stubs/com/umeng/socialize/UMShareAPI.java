// Stand-in for the umeng social SDK's com.umeng.socialize.UMShareAPI.
// No platform app is reached from here: nobody is ever signed in (getPlatformInfo answers onError: the
// platform app is not installed), so deleteOauth has nothing to remove, and no platform screen is ever
// started, so onActivityResult has no result to handle.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belribex.pins.ShareMedia;

import java.util.HashMap;

public class UMShareAPI {

    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    static String appKey;

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void deleteOauth(Activity activity, ShareMedia platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
        }
    }

    public void getPlatformInfo(Activity activity, final ShareMedia platform, final UMAuthListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            new Throwable(platform + " is not installed"));
                }
            });
        }
    }
}
