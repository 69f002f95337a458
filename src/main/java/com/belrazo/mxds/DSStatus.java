/*
 * Maps native status integers to the sharing session states known here.
 */
package com.belrazo.mxds;

public enum DSStatus {
    None(0),
    PresenterOrAttendeeStopped(1);

    private int mValue;

    DSStatus(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unlisted values fall back to None.
     */
    public static DSStatus valueOf(int value) {
        for (DSStatus e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return None;
    }
}
