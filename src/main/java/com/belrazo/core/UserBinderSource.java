/*
 * Keeps an insertion-ordered map from binder id to UserBinder. One "user_binders" call in the
 * constructor fills it, and a subscription to the same topic keeps it current. Both the initial
 * list and each event batch go through applyChanges, which sorts items into created, updated and
 * deleted groups and tells every registered listener. The raw binder JSON lives in the client
 * rather than here, so the map holds only wrappers keyed by id. release cancels the subscription
 * and drops listeners and binders.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.manager.UserBinderManager.UserBinderListener;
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
 * The signed-in user's binders with their members: loaded from the server's "user_binders", then
 * kept up to date from the "user_binders" events. A binder's data is held by the client
 * ({@link SdkClient#getObject}), so each {@link UserBinder} reads its latest.
 */
final class UserBinderSource {
    private static final String TAG = "UserBinderSource";

    private final SdkClient client;
    /**
     * Insertion order means getUserBinders returns binders in the order they were first seen.
     */
    private final Map<String, UserBinder> binders = new LinkedHashMap<>();
    private final ArraySet<UserBinderListener> listeners = new ArraySet<>();
    /**
     * Assigned only after the initial load succeeds, so it stays null after a failed load or an
     * early release, which is why release checks it.
     */
    private SdkClient.Subscription subscription;
    private boolean released;

    UserBinderSource(SdkClient client) {
        this.client = client;
        client.call("user_binders", new JSONObject(), new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
                // A release while the call was in flight must win; without this check a released
                // source would refill its map and open a subscription after release had run.
                if (released) {
                    return;
                }
                final JSONArray array = data.optJSONArray("binders");
                final List<JSONObject> loaded = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    final JSONObject binder = array.optJSONObject(i);
                    // Stored in the client before applyChanges so that the UserBinder made for
                    // this id finds its data there.
                    UserBinderSource.this.client.putObject(binder.optString("id"), binder);
                    loaded.add(binder);
                }
                applyChanges(loaded);
                // Subscribes only after the initial list is applied, so events land on top of it.
                subscription = UserBinderSource.this.client.subscribe("user_binders", new SdkClient.NotificationListener() {
                    @Override
                    public void onNotifications(List<JSONObject> notifications) {
                        applyChanges(notifications);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                Log.w(TAG, "user binders not loaded: {} {}", code, message);
            }
        });
    }

    Collection<UserBinder> getUserBinders() {
        return new ArrayList<>(binders.values());
    }

    void addListener(UserBinderListener listener) {
        listeners.add(listener);
    }

    void removeListener(UserBinderListener listener) {
        listeners.remove(listener);
    }

    void release() {
        released = true;
        if (subscription != null) {
            subscription.cancel();
        }
        listeners.clear();
        binders.clear();
    }

    /** Each item: a binder's data {id, relation, members}, or {id, deleted} for a deleted one. */
    private void applyChanges(List<JSONObject> items) {
        final List<UserBinder> created = new ArrayList<>();
        final List<UserBinder> updated = new ArrayList<>();
        final List<UserBinder> deleted = new ArrayList<>();
        for (JSONObject item : items) {
            // An update carries no data here, since the binder reads its latest from the client,
            // and a deletion of an unknown id is dropped; e.g. [{id:a},{id:b,deleted:true}] with b
            // known gives created [a] and deleted [b].
            final String id = item.optString("id");
            if (item.optBoolean("deleted")) {
                final UserBinder binder = binders.remove(id);
                if (binder != null) {
                    deleted.add(binder);
                }
            } else if (binders.containsKey(id)) {
                updated.add(binders.get(id));
            } else {
                final UserBinder binder = new UserBinder(client, id);
                binders.put(id, binder);
                created.add(binder);
            }
        }
        // Iterates over a copy so a listener may add or remove listeners inside its callback; each
        // listener hears deletions, then updates, then creations, and empty groups are skipped.
        for (UserBinderListener listener : new ArrayList<>(listeners)) {
            if (!deleted.isEmpty()) {
                listener.onBindersDeleted(deleted);
            }
            if (!updated.isEmpty()) {
                listener.onBindersUpdated(updated);
            }
            if (!created.isEmpty()) {
                listener.onBindersCreated(created);
            }
        }
    }
}
