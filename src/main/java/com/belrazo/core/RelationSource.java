/*
 * Loads the signed-in user's relations once through the "relations" call, then subscribes to the
 * "relations" topic to apply creates, updates and deletes to a map keyed by relation id. The
 * subscription starts only after the first response, so events that come before it are not
 * applied. Each batch reaches listeners as deleted, then updated, then created lists. release()
 * marks the source as released, cancels the subscription and drops listeners and relations, and a
 * response that arrives afterwards is ignored.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.SdkClient;
import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's relations: loaded from the server's "relations", then kept up to date from
 * the "relations" events that name this user. Listeners hear relations created, updated and deleted.
 */
final class RelationSource {
    private static final String TAG = "RelationSource";

    private final SdkClient client;
    /**
     * Captured at construction; events that name another user id are skipped.
     */
    private final String userId;
    /**
     * LinkedHashMap keeps first-arrival order, and an update stores the new object under the same
     * key without moving it.
     */
    private final Map<String, UserRelation> relations = new LinkedHashMap<>();
    private final ArraySet<TransactionListener<UserRelation>> listeners = new ArraySet<>();
    private SdkClient.Subscription subscription;
    private boolean released;

    RelationSource(SdkClient client) {
        this.client = client;
        this.userId = client.getUserId();
        client.call("relations", new JSONObject(), new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
                // Without this check, a response after release would refill the map and start a
                // subscription that nothing would cancel.
                if (released) {
                    return;
                }
                final List<UserRelation> created = new ArrayList<>();
                final JSONArray array = data.optJSONArray("relations");
                for (int i = 0; array != null && i < array.length(); i++) {
                    final UserRelation relation = new UserRelation(array.optJSONObject(i));
                    relations.put(relation.getId(), relation);
                    created.add(relation);
                }
                // The initial load is reported as all created; listeners added later do not hear
                // it and must read getRelations.
                notifyChanges(created, new ArrayList<UserRelation>(), new ArrayList<UserRelation>());
                subscription = RelationSource.this.client.subscribe("relations", new SdkClient.NotificationListener() {
                    @Override
                    public void onNotifications(List<JSONObject> notifications) {
                        applyChanges(notifications);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                // On failure nothing is loaded and no subscription starts, so this source stays
                // empty.
                Log.w(TAG, "relations not loaded: {} {}", code, message);
            }
        });
    }

    Collection<UserRelation> getRelations() {
        // Returns a copy, so callers may iterate while events change the map.
        return new ArrayList<>(relations.values());
    }

    void addListener(TransactionListener<UserRelation> listener) {
        listeners.add(listener);
    }

    void removeListener(TransactionListener<UserRelation> listener) {
        listeners.remove(listener);
    }

    void release() {
        released = true;
        if (subscription != null) {
            subscription.cancel();
        }
        listeners.clear();
        relations.clear();
    }

    /** Each event: {user_id, relation: {the related user}, deleted}. */
    private void applyChanges(List<JSONObject> notifications) {
        final List<UserRelation> created = new ArrayList<>();
        final List<UserRelation> updated = new ArrayList<>();
        final List<UserRelation> deleted = new ArrayList<>();
        for (JSONObject notification : notifications) {
            final JSONObject data = notification.optJSONObject("relation");
            if (data == null || !notification.optString("user_id").equals(userId)) {
                continue;
            }
            final UserRelation relation = new UserRelation(data);
            if (notification.optBoolean("deleted")) {
                // Deleting an id that is not held reports nothing; e.g. a repeated delete event is
                // dropped.
                if (relations.remove(relation.getId()) != null) {
                    deleted.add(relation);
                }
            } else if (relations.put(relation.getId(), relation) != null) {
                updated.add(relation);
            } else {
                created.add(relation);
            }
        }
        notifyChanges(created, updated, deleted);
    }

    private void notifyChanges(List<UserRelation> created, List<UserRelation> updated, List<UserRelation> deleted) {
        // Iterates a copy so a listener may add or remove listeners during its callback.
        for (TransactionListener<UserRelation> listener : new ArrayList<>(listeners)) {
            if (!deleted.isEmpty()) {
                listener.onDeleted(deleted);
            }
            if (!updated.isEmpty()) {
                listener.onUpdated(updated);
            }
            if (!created.isEmpty()) {
                listener.onCreated(created);
            }
        }
    }
}
