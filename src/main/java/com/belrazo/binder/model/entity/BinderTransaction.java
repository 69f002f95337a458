/*
 * Looks up one transaction by id in the client's stored object for its binder on every getter
 * call. Nothing is cached, so each read reflects what the client last stored. Steps are found the
 * same way, by id inside that transaction, and actions are built from a step's JSON. updateStep
 * asks the server to reload the binder's transactions and stores the returned board only when its
 * version is not older; later getter calls then read that board. Equality goes by binder id and
 * transaction id, not by content.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.SdkClient;
import com.belrazo.sdk.common.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A transaction held in a binder: steps with their status and actions, a state (300: deleted),
 * a status (30: done, 40 and 50: cancelled), the callback URL that takes the steps' actions and
 * its timeout. It reads the client's latest data of its binder, so it always shows the
 * transaction as last heard from the server; a transaction its binder no longer holds reads as
 * deleted.
 */
public class BinderTransaction {
    public static final int STATE_DELETED = 300;

    protected final SdkClient client;
    protected final String binderId;
    /**
     * Only the two ids are held; every other field is looked up again on each call.
     */
    protected final long transactionId;

    public BinderTransaction(SdkClient client, String binderId, long transactionId) {
        this.client = client;
        this.binderId = binderId;
        this.transactionId = transactionId;
    }

