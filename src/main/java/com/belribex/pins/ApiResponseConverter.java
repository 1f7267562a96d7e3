/*
 * Turns an HTTP response body into a typed object with Gson for callbacks built on
 * BaseHttpCallback. parseResponse returns null when there is no body. When a Type was passed to
 * the constructor, it reads the body as the first type argument of the concrete subclass's generic
 * superclass. A non-null dataClass takes precedence over that result.
 */
package com.belribex.pins;

import com.belribex.pins.api.entity.ApiResult;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiResponseConverter<T> extends BaseHttpCallback<T> {

    private Class<T> dataClass;
    private Type dataType;

    public ApiResponseConverter(Type type) {
        this.dataType = type;
    }

    @Override
    public final T parseResponse(HttpResponse response) throws Throwable {
        HttpResponseBody body = response.body;
        if (body == null) {
            return null;
        } else {
            T parsed = this.dataType != null ? this.parseGenericType(body) : null;
            return dataClass != null ? (new Gson()).fromJson(new JsonReader(body.charStream()), this.dataClass) : parsed;
        }
    }

    private T parseGenericType(HttpResponseBody body) {
        ParameterizedType superType = (ParameterizedType) this.getClass().getGenericSuperclass();
        Type typeArgument = superType.getActualTypeArguments()[0];
        // The type argument must itself be parameterized, as in ApiResult<Foo>; a plain class
        // argument such as ApiResult makes this throw IllegalStateException.
        if (!(typeArgument instanceof ParameterizedType)) {
            throw new IllegalStateException("没有填写泛型参数");
        } else {
            Type rawType = ((ParameterizedType) typeArgument).getRawType();
            if (body == null) {
                return null;
            } else {
                Gson gson = new Gson();
                JsonReader reader = new JsonReader(body.charStream());
                if (rawType != ApiResult.class) {
                    return gson.fromJson(reader, typeArgument);
                }
                return gson.fromJson(reader, typeArgument);
            }
        }
    }
}
