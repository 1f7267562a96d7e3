// Stand-in for the umeng social SDK's com.umeng.socialize.UMAuthListener (sign-in / sign-out callback),
// the listener type of UMShareAPI.deleteOauth.
package com.umeng.socialize;

import com.belribex.pins.ShareMedia;

import java.util.Map;

public interface UMAuthListener {

    void onComplete(ShareMedia platform, int action, Map<String, String> data);
}
