// Stand-in for the QQ connect SDK's sign-in entry (Tencent.login), under the app's renamed name.
// It signs no one in: there is no QQ here, so authorize reports onError (QQ not installed) to the listener on
// the main thread, as the share stand-in does, and returns -1 (sign-in not started).
package com.belribex.pins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AuthExecutor {

    final SdkConfig config;

    public AuthExecutor(SdkConfig config) {
        this.config = config;
    }

    public int authorize(Activity activity, String scope, final AuthListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new AuthError(-1, "QQ is not installed"));
                }
            });
        }
        return -1;
    }
}
