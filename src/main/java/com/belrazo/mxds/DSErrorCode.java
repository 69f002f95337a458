/*
 * Maps native integer result codes to named values, with a lookup by number that falls back to a
 * failure value.
 */
package com.belrazo.mxds;

public enum DSErrorCode {
    PENDING_CALL(-2),   // native answers later through the onDSConference* callbacks
    NO_ERROR(0),
    INVALID_STATE(2);

    private int mValue;

    DSErrorCode(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Any code not listed returns INVALID_STATE, so an unknown native code never reads as success.
     */
    public static DSErrorCode valueOf(int value) {
        for (DSErrorCode e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return INVALID_STATE;
    }
}
