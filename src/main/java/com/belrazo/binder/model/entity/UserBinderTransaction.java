/*
 * Adds creation and due times, a read flag and a card text to BinderTransaction. All of them are
 * read from the same transaction entry in the client's binder data. getCardContent joins the
 * title, three metadata values and the due time into one JSON string.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.SdkClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A transaction in its user form: as it stands in the signed-in user's binder list, where the
 * transaction board cache holds it.
 */
public class UserBinderTransaction extends BinderTransaction {
    public UserBinderTransaction(SdkClient client, String binderId, long transactionId) {
        super(client, binderId, transactionId);
    }

    private JSONObject userFields() {
        // A transaction no longer in its binder reads with zero times and as unread.
        final JSONObject data = data();
        return data == null ? new JSONObject() : data;
    }

    /** When it was created (ms). */
    public long getTimestamp() {
        return userFields().optLong("created_time");
    }

    /** When it is due (ms); 0 without a due date. */
    public long getDueTime() {
        return userFields().optLong("due_time");
    }

    public boolean isRead() {
        return userFields().optBoolean("read");
    }

    /** Its card for CardsFactory: JSON text {title, type, amount, currency, due_time}. */
    public String getCardContent() {
        final Map<String, String> metadata = getMetadata();
        try {
            // A missing metadata value is null, and org.json's put removes a key given null, so
            // the card then lacks type, amount or currency.
            return new JSONObject().put("title", getTitle()).put("type", metadata.get("type"))
                    .put("amount", metadata.get("amount")).put("currency", metadata.get("currency"))
                    .put("due_time", getDueTime()).toString();
        } catch(JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
