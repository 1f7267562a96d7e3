package com.belribex.pins;

public final class EmptyHelper {

    public EmptyHelper() {
    }
}
