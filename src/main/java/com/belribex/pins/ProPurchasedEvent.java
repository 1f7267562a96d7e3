package com.belribex.pins;

/**
 * Has no fields; subscribers react to the event type alone.
 */
public final class ProPurchasedEvent {

    public ProPurchasedEvent() {
    }
}
