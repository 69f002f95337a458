/*
 * Keeps a set of pairs that link each relation from a relation source to the visible binder it
 * matches, so callers can look up one side from the other. The constructor subscribes to the
 * relation source and to a binder tracker it creates and owns, then seeds the pairs from both.
 * From then on, create, update and delete events from either side fill, split, merge or drop
 * pairs. Matching is judged against the current session user, who must be on the opposite side
 * from the relation (internal versus not) and a member of the binder. Per-relation listeners hear
 * about updates and deletions, and release() undoes the subscriptions.
 */
package com.belrazo.core;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserProfile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.session.SessionManager;
import com.belrazo.binder.model.manager.UserBinderManager.UserBinderListener;
import com.belrazo.binder.model.util.EntityUtils;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Finds and aggregates {@link UserRelation} and {@link UserBinder} pairs.
 *
 * @see UserRelation
 * @see UserBinder
 */
public final class RelationBinderRegistry {
    private static final String TAG = "k";

    /**
     * Each entry pairs a relation with a binder. Either side may be null while the other waits for
     * a match, and an entry with both sides null is removed when updateBinders next walks past it.
     */
    private final ArraySet<Entry> entries = new ArraySet<>(32);
    /**
     * Listener sets keyed by relation equality. removeRelationListener drops a key whose set
     * becomes empty, and deleting a relation drops its key outright.
     */
    private final ArrayMap<UserRelation, ArraySet<RelationListener>> relationListeners =
            new ArrayMap<>();

    private final RelationSource relationSource;
    /**
     * Created in the constructor and released in release(). It passes on only binders that
     * isVisibleBinder accepts.
     */
    private final UserBinderTracker binderTracker;

    RelationBinderRegistry(UserBinderSource binderSource, RelationSource relationSource) {
        this.relationSource = relationSource;

        binderTracker = new UserBinderTracker(binderSource);

        this.relationSource.addListener(relationSourceListener);
        binderTracker.addListener(binderListener);

        // Relations are seeded before binders so that addBinders can attach each binder to a
        // relation entry that is already present, instead of creating a lone binder entry.
        addRelations(this.relationSource.getRelations());
        addBinders(binderTracker.getBinders());
    }

    /**
     * Detaches from both sources, releases the owned tracker, and clears the listener map and the
     * entries. Afterwards the entry-based lookups find nothing.
     */
    void release() {
        relationListeners.clear();

        relationSource.removeListener(relationSourceListener);
        binderTracker.removeListener(binderListener);
        binderTracker.release();

        entries.clear();
    }

    /**
     * Registers a listener for one relation. Adding the same listener twice has no effect because
     * the set ignores it, and a null relation is accepted as a key.
     */
    public void addRelationListener(UserRelation relation, RelationListener listener) {
        Log.d(TAG, "subscribeRelationUpdated(), userRelation: {}", relation == null ? "null" : relation.toString());
        ArraySet<RelationListener> listeners = relationListeners.get(relation);
        if(listeners == null) {
            listeners = new ArraySet<>(4);
            relationListeners.put(relation, listeners);
        }
        listeners.add(listener);
    }

    public void removeRelationListener(UserRelation relation, RelationListener listener) {
        final ArraySet<RelationListener> listeners = relationListeners.get(relation);
        if(listeners != null) {
            listeners.remove(listener);
            // Drops the emptied set so the map keeps no keys without listeners. Removing from a
            // relation that has no set does nothing.
            if(listeners.isEmpty()) {
                relationListeners.remove(relation);
            }
        }
    }

    /**
     * Returns the binder of the first entry holding an equal relation. Returns null if there is no
     * such entry or that entry has no binder yet. relation must not be null, because equals is
     * called on it.
     */
    public UserBinder findBinder(UserRelation relation) {
        for(Entry entry : entries) {
            if(relation.equals(entry.relation)) {
                return entry.binder;
            }
        }
        return null;
    }

    /**
     * Searches the relation source's current list rather than the entries, so the result does not
     * depend on pairing. Returns null when no id equals userId, including when userId is null.
     */
    public UserRelation findRelationById(String userId) {
        for(UserRelation relation : relationSource.getRelations()) {
            if(relation.getId().equals(userId)) {
                return relation;
            }
        }
        return null;
    }

    /**
     * Accepts an entry whose binder is this binder or not yet set, as long as its relation passes
     * matchesRelationBinder, which also rules out entries with no relation. The first such entry
     * in set order wins.
     */
    public UserRelation findRelation(UserBinder binder) {
        for(Entry entry : entries) {
            if((entry.binder == null || entry.binder.equals(binder)) &&
                    matchesRelationBinder(entry.relation, binder)) {
                return entry.relation;
            }
        }
        return null;
    }

