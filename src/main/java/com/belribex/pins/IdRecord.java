package com.belribex.pins;

/**
 * One change of an id kept by {@link IdSource}: which id (key), the new and the old value, and when.
 */
public class IdRecord {
    String key;
    String newId;
    String oldId;
    long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
