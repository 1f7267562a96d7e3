package com.belribex.pins;

/**
 * POST request: the params are sent as a form body.
 */
public class HttpPostRequest<T> extends ApiThrowable<T, HttpPostRequest<T>> {

    HttpPostRequest(String url) {
        super(url);
    }

    @Override
    void send(HttpHelper.ResponseCallback<ApiError<T>> responseCallback) {
        HttpHelper.post(url, getParams().toQuery(), responseCallback);
    }
}
