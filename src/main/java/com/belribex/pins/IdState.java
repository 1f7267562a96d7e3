package com.belribex.pins;

/**
 * The last id an {@link IdSource} saw: the id, when it was taken and how many times it changed.
 */
public class IdState {
    String id;
    long timestamp;
    int attempts;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }
}
