// Stand-in for the QQ wallet SDK's OpenApiFactory, under the app's renamed name.
package com.belribex.pins;

import android.content.Context;

public final class QPayApiFactory {

    public static QPayApi create(Context context, String appId) {
        return new QPayApi();
    }
}
