// Stand-in for the umeng social SDK's com.umeng.socialize.PlatformConfig (per-platform app keys).
package com.umeng.socialize;

import com.belribex.pins.ShareMedia;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    static final Map<ShareMedia, String[]> configs = new HashMap<ShareMedia, String[]>();

    public static void setWeixin(String appId, String appSecret) {
        configs.put(ShareMedia.WEIXIN, new String[]{appId, appSecret});
        configs.put(ShareMedia.WEIXIN_CIRCLE, new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        configs.put(ShareMedia.QQ, new String[]{appId, appKey});
        configs.put(ShareMedia.QZONE, new String[]{appId, appKey});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        configs.put(ShareMedia.SINA, new String[]{appKey, appSecret, redirectUrl});
    }
}
