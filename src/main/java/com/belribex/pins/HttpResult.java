package com.belribex.pins;

/**
 * What a request delivers to its callback: the parsed reply ({@code data}), or the exception that stopped it.
 */
public class HttpResult<T> {

    public final T data;
    final Throwable exception;

    HttpResult(T data, Throwable exception) {
        this.data = data;
        this.exception = exception;
    }

    public String message() {
        return exception == null ? null : exception.getMessage();
    }
}
