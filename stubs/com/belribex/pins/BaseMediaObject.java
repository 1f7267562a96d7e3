// Stand-in for the umeng social SDK's base of shareable media (BaseMediaObject), in the app's package:
// the base of the app's copies UMImage and WebMedia. thumb is the thumbnail set by setThumb.
package com.belribex.pins;

import android.text.TextUtils;

import com.umeng.socialize.media.UMediaObject;

import java.util.Map;

public abstract class BaseMediaObject implements UMediaObject {

    public String url;

    public String title;

    public UMImage thumb;

    public BaseMediaObject() {
    }

    public BaseMediaObject(String url) {
        this.url = url;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setParent(UMImage parent) {
    }

    public UMImage getParent() {
        return null;
    }

    public abstract byte[] toBytes();

    public abstract Map<String, Object> getParams();
}
