package com.belribex.pins;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Entry point of the app's HTTP client: makes requests and keeps the running ones so that a screen can cancel its own
 * (tag / cancelTag).
 */
public final class HttpClient {

    private static final HttpClient instance = new HttpClient();

    /**
     * Guarded by its own lock. Requests are added on the caller's thread and removed on the main
     * thread.
     */
    private final List<BaseHttpRequest> running = new ArrayList<>();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public static <T> HttpRequest<T> get(String url) {
        return new HttpRequest<>(url);
    }

    public static <T> HttpPostRequest<T> post(String url) {
        return new HttpPostRequest<>(url);
    }

    /**
     * Cancels every running request made with {@code tag(tag)}: their callbacks are no longer called.
     */
    public void cancelTag(Object tag) {
        synchronized (running) {
            Iterator<BaseHttpRequest> it = running.iterator();
            while (it.hasNext()) {
                BaseHttpRequest request = it.next();
                // A null tag cancels nothing, and requests without a tag are never canceled. Tags
                // are compared with equals.
                if (tag != null && tag.equals(request.tag)) {
                    // A reply that is already posted still checks this flag on the main thread and
                    // is dropped.
                    request.canceled = true;
                    it.remove();
                }
            }
        }
    }

    void add(BaseHttpRequest request) {
        synchronized (running) {
            running.add(request);
        }
    }

    void remove(BaseHttpRequest request) {
        synchronized (running) {
            running.remove(request);
        }
    }
}
