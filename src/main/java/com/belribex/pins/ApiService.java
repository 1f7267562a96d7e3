package com.belribex.pins;

/**
 * A prepared request (CameraApi.create): withContext tags it with the screen, enqueue runs it.
 */
public class ApiService {

    private final HttpRequest request;

    ApiService(HttpRequest request) {
        this.request = request;
    }

    public ApiService withContext(Object context) {
        request.tag(context);
        return this;
    }

    public void enqueue(BaseHttpCallback callback) {
        request.execute(callback);
    }
}
