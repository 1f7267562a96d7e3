// Stand-in for the QQ wallet SDK's pay response (PayResponse), under the app's renamed name.
package com.belribex.pins;

public class QPayResponse extends BaseResponse {

    public boolean byWeChat;

    public boolean isByWeChat() {
        return byWeChat;
    }
}
