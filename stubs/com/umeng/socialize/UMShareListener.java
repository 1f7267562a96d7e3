// Stand-in for the umeng social SDK's com.umeng.socialize.UMShareListener (share result callback).
package com.umeng.socialize;

import com.belribex.pins.ShareMedia;

public interface UMShareListener {

    void onStart(ShareMedia platform);

    void onResult(ShareMedia platform);

    void onError(ShareMedia platform, Throwable t);

    void onCancel(ShareMedia platform);
}
