package com.belribex.pins;

/**
 * Has no fields; only the event's type carries meaning.
 */
public final class PosterDownloadedEvent {

    public PosterDownloadedEvent() {
    }
}
