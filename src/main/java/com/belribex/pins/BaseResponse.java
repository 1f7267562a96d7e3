package com.belribex.pins;

/**
 * Base of the replies handed to a QPayResponseListener (QQ wallet); QPayPlatform casts it to QPayResponse.
 */
public abstract class BaseResponse {
}
