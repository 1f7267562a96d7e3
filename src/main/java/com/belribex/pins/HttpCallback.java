package com.belribex.pins;

/**
 * Callback that takes the reply as text.
 */
public abstract class HttpCallback extends BaseHttpCallback<String> {

    @Override
    public String parseResponse(HttpResponse response) throws Throwable {
        return response.body.string();
    }
}
