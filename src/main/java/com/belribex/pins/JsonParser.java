package com.belribex.pins;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * JSON to objects, with Gson.
 */
public class JsonParser {

    private final Gson gson = new Gson();

    public <T> T fromJson(JsonReader reader, Type type) {
        return gson.fromJson(reader, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
