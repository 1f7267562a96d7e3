package com.belribex.pins;

import com.google.gson.stream.JsonReader;

import java.io.Reader;

/**
 * Reads JSON from a character stream (for {@link JsonParser}).
 */
public class JsonStreamReader extends JsonReader {

    public JsonStreamReader(Reader in) {
        super(in);
    }
}