    /**
     * Ignores the binder stored in each entry and tests only the entry's relation against the
     * given object.
     */
    public UserRelation findRelationForEntity(BinderObject entity) {
        for(Entry entry : entries) {
            if(matchesRelationEntity(entry.relation, entity)) {
                return entry.relation;
            }
        }
        return null;
    }

    /**
     * Requires a relation binder. A client current user sees it only as a member, and any other
     * user sees it only as its owner. A session user must be present.
     */
    static boolean isVisibleBinder(UserBinder binder) {
        if(!binder.isRelationBinder()) {
            return false;
        }
        final UserProfile user = SessionManager.getInstance().getCurrentUser();
        if(user.isClientUser()) {
            return hasMemberBinder(binder, user);
        }
        final BinderMember binderOwner = binder.getOwner();
        return binderOwner != null && binderOwner.isMyself();
    }

    /**
     * Same rule as isVisibleBinder, applied to the object's own members and owner.
     */
    static boolean isVisibleEntity(BinderObject entity) {
        if(!entity.isRelationBinder()) {
            return false;
        }
        final UserProfile user = SessionManager.getInstance().getCurrentUser();
        if(user.isClientUser()) {
            return hasMember(entity, user);
        }
        final BinderMember entityOwner = entity.getOwner();
        return entityOwner != null && entityOwner.isMyself();
    }

    /**
     * Example: an internal current user A who owns an object with members A and client C matches
     * relation C. A client current user C matches relation A only when A is the object's owner.
     */
    private static boolean matchesRelationEntity(UserRelation relation, BinderObject entity) {
        if(relation == null || entity == null || !entity.isRelationBinder()) {
            return false;
        }
        final UserProfile user = SessionManager.getInstance().getCurrentUser();
        final BinderMember entityOwner = entity.getOwner();
        // The current user and the relation must be on opposite sides, internal against not
        // internal. Two internal users, or two non-internal users, never match.
        if(entityOwner == null || user.isInternalUser() == relation.isInternalUser()) {
            return false;
        }
        // Both people must be members before ownership decides the match.
        if(hasMember(entity, user) && hasMember(entity, relation)) {
            if(user.isInternalUser()) {
                return entityOwner.isMyself() && relation.isClientUser();
            } else {
                return entityOwner.getId().equals(relation.getId());
            }
        }
        return false;
    }

    /**
     * Mirror of matchesRelationEntity, reading members from the binder's object instead.
     */
    private static boolean matchesRelationBinder(UserRelation relation, UserBinder binder) {
        if(relation == null || binder == null || !binder.isRelationBinder()) {
            return false;
        }
        final UserProfile user = SessionManager.getInstance().getCurrentUser();
        final BinderMember binderOwner = binder.getOwner();
        if(binderOwner == null || user.isInternalUser() == relation.isInternalUser()) {
            return false;
        }
        if(hasMemberBinder(binder, user) && hasMemberBinder(binder, relation)) {
            if(user.isInternalUser()) {
                return binderOwner.isMyself() && relation.isClientUser();
            } else {
                return binderOwner.getId().equals(relation.getId());
            }
        }
        return false;
    }

    /**
     * For each relation, stops at the first entry that either already holds an equal relation, in
     * which case nothing changes, or holds a binder it matches. In the second case the relation is
     * written into that entry, replacing any relation it had. If neither is found, a relation-only
     * entry is added.
     */
    private void addRelations(Collection<UserRelation> relations) {
        for(UserRelation relation : relations) {
            boolean added = false;
            for(Entry entry : entries) {
                if(relation.equals(entry.relation)) {
                    Log.d(TAG, "addRelations, relation={} already exists.", relation);
                    added = true;
                    break;
                }
                final UserBinder binder = entry.binder;
                if(matchesRelationBinder(relation, binder)) {
                    Log.d(TAG, "addRelations, relation={} matches binder={}.", relation, binder);
                    entry.relation = relation;
                    added = true;
                    break;
                }
            }
            if(!added) {
                Log.d(TAG, "addRelations, relation={}.", relation);
                entries.add(new Entry(relation, null));
            }
        }
    }

    /**
     * Only makes sure each updated relation has an entry. Existing entries are left as they are,
     * and a missing one is added without trying to pair it with a binder.
     */
    private void updateRelations(Collection<UserRelation> relations) {
        for(UserRelation relation : relations) {
            boolean updated = false;
            for(Entry entry : entries) {
                if(relation.equals(entry.relation)) {
                    updated = true;
                    break;
                }
            }
            if(!updated) {
                Log.w(TAG, "updateRelations, relation={} does not exist.", relation);
                entries.add(new Entry(relation, null));
            }
        }
    }

