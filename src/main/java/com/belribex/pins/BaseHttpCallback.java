package com.belribex.pins;

/**
 * Callback of a request. parseResponse runs on the request's thread; the others on the main thread.
 */
public abstract class BaseHttpCallback<T> {

    /**
     * If this throws, onError runs instead of onResponse.
     */
    public abstract T parseResponse(HttpResponse response) throws Throwable;

    public void onRequestStart(BaseHttpRequest<T, ? extends BaseHttpRequest> request) {
    }

    public abstract void onResponse(HttpResult<T> response);

    public void onError(HttpResult<T> response) {
    }

    public void onFinish() {
    }
}
