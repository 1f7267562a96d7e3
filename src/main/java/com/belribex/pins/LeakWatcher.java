package com.belribex.pins;

/**
 * Stands where LeakCanary's RefWatcher was called; release builds watch nothing.
 */
public final class LeakWatcher {
    public static void watch(Object watchedReference) {
    }
}