    /**
     * Walks every entry without stopping at the first hit, so all entries holding the relation are
     * handled. One with a binder keeps the binder and loses the relation; one without a binder is
     * removed.
     */
    private void removeRelations(Collection<UserRelation> relations) {
        for(UserRelation relation : relations) {
            boolean found = false;
            for(Iterator<Entry> iterator = entries.iterator(); iterator.hasNext();) {
                final Entry entry = iterator.next();
                if(relation.equals(entry.relation)) {
                    found = true;
                    if(entry.binder == null) {
                        iterator.remove();
                        Log.d(TAG, "removeRelations, relation={} deleted.", relation);
                    } else {
                        entry.relation = null;
                        Log.d(TAG, "removeRelations, relation={} deleted, binder={} left.",
                                relation, entry.binder);
                    }
                }
            }
            if(!found) {
                Log.w(TAG, "removeRelations, relation={} does not exist.", relation);
            }
        }
    }

    /**
     * Counterpart of addRelations. The scan ends at the first entry that already holds an equal
     * binder or whose relation matches it; otherwise a binder-only entry is added.
     */
    private void addBinders(Collection<UserBinder> binders) {
        for(UserBinder binder : binders) {
            boolean added = false;
            for(Entry entry : entries) {
                if(binder.equals(entry.binder)) {
                    Log.d(TAG, "addBinders, binder={} already exists.", binder);
                    added = true;
                    break;
                }
                final UserRelation relation = entry.relation;
                if(matchesRelationBinder(relation, binder)) {
                    Log.d(TAG, "addBinders, binder={} matches relation={}.", binder, relation);
                    entry.binder = binder;
                    added = true;
                    break;
                }
            }
            if(!added) {
                Log.d(TAG, "addBinders, binder={}.", binder);
                entries.add(new Entry(null, binder));
            }
        }
    }

    /**
     * Re-checks each updated binder against every entry. Empty entries are removed, and a
     * relation-only entry that now matches is filled. An entry holding this binder whose relation
     * no longer matches is split: it keeps the relation and its binder is cleared. Entries that
     * end up holding the binder are merged into the first one, filling its gaps, and the rest are
     * removed; if none remain, a binder-only entry is created. Example: (R1, B) with R1 no longer
     * matching, plus (R2, none) with R2 now matching, become (R1, none) and (R2, B).
     */
    private void updateBinders(Collection<UserBinder> binders) {
        for(UserBinder binder : binders) {
            Entry dupEntry = null;
            boolean found = false;
            for(Iterator<Entry> iterator = entries.iterator(); iterator.hasNext();) {
                final Entry entry = iterator.next();
                if(entry.binder == null) {
                    if(entry.relation == null) {
                        iterator.remove();
                        continue;
                    } else if(matchesRelationBinder(entry.relation, binder)) {
                        Log.d(TAG, "updateBinders, fill, binder={} matches relation={}",
                                binder, entry.relation);
                        entry.binder = binder;
                    } else {
                        continue;
                    }
                } else if(binder.equals(entry.binder)) {
                    if(entry.relation == null || matchesRelationBinder(entry.relation, entry.binder)) {
                        // OK
                    } else {
                        // break up
                        Log.d(TAG, "updateBinders, split, binder={} not matches relation={}",
                                binder, entry.relation);
                        entry.binder = null;
                        // A split entry is not counted as found. If no other entry takes the
                        // binder, the binder gets its own entry below.
                        continue;
                    }
                } else {
                    continue;
                }

                // Reached only for entries just filled with this binder, or entries that hold it
                // with an absent or still matching relation.
                found = true;

                if(dupEntry == null) {
                    dupEntry = entry;
                } else {
                    if(dupEntry.relation == null && entry.relation != null) {
                        dupEntry.relation = entry.relation;
                        Log.d(TAG, "updateBinders, merge, relation={} matches binder={}",
                                dupEntry.relation, dupEntry.binder);
                    }
                    if(dupEntry.binder == null && entry.binder != null) {
                        dupEntry.binder = entry.binder;
                        Log.d(TAG, "updateBinders, merge, binder={} matches relation={}",
                                dupEntry.binder, dupEntry.relation);
                    }

                    // remove duplication;
                    iterator.remove();

                    Log.d(TAG, "updateBinders, remove duplication={}", entry);
                }
            }
            if(!found) {
                // not found, create
                Log.w(TAG, "updateBinders, create, binder={} does not exist.", binder);
                entries.add(new Entry(null, binder));
            }
        }
    }

