package com.belribex.pins;

public final class EmptyStub {

    public EmptyStub() {
    }
}
