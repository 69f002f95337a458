/*
 * Immutable record of one transaction button action: every value is fixed at construction and is
 * only read back through the getters.
 */
package com.belrazo.sdk.chat.model;

/**
 * A transaction step action for the host app to carry out: where it belongs, the button pressed
 * with its payload, and the transaction's callback URL and timeout.
 */
public class TransactionData {
    private final String binderId;
    private final long transactionId;
    private final String stepId;
    private final String buttonId;
    private final String payload;
    private final String callbackUrl;
    /**
     * Kept in whatever units the caller passed; nothing here converts it.
     */
    private final long timeout;

    /**
     * Arguments are stored as given with no checks, so null strings pass through unchanged to the
     * getters.
     */
    public TransactionData(String binderId, long transactionId, String stepId, String buttonId,
                           String payload, String callbackUrl, long timeout) {
        this.binderId = binderId;
        this.transactionId = transactionId;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
        this.callbackUrl = callbackUrl;
        this.timeout = timeout;
    }

    public String getBinderId() {
        return binderId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getStepId() {
        return stepId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public String getPayload() {
        return payload;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public long getTimeout() {
        return timeout;
    }
}
