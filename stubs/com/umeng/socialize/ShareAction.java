// Stand-in for the umeng social SDK's com.umeng.socialize.ShareAction (builds and sends one share).
// The share is delivered nowhere: this device has no QQ / WeChat / Weibo app, so share() reports to the
// callback, on the main thread, onStart and then always onError (platform app not installed), never
// onResult or onCancel. Like the SDK, it logs (tag "umengsocial") the platform and the image file it was handed.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belribex.pins.ShareMedia;
import com.belribex.pins.UMImage;
import com.umeng.socialize.media.UMediaObject;

public class ShareAction {

    private final Activity activity;
    private ShareMedia platform;
    private UMediaObject media;
    private String text;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(ShareMedia platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final ShareMedia target = platform;
        final UMShareListener listener = callback;
        Log.i("umengsocial", "share to " + target + ": "
                + (media instanceof UMImage ? ((UMImage) media).getFile() : media) + " " + text);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                listener.onError(target, new Throwable(target + " app is not installed"));
            }
        });
    }
}
