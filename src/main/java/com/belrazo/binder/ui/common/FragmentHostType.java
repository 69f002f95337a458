/*
 * Wraps a host-type int. from makes a new wrapper on every call, so compare values with getValue
 * rather than by reference.
 */
package com.belrazo.binder.ui.common;

/**
 * How the generic host shows a fragment; 8 is a full screen of the fragment's own.
 */
public final class FragmentHostType {
    private final int value;

    private FragmentHostType(int value) {
        this.value = value;
    }

    public static FragmentHostType from(int value) {
        return new FragmentHostType(value);
    }

    public int getValue() {
        return value;
    }
}
