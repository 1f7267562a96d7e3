// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. There is no Alipay here: every payment answers
// "user cancelled" (resultStatus 6001) and nothing is paid. Only a test may call setResultStatusForTest to get
// another answer (9000 paid, 5000 duplicate, others failed), for itself.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String statusForTest;

    public PayTask(Activity activity) {
    }

    /** Test hook: only tests call this; null restores the "user cancelled" answer. */
    public static void setResultStatusForTest(String resultStatus) {
        statusForTest = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (statusForTest != null) {
            result.put("resultStatus", statusForTest);
            result.put("result", "answer set by a test");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "user cancelled");
        }
        return result;
    }
}
