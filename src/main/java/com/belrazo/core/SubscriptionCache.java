/*
 * Base class for caches driven by one SdkClient subscription, started in the constructor. Each
 * batch is filtered to this user's notifications and wrapped as PasswordPolicy objects; the first
 * batch goes to createItems and later ones to applyChanges. Listeners then hear the deleted,
 * updated and created lists. clear() cancels the subscription, empties items and listeners and
 * calls onClear, and no new subscription is made afterwards.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;

import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.PasswordPolicy;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Items built from a user's notifications on a subscribed topic. The first batch (the
 * notifications so far) builds the items; later batches change them. Listeners hear each change.
 * Notifications that name another user ("user_id") are not this cache's.
 */
public abstract class SubscriptionCache<T> {
    protected final SdkClient client;
    /**
     * Insertion-ordered and deduplicated by equals; subclasses change it in applyChanges.
     */
    protected final Set<T> items = new LinkedHashSet<>();

    private final String userId;
    private final ArraySet<TransactionListener<T>> listeners = new ArraySet<>();
    private final SdkClient.Subscription subscription;
    /**
     * False until the first batch arrives, even an empty one, and only that batch goes through
     * createItems.
     */
    private boolean loaded;

    protected SubscriptionCache(SdkClient client, String userId, String topic) {
        this.client = client;
        this.userId = userId;
        subscription = client.subscribe(topic, new SdkClient.NotificationListener() {
            @Override
            public void onNotifications(List<JSONObject> notifications) {
                onNotificationsReceived(notifications);
            }
        });
    }

    /** Builds the items of the first batch. */
    protected abstract Collection<T> createItems(Collection<PasswordPolicy> notifications);

    /** Applies a later batch to {@link #items}, collecting what was created, updated and deleted. */
    protected abstract void applyChanges(Collection<PasswordPolicy> notifications, Collection<T> created,
                                         Collection<T> updated, Collection<T> deleted);

    /** Called when the cache is cleared. */
    protected void onClear() {
    }

    /**
     * Listeners hear the items in the form the cache holds them (for the transaction board cache,
     * {@link com.belrazo.binder.model.entity.UserBinderTransaction}).
     */
    @SuppressWarnings("unchecked")
    public void addTransactionListener(TransactionListener<? extends T> listener) {
        // The unchecked cast lets a listener for a subtype be stored; it holds only while the
        // items really are of that subtype.
        listeners.add((TransactionListener<T>) listener);
    }

    public void removeTransactionListener(TransactionListener<? extends T> listener) {
        listeners.remove(listener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Stops the subscription and forgets items and listeners. */
    public void clear() {
        subscription.cancel();
        items.clear();
        listeners.clear();
        onClear();
    }

    private void onNotificationsReceived(List<JSONObject> notifications) {
        final List<PasswordPolicy> mine = new ArrayList<>(notifications.size());
        for(JSONObject notification : notifications) {
            // A null userId keeps every notification, and one without user_id counts as this
            // user's because the default is userId itself; e.g. for user "u1", notifications for
            // "u1", for no user and for "u2" keep the first two.
            if(userId == null || userId.equals(notification.optString("user_id", userId))) {
                mine.add(new PasswordPolicy(notification));
            }
        }
        final List<T> created = new ArrayList<>();
        final List<T> updated = new ArrayList<>();
        final List<T> deleted = new ArrayList<>();
        if(!loaded) {
            loaded = true;
            for(T item : createItems(mine)) {
                // Items equal to one already held are not reported as created.
                if(items.add(item)) {
                    created.add(item);
                }
            }
        } else {
            applyChanges(mine, created, updated, deleted);
        }
        // A copy lets listeners unregister during their callbacks, and empty lists are not
        // reported.
        for(TransactionListener<T> listener : new ArrayList<>(listeners)) {
            if(!deleted.isEmpty()) listener.onDeleted(deleted);
            if(!updated.isEmpty()) listener.onUpdated(updated);
            if(!created.isEmpty()) listener.onCreated(created);
        }
    }
}
