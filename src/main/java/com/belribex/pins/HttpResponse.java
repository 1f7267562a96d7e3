package com.belribex.pins;

/**
 * A reply as handed to {@link BaseHttpCallback#parseResponse}.
 */
public class HttpResponse {

    public final HttpResponseBody body;

    HttpResponse(HttpResponseBody body) {
        this.body = body;
    }
}