    /**
     * Counterpart of removeRelations. Every entry holding the binder is handled, and one that has
     * a relation stays as a relation-only entry.
     */
    private void removeBinders(Collection<UserBinder> binders) {
        for(UserBinder binder : binders) {
            boolean found = false;
            for(Iterator<Entry> iterator = entries.iterator(); iterator.hasNext();) {
                final Entry entry = iterator.next();
                if(binder.equals(entry.binder)) {
                    found = true;
                    if(entry.relation == null) {
                        iterator.remove();
                        Log.d(TAG, "removeBinders, binder={} deleted.", binder);
                    } else {
                        entry.binder = null;
                        Log.d(TAG, "removeBinders, binder={} deleted, relation={} left.",
                                binder, entry.relation);
                    }
                }
            }
            if(!found) {
                Log.w(TAG, "removeBinders, binder={} does not exist.", binder);
            }
        }
    }

    /**
     * Membership is decided by id equality. A relation can be passed here in place of the user.
     */
    private static boolean hasMember(BinderObject entity, UserProfile user) {
        for(BinderMember member : entity.getMembers()) {
            if(member.getId().equals(user.getId())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasMemberBinder(UserBinder binder, UserProfile user) {
        for(BinderMember member : binder.getBinderObject().getMembers()) {
            if(member.getId().equals(user.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * onRelationAdded is called when a watched relation is updated, and onRelationRemoved when it
     * is deleted. Creating a relation calls neither.
     */
    public interface RelationListener {
        void onRelationAdded(UserRelation relation);
        void onRelationRemoved(UserRelation relation);
    }

    /**
     * A mutable pair. Equality and hash cover both fields, so two entries with the same relation
     * and binder are equal.
     */
    private static final class Entry {
        UserRelation relation;
        UserBinder binder;

        Entry(UserRelation relation, UserBinder binder) {
            this.relation = relation;
            this.binder = binder;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            if(obj == null || getClass() != obj.getClass()) {
                return false;
            }
            final Entry cast = (Entry)obj;
            return Objects.equals(relation, cast.relation) &&
                    Objects.equals(binder, cast.binder);
        }

        @Override
        public int hashCode() {
            return Objects.hash(relation, binder);
        }

        @Override
        public String toString() {
            return "Data{" +
                    "relation=" + relation +
                    ", binder=" + binder +
                    '}';
        }
    }

    /**
     * Relation events change the entries first and only then notify subscribers, so a listener
     * that calls a lookup sees the changed entries.
     */
    private final TransactionListener<UserRelation> relationSourceListener =
            new TransactionListener<UserRelation>() {
        @Override
        public void onCreated(Collection<UserRelation> created) {
            Log.d(TAG, "onRelationsCreated, " + EntityUtils.describe(created));
            addRelations(created);
        }

        @Override
        public void onUpdated(Collection<UserRelation> updated) {
            Log.d(TAG, "onRelationsUpdated, " + EntityUtils.describe(updated));
            updateRelations(updated);

            // Subscribers learn of an update through onRelationAdded.
            for(UserRelation relation : updated) {
                final ArraySet<RelationListener> listeners =
                        relationListeners.get(relation);
                if(listeners == null) {
                    continue;
                }
                for(RelationListener listener : listeners) {
                    listener.onRelationAdded(relation);
                }
            }
        }

        @Override
        public void onDeleted(Collection<UserRelation> deleted) {
            Log.d(TAG, "onRelationsDeleted, " + EntityUtils.describe(deleted));
            removeRelations(deleted);

            for(UserRelation relation : deleted) {
                final ArraySet<RelationListener> listeners =
                        relationListeners.get(relation);
                if(listeners == null) {
                    continue;
                }
                for(RelationListener listener : listeners) {
                    listener.onRelationRemoved(relation);
                }
                // After a deletion the relation's listener set is dropped, so a listener must
                // register again if the relation returns.
                relationListeners.remove(relation);
            }
        }
    };

    /**
     * Receives binder events already filtered by the tracker's visibility check, and maps each
     * kind of event to the matching entry operation.
     */
    private final UserBinderListener binderListener = new UserBinderListener() {
        @Override
        public void onBindersCreated(List<UserBinder> created) {
            Log.d(TAG, "onUserBindersCreated, " + EntityUtils.describe(created));
            addBinders(created);
        }

        @Override
        public void onBindersUpdated(List<UserBinder> updated) {
            Log.d(TAG, "onUserBindersUpdated, " + EntityUtils.describe(updated));
            updateBinders(updated);
        }

        @Override
        public void onBindersDeleted(List<UserBinder> deleted) {
            Log.d(TAG, "onUserBindersDeleted, " + EntityUtils.describe(deleted));
            removeBinders(deleted);
        }
    };
}
