package com.belribex.pins;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The params of a request; a key may hold several values.
 */
public class RequestParams {

    private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<>();

    /**
     * @param isReplace true (the default) replaces the values already held under a key, false adds to them
     */
    public void put(Map<String, String> params, boolean... isReplace) {
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        for (Map.Entry<String, String> entry : params.entrySet()) {
            List<String> list = values.get(entry.getKey());
            if (list == null) {
                list = new ArrayList<>();
                values.put(entry.getKey(), list);
            }
            if (replace) {
                list.clear();
            }
            list.add(entry.getValue());
        }
    }

    /**
     * The params URL-encoded as {@code k1=v1&k2=v2}.
     */
    String toQuery() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, List<String>> entry : values.entrySet()) {
                for (String value : entry.getValue()) {
                    if (query.length() > 0) {
                        query.append('&');
                    }
                    query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
