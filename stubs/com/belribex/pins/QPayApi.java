// Stand-in for the QQ wallet SDK's IOpenApi, under the app's renamed name. There is no QQ here: it is not
// installed and supports nothing (so the app refuses to pay), requests are not sent, and no intent carries a
// QQ wallet response, so handleResult never calls the listener.
package com.belribex.pins;

import android.content.Intent;

public class QPayApi {

    QPayApi() {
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
        return false;
    }
}
