// Stand-in for the QQ wallet SDK's response listener (IOpenApiListener), under the app's renamed name.
package com.belribex.pins;

public interface QPayResponseListener {

    void onResponse(BaseResponse response);
}
