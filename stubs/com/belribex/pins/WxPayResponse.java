// Stand-in for the WeChat open SDK's pay response (BaseResp / PayResp), under the app's renamed name.
// Type 5 is a pay response; errCode 0 paid, -2 cancelled.
package com.belribex.pins;

public class WxPayResponse {

    public int errCode;

    public int getType() {
        return 5;
    }
}
