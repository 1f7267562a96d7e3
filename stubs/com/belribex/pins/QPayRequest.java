// Stand-in for the QQ wallet SDK's pay request (PayApi), under the app's renamed name.
// checkParams: every field the app fills from the order must be set (pubAccHint is optional).
package com.belribex.pins;

import android.text.TextUtils;

public class QPayRequest {
    public String appId;
    public String bargainorId;
    public String nonce;
    public String pubAcc;
    public String tokenId;
    public String scheme;
    public String pubAccHint;
    public String sign;
    public String signType;
    public String nonceStr;
    public long timeStamp;

    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(bargainorId) && !TextUtils.isEmpty(nonce)
                && !TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(sign)
                && !TextUtils.isEmpty(signType) && !TextUtils.isEmpty(nonceStr) && timeStamp > 0;
    }
}
