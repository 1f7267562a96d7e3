// Stand-in for umeng social's WeChat callback screen (WXCallbackActivity), under the app's renamed name.
// WeChat never answers here, so the screen has nothing to hand on and closes.
package com.belribex.pins;

import android.app.Activity;
import android.os.Bundle;

public class WxBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
