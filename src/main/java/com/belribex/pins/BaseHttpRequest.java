package com.belribex.pins;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A request of the app's HTTP client (base of HttpRequest / HttpPostRequest): url, params and tag. execute() runs it
 * on a background thread over HttpHelper and calls the callback on the main thread.
 *
 * @param <T> the type the callback parses the reply into
 * @param <R> the request type, returned by the chained setters
 */
public abstract class BaseHttpRequest<T, R extends BaseHttpRequest> {

    /**
     * Every callback except parseResponse is posted through this main-looper handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final String url;
    private final RequestParams params = new RequestParams();
    Object tag;
    /**
     * Set by HttpClient.cancelTag on the caller's thread and read on the main thread in deliver.
     */
    volatile boolean canceled;

    BaseHttpRequest(String url) {
        this.url = url;
    }

    public RequestParams getParams() {
        return params;
    }

    public R params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        // Unchecked cast: a subclass must name itself as R.
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * Sends the request with HttpHelper; the reply is parsed with {@code callback.parseResponse}.
     */
    abstract void send(HttpHelper.ResponseCallback<HttpResult<T>> responseCallback);

    public void execute(final BaseHttpCallback<T> callback) {
        // Runs on the caller's thread, before the request is registered.
        callback.onRequestStart(this);
        // Registered before the thread starts, so cancelTag reaches it while it is in flight.
        HttpClient.getInstance().add(this);
        // Each execute starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(new HttpHelper.ResponseCallback<HttpResult<T>>() {
                    @Override
                    public void onSuccess(int responseCode, HttpResult<T> response) {
                        deliver(callback, response);
                    }

                    @Override
                    public void onFailure(IOException e) {
                        // An IO failure becomes a result with an exception, so it reaches onError.
                        deliver(callback, new HttpResult<T>(null, e));
                    }

                    @Override
                    public HttpResult<T> parse(InputStream inputStream) {
                        try {
                            return new HttpResult<>(callback.parseResponse(new HttpResponse(new HttpResponseBody(inputStream))), null);
                        } catch (Throwable e) {
                            // A parse failure is delivered like an IO failure, through onError.
                            return new HttpResult<>(null, e);
                        }
                    }
                });
            }
        }).start();
    }

    private void deliver(final BaseHttpCallback<T> callback, final HttpResult<T> response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removed on every delivery, even a canceled one. If cancelTag already removed it,
                // this does nothing.
                HttpClient.getInstance().remove(BaseHttpRequest.this);
                // A canceled request gets no callback at all, not even onFinish.
                if (canceled) {
                    return;
                }
                if (response.exception == null) {
                    callback.onResponse(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
