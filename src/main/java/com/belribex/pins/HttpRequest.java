package com.belribex.pins;

/**
 * GET request: the params go into the query string.
 */
public class HttpRequest<T> extends BaseHttpRequest<T, HttpRequest<T>> {

    HttpRequest(String url) {
        super(url);
    }

    @Override
    void send(HttpHelper.ResponseCallback<HttpResult<T>> responseCallback) {
        String query = getParams().toQuery();
        String getUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpHelper.get(getUrl, null, responseCallback);
    }
}
