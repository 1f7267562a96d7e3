/*
 * Generic reply wrapper with a string code, a message and a data payload of type T. The fields
 * have getters but no setters.
 */
package com.belribex.pins.api.entity;

/**
 * Envelope of every CameraApi reply: {"code":"0","msg":"...","data":{...}}.
 */
public class ApiResult<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
