/*
 * Mutable holder, one per registered binder, of the chat options and the transaction-button
 * listener that the SDK's UI reads back.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ActionListener;

/**
 * The host app's controller of a binder's chat, registered with
 * {@link com.belrazo.sdk.common.impl.ActionListenerManager} under "ChatController": its options
 * and the listener that carries out transaction buttons of transactions without a callback URL.
 */
public class ChatControllerImpl {
    /**
     * Starts as an empty Bundle, so getChatConfig returns non-null until a caller sets null.
     */
    private Bundle chatConfig = new Bundle();
    /**
     * Null until set; readers get null when the host app registered no listener.
     */
    private ActionListener<TransactionData> onTransactionButtonClickedListener;

    public Bundle getChatConfig() {
        return chatConfig;
    }

    public void setChatConfig(Bundle chatConfig) {
        this.chatConfig = chatConfig;
    }

    public ActionListener<TransactionData> getOnTransactionButtonClickedListener() {
        return onTransactionButtonClickedListener;
    }

    public void setOnTransactionButtonClickedListener(ActionListener<TransactionData> listener) {
        onTransactionButtonClickedListener = listener;
    }
}
