// Stand-in for the WeChat open SDK's pay request (PayReq), under the app's renamed name.
package com.belribex.pins;

public class WxPayRequest {
    public String appId;
    public String nonceStr;
    public String packageValue;
    public String partnerId;
    public String prepayId;
    public String timeStamp;
    public String sign;
}
