package com.belribex.pins;

/**
 * Callback of a request. parseResponse runs on the request's thread; the others on the main thread.
 */
public abstract class BaseHttpCallback<T> {

    public abstract T parseResponse(HttpResponse response) throws Throwable;

    public void onRequestStart(ApiThrowable<T, ? extends ApiThrowable> request) {
    }

    public abstract void onResponse(ApiError<T> response);

    public void onError(ApiError<T> response) {
    }

    public void onFinish() {
    }
}
