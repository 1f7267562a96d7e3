/*
 * Wraps a reply's input stream and offers it either as a UTF-8 character reader or, through
 * HttpHelper.readString, as one string. Both draw on the same single stream, so whichever is used
 * second sees only what the first left.
 */
package com.belribex.pins;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * The body of a reply (UTF-8).
 */
public class HttpResponseBody {

    private final InputStream stream;

    HttpResponseBody(InputStream stream) {
        this.stream = stream;
    }

    public Reader charStream() {
        return new InputStreamReader(stream, Charset.forName("UTF-8"));
    }

    public String string() throws Exception {
        return HttpHelper.readString(stream);
    }
}
