/*
 * Keeps the set of binders from a source that pass RelationBinderRegistry.isVisibleBinder, and
 * forwards their changes to its own listeners. The set is seeded at construction, before the
 * tracker subscribes to the source. Each later create or update batch is sorted into deleted,
 * updated and created lists by comparing visibility with membership, and the lists are sent in
 * that order. Deletions are forwarded only for binders it held, and release() unsubscribes and
 * empties both the listeners and the set.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.manager.UserBinderManager.UserBinderListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Tracks visible {@link UserBinder}s and relays their changes to interested parties.
 */
final class UserBinderTracker {
    private static final String TAG = "j";

    private final UserBinderSource source;
    private final Set<UserBinderListener> listeners = new ArraySet<>(4);
    private final Set<UserBinder> binders;

    UserBinderTracker(UserBinderSource source) {
        this.source = source;

        Collection<UserBinder> foundBinders = filterVisible(this.source.getUserBinders());
        // Capacity is twice the count plus one; for example, 10 visible binders give 21.
        binders = new ArraySet<>(foundBinders.size() * 2 + 1);
        binders.addAll(foundBinders);

        this.source.addListener(binderListener);
    }

    void addListener(UserBinderListener listener) {
        listeners.add(listener);
    }

    void removeListener(UserBinderListener listener) {
        listeners.remove(listener);
    }

    Collection<UserBinder> getBinders() {
        // Returns a copy, so callers can iterate it while the tracker changes.
        return new ArrayList<>(binders);
    }

    void release() {
        source.removeListener(binderListener);
        listeners.clear();
        binders.clear();
    }

    private Collection<UserBinder> filterVisible(Collection<UserBinder> binders) {
        final Collection<UserBinder> visible = new ArrayList<>(binders.size());
        for(final UserBinder binder : binders) {
            if(RelationBinderRegistry.isVisibleBinder(binder)) {
                visible.add(binder);
            }
        }
        return visible;
    }

    private final UserBinderListener binderListener = new UserBinderListener() {
        @Override
        public void onBindersCreated(List<UserBinder> binders) {
            dispatch(binders);
        }

        @Override
        public void onBindersUpdated(List<UserBinder> binders) {
            dispatch(binders);
        }

        @Override
        public void onBindersDeleted(List<UserBinder> binders) {
            // Only binders that were being tracked are removed and forwarded. If none were
            // tracked, nothing is sent.
            final List<UserBinder> deleted = new ArrayList<>(4);
            for(UserBinder binder : binders) {
                if(UserBinderTracker.this.binders.contains(binder)) {
                    UserBinderTracker.this.binders.remove(binder);
                    deleted.add(binder);
                }
            }
            if(!deleted.isEmpty()) {
                for(UserBinderListener listener : listeners) {
                    listener.onBindersDeleted(deleted);
                }
                Log.d(TAG, "subscribe update, deleted={}", deleted.toArray());
            }
        }

        // Visible and held means updated, visible and new means created, and held but no longer
        // visible means deleted; a binder that is neither is ignored. The set is changed before
        // any listener runs, so getBinders inside a callback already reflects the batch.
        private void dispatch(List<UserBinder> binders) {
            final ArrayList<UserBinder> created = new ArrayList<>(4);
            final ArrayList<UserBinder> updated = new ArrayList<>(4);
            final ArrayList<UserBinder> deleted = new ArrayList<>(4);
            for (UserBinder binder : binders) {
                final boolean visible = RelationBinderRegistry.isVisibleBinder(binder);
                final boolean contains = UserBinderTracker.this.binders.contains(binder);

                if(visible && contains) {
                    updated.add(binder);
                } else if(visible) {
                    UserBinderTracker.this.binders.add(binder);
                    created.add(binder);
                } else if(contains) {
                    UserBinderTracker.this.binders.remove(binder);
                    deleted.add(binder);
                }
            }
            // Deletions go out first, then updates, then creations, and an empty list is not sent.
            if(!deleted.isEmpty()) {
                for(UserBinderListener listener : listeners) {
                    listener.onBindersDeleted(deleted);
                }
                Log.d(TAG, "subscribe update, deleted={}", deleted.toArray());
            }
            if(!updated.isEmpty()) {
                for(UserBinderListener listener : listeners) {
                    listener.onBindersUpdated(updated);
                }
                Log.d(TAG, "subscribe update, updated={}", updated.toArray());
            }
            if(!created.isEmpty()) {
                for(UserBinderListener listener : listeners) {
                    listener.onBindersCreated(created);
                }
                Log.d(TAG, "subscribe update, created={}", created.toArray());
            }
        }
    };
}
