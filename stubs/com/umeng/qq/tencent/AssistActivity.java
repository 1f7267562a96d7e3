// Stand-in for the QQ sign-in SDK bundled with umeng social: com.umeng.qq.tencent.AssistActivity.
// It signs no one in: started, it answers "cancelled" and closes.
package com.umeng.qq.tencent;

import android.app.Activity;
import android.os.Bundle;

public class AssistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
