package com.belribex.pins;

/**
 * POST request: the params are sent as a form body.
 */
public class HttpPostRequest<T> extends BaseHttpRequest<T, HttpPostRequest<T>> {

    HttpPostRequest(String url) {
        super(url);
    }

    @Override
    void send(HttpHelper.ResponseCallback<HttpResult<T>> responseCallback) {
        // The body is built from the params set before execute.
        HttpHelper.post(url, getParams().toQuery(), responseCallback);
    }
}
