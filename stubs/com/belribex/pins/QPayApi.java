// Stand-in for the QQ wallet SDK's IOpenApi, under the app's renamed name. There is no QQ here: it is not
// installed and supports nothing (so the app refuses to pay), requests are not sent, and no QQ wallet response
// comes back: handleResult calls the listener only with a response that a test set for itself
// (setResponseForTest; code 0 paid, -1 cancelled, others failed; byWeChat: paid through WeChat).
package com.belribex.pins;

import android.content.Intent;

public class QPayApi {

    private static QPayResponse responseForTest;

    QPayApi() {
    }

    /** Test hook: only tests call this; null restores "no response". */
    public static void setResponseForTest(Integer code, boolean byWeChat) {
        if (code == null) {
            responseForTest = null;
            return;
        }
        responseForTest = new QPayResponse();
        responseForTest.code = code;
        responseForTest.message = "answer set by a test";
        responseForTest.byWeChat = byWeChat;
    }

    public boolean isInstalled() {
        return false;
    }

    public boolean isSupported(String feature) {
        return false;
    }

    public boolean pay(QPayRequest request) {
        return false;
    }

    public boolean handleResult(Intent intent, QPayResponseListener listener) {
        if (responseForTest == null) {
            return false;
        }
        listener.onResponse(responseForTest);
        return true;
    }
}
