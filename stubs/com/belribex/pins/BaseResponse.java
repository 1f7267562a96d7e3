// Stand-in for the QQ wallet SDK's response base class, under the app's renamed name.
// code 0 is success, -1 cancelled.
package com.belribex.pins;

public class BaseResponse {

    public int code;

    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
