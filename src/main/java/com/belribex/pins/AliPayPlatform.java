/*
 * Starts an AliPay payment away from the main thread and reports how it ended. pay hands the
 * activity and the order string to an AsyncTask, whose doInBackground calls the SDK's
 * PayTask.payV2. onPostExecute then turns the returned resultStatus into an integer code and
 * passes it, with the result text, to sendPayResult.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public final class AliPayPlatform extends BasePayPlatform {
    public AliPayPlatform(Context context) {
        super(context);
    }

    @Override
    public final void pay(final Activity activity, final String payInfo) {
        // The activity must come first and the order string second, because runPay reads the
        // parameters by position and casts them.
        new AliPayTask().execute(activity, payInfo);
    }

    @Override
    public final String getPlatformName() {
        return "AliPay";
    }

    final class AliPayTask extends AsyncTask {
        private AliPayTask() {
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return runPay(params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // AsyncTask calls onPostExecute on the main thread, so sendPayResult always runs
            // there.
            handleResult((Map<String, String>) result);
        }

        // params: Activity, 订单信息
        private Map<String, String> runPay(Object... params) {
            Activity activity = (Activity) params[0];
            String payInfo = (String) params[1];
            // payV2 blocks until the SDK returns its result map, which is why it runs inside
            // doInBackground.
            return new PayTask(activity).payV2(payInfo, true);
        }

        private void handleResult(Map<String, String> rawResult) {
            String resultStatus = rawResult.get("resultStatus");
            String detail = rawResult.get("result");
            // Status "9000" maps to 0, "6001" to 2 and "5000" to 4. Any other status, including a
            // missing one (TextUtils.equals accepts null), is logged and maps to 1.
            if (TextUtils.equals(resultStatus, "9000")) {
                sendPayResult(0, detail);
            } else if (TextUtils.equals(resultStatus, "6001")) {
                sendPayResult(2, detail);
            } else if (TextUtils.equals(resultStatus, "5000")) {
                sendPayResult(4, detail);
            } else {
                Log.e("AliPay", "AliPay failed: " + detail);
                sendPayResult(1, detail);
            }
        }
    }
}
