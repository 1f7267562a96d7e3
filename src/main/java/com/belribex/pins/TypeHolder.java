package com.belribex.pins;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Holds a generic type for {@link JsonParser}: {@code new TypeHolder<List<X>>() {}.type}.
 */
public abstract class TypeHolder<T> {

    public final Type type;

    protected TypeHolder() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