    /**
     * Scans the binder's transactions array linearly. Returns null when the client holds no object
     * for the binder, the object has no transactions array, or no entry has this id. It is
     * package-private so UserBinderTransaction can read the same entry.
     */
    JSONObject data() {
        final JSONObject board = client.getObject(binderId);
        final JSONArray transactions = board == null ? null : board.optJSONArray("transactions");
        for(int i = 0; transactions != null && i < transactions.length(); i++) {
            // optLong gives 0 for a missing id, so an entry without one matches only transaction
            // id 0.
            if(transactions.optJSONObject(i).optLong("id") == transactionId) {
                return transactions.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Falls back to an empty object once the transaction is gone, so getters return the org.json
     * defaults instead of failing.
     */
    private JSONObject fields() {
        final JSONObject data = data();
        return data == null ? new JSONObject() : data;
    }

    public String getBinderId() {
        return binderId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public UserBinder getBinder() {
        // A new view on each call. It reads the same live client data, so it is not a snapshot.
        return new UserBinder(client, binderId);
    }

    public String getTitle() {
        return fields().optString("title");
    }

    public int getState() {
        final JSONObject data = data();
        // Calls data() directly rather than fields(), because a missing transaction must read as
        // STATE_DELETED, while fields() would give 0.
        return data == null ? STATE_DELETED : data.optInt("state");
    }

    public int getStatus() {
        return fields().optInt("status");
    }

    /** Done or cancelled. */
    public boolean isCompleted() {
        // Any status below 30 counts as active, including a missing status, which reads as 0.
        return getStatus() >= 30;
    }

    public boolean isActive() {
        return !isCompleted();
    }

    /** Its steps take actions while it is neither deleted nor completed. */
    public boolean isActionEnabled() {
        // A transaction that has left its binder has status 0 and so is not completed; only the
        // state check disables its actions.
        return getState() != STATE_DELETED && !isCompleted();
    }

    public String getCallbackUrl() {
        return fields().optString("callback_url");
    }

    /** Milliseconds an action may take. */
    public long getTimeout() {
        return fields().optLong("timeout");
    }

    public String getIconUrl() {
        return fields().optString("icon_url");
    }

    public long getUpdatedTime() {
        return fields().optLong("updated_time");
    }

    public List<String> getTags() {
        final JSONArray tags = fields().optJSONArray("tags");
        final List<String> result = new ArrayList<>();
        // Each tag goes through optString, so non-string entries arrive as their text form.
        for(int i = 0; tags != null && i < tags.length(); i++) {
            result.add(tags.optString(i));
        }
        return result;
    }

    public Map<String, String> getMetadata() {
        final JSONObject metadata = fields().optJSONObject("metadata");
        // Without a metadata object the immutable empty map is returned, so callers must not
        // modify the result in that case.
        if(metadata == null) {
            return Collections.emptyMap();
        }
        final Map<String, String> result = new HashMap<>();
        for(Iterator<String> keys = metadata.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            // Values go through optString, so numbers or nested objects arrive as their string
            // form.
            result.put(key, metadata.optString(key));
        }
        return result;
    }

    public List<TransactionStep> getSteps() {
        final JSONArray steps = fields().optJSONArray("steps");
        final List<TransactionStep> result = new ArrayList<>();
        for(int i = 0; steps != null && i < steps.length(); i++) {
            // A step holds only its transaction and its id; its fields are looked up again on each
            // call.
            result.add(new TransactionStep(this, steps.optJSONObject(i).optLong("id")));
        }
        return result;
    }

    /**
     * Reloads the binder's transactions from the server, for the step's latest status; the
     * client keeps the newer of what it holds and what comes back. The callback may be null.
     */
    public void updateStep(TransactionStep step, final ApiCallback<Void> callback) {
        final JSONObject body = new JSONObject();
        try {
            body.put("binder_id", binderId).put("step_id", step.getId());
        } catch(JSONException e) {
            throw new IllegalStateException(e);
        }
        client.call("binder_transactions", body, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject reply) {
                // Only the board in the reply is taken; a reply without one changes nothing
                // locally.
                final JSONObject board = reply.optJSONObject("board");
                final JSONObject held = client.getObject(binderId);
                // Stores the board when the client holds none, or when the reply's version is at
                // least the held one. With a held version of 5, a reply of 5 or 7 replaces it and
                // a reply of 4 is ignored. A missing version reads as 0.
                if(board != null && (held == null || held.optInt("version") <= board.optInt("version"))) {
                    client.putObject(binderId, board);
                }
                // Completion is reported even when the reply had no board or was older than the
                // held one.
                if(callback != null) callback.onCompleted(null);
            }

            @Override
            public void onError(int code, String message) {
                // A server error leaves the client's data untouched.
                if(callback != null) callback.onError(code, message);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // instanceof accepts subclasses, so a UserBinderTransaction equals a BinderTransaction
        // that has the same ids.
        if(!(o instanceof BinderTransaction)) return false;
        final BinderTransaction that = (BinderTransaction) o;
        return transactionId == that.transactionId && binderId.equals(that.binderId);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal objects get equal hash
        // codes.
        return binderId.hashCode() * 31 + Long.hashCode(transactionId);
    }

    @Override
    public String toString() {
        return "Transaction{binder=" + binderId + ", id=" + transactionId + '}';
    }

    /**
     * A step of the transaction: status 0 waits for an action, 10 is being processed, 20 and
     * above is done. Steps of one sequence run side by side.
     */
    public static class TransactionStep {
        private final BinderTransaction transaction;
        private final long id;

        TransactionStep(BinderTransaction transaction, long id) {
            this.transaction = transaction;
            this.id = id;
        }

        private JSONObject fields() {
            // Goes through the transaction's fields, so a step of a deleted transaction, or a step
            // no longer listed, reads from an empty object.
            final JSONArray steps = transaction.fields().optJSONArray("steps");
            for(int i = 0; steps != null && i < steps.length(); i++) {
                if(steps.optJSONObject(i).optLong("id") == id) {
                    return steps.optJSONObject(i);
                }
            }
            return new JSONObject();
        }

        public long getId() {
            return id;
        }

        public String getTitle() {
            return fields().optString("title");
        }

        public int getSequence() {
            return fields().optInt("sequence");
        }

        public int getStatus() {
            return fields().optInt("status");
        }

        public boolean isCompleted() {
            // Any status from 20 up counts as completed; 0 and 10 do not.
            return getStatus() >= 20;
        }

        public List<TransactionAction> getActions() {
            final JSONArray actions = fields().optJSONArray("actions");
            final List<TransactionAction> result = new ArrayList<>();
            for(int i = 0; actions != null && i < actions.length(); i++) {
                result.add(new TransactionAction(actions.optJSONObject(i)));
            }
            return result;
        }

        @Override
        public boolean equals(Object o) {
            // Two steps are equal only when their ids match and their transactions match by binder
            // id and transaction id.
            return o instanceof TransactionStep && id == ((TransactionStep) o).id
                    && transaction.equals(((TransactionStep) o).transaction);
        }

        @Override
        public int hashCode() {
            return transaction.hashCode() * 31 + Long.hashCode(id);
        }
    }

    /** A button of a step: its id, label and payload, sent to the callback URL when pressed. */
    public static class TransactionAction {
        public final String id;
        public final String title;
        public final String payload;
        public final boolean primary;

        /**
         * Copies the values at construction, unlike steps, so an action does not change when the
         * client's data does.
         */
        TransactionAction(JSONObject data) {
            id = data.optString("id");
            title = data.optString("title");
            payload = data.optString("payload");
            primary = data.optBoolean("primary");
        }

        @Override
        public boolean equals(Object o) {
            // Only the id is compared, so two actions with the same id but different titles or
            // payloads are equal.
            return o instanceof TransactionAction && id.equals(((TransactionAction) o).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }
}
