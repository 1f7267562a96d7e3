// Stand-in for the umeng social SDK's com.umeng.socialize.UMAuthListener (sign-in / sign-out callback),
// the listener type of UMShareAPI.deleteOauth and UMShareAPI.getPlatformInfo.
package com.umeng.socialize;

import com.belribex.pins.ShareMedia;

import java.util.Map;

public interface UMAuthListener {

    void onComplete(ShareMedia platform, int action, Map<String, String> data);

    void onError(ShareMedia platform, int action, Throwable t);

    void onCancel(ShareMedia platform, int action);
}
