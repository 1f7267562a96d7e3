// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (a Weibo share message made of
// parts). Only toBundle is called and nobody adds a part, so the message writes nothing into the bundle.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {

    public Bundle toBundle(Bundle bundle) {
        return bundle;
    }
}
