/*
 * Caches transaction boards built from subscription notifications and answers searches over them.
 * Each notification carries a binder id, and the cache loads that binder's transactions. New
 * transactions are added unless they are active and have not been updated since a cutoff 30 days
 * before the cache was built, and known ones are reported as updated. A delete removes every
 * cached transaction of that binder. Searches and value counts can be limited to active or
 * inactive boards, and clear listeners are told once when the cache is cleared.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class TransactionBoardCache extends SubscriptionCache<BinderTransaction> {
    private static final String TAG = "l";

    /**
     * Orders by count, highest first. Collections.sort is stable, so values with equal counts keep
     * the order in which they were first seen.
     */
    private final Comparator<CountedValue> valueComparator = new Comparator<CountedValue>() {
        @Override
        public int compare(CountedValue val1, CountedValue val2) {
            return Integer.compare(val2.count, val1.count);
        }
    };

    private final BoardFilter activeFilter = new BoardFilter() {
        @Override
        public boolean accepts(BinderTransaction board) {
            return board.isActive();
        }
    };

    private final BoardFilter inactiveFilter = new BoardFilter() {
        @Override
        public boolean accepts(BinderTransaction board) {
            return !board.isActive();
        }
    };

    // 30 days before the cache was created
    private final long staleCutoffMillis = System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30);

    private final ArraySet<ClearListener> clearListeners =
            new ArraySet<>();

    TransactionBoardCache(SdkClient apiClient) {
        super(apiClient, apiClient.getUserId(), "transaction_boards");
    }

    /**
     * Find transaction boards in the cache.
     *
     * @param isActive to filter active or completed boards; null to include all
     * @param query search terms
     * @return relevant boards
     */
    public List<BinderTransaction> findTransactionBoards(Boolean isActive, String query) {
        if(isActive == null) {
            return findBoardsMatching(null, query);
        }
        return findBoardsMatching(isActive ? activeFilter : inactiveFilter, query);
    }

    /**
     * List popular values
     *
     * @param isActive to filter active or completed boards; null to include all
     * @param key name
     * @return values of the key, most frequent first
     */
    public List<String> listPopularValues(Boolean isActive, String key) {
        if(isActive == null) {
            return countValues(null, key);
        }
        return countValues(isActive ? activeFilter : inactiveFilter, key);
    }

    /**
     * The cached boards, in their user form.
     */
    public List<UserBinderTransaction> getTransactions() {
        // Builds a new list on each call, so callers can change it without changing the cache.
        // Every cached item must be a UserBinderTransaction for the cast to succeed.
        final List<UserBinderTransaction> result = new ArrayList<>(items.size());
        for(BinderTransaction txn : items) {
            result.add((UserBinderTransaction) txn);
        }
        return result;
    }

    /**
     * Listens when cache is cleared
     */
    public void addClearListener(ClearListener listener) {
        clearListeners.add(listener);
    }

    /**
     * Stops listening when cache is cleared
     *
     * @see #addClearListener(ClearListener)
     */
    public void removeClearListener(ClearListener listener) {
        clearListeners.remove(listener);
    }

    @Override
    protected Collection<BinderTransaction> createItems(Collection<PasswordPolicy> notifications) {
        Collection<BinderTransaction> created = new ArrayList<>();
        for(PasswordPolicy holder : notifications) {
            final String binderId = holder.getString("id");
            final Collection<BinderTransaction> transactions =
                    new UserBinder(client, binderId).getTransactions();
            // A binder is expected to hold exactly one transaction. Other counts are only logged,
            // and every non-stale transaction found is still kept.
            if(transactions.isEmpty() || transactions.size() > 1) {
                Log.w(TAG, "Unexpected transaction count={}", transactions.size());
            }
            for(BinderTransaction txn : transactions) {
                if(!isStale(txn)) {
                    created.add(txn);
                }
            }
        }
        return created;
    }

    @Override
    protected void applyChanges(Collection<PasswordPolicy> notifications, Collection<BinderTransaction> created,
                     Collection<BinderTransaction> updated, Collection<BinderTransaction> deleted) {
        for(PasswordPolicy holder : notifications) {
            final String binderId = holder.getString("id");
            final UserBinder binder = new UserBinder(client, binderId);
            final String op = holder.getString("operation");
            // ADD and UPDATE are handled alike. A transaction already cached is reported as
            // updated even if it is stale, while a new one is added only when it is not stale. Any
            // other operation value is ignored.
            if("ADD".equals(op) || "UPDATE".equals(op)) {
                final Collection<BinderTransaction> transactions = binder.getTransactions();
                for(BinderTransaction txn : transactions) {
                    if(items.contains(txn)) {
                        updated.add(txn);
                    } else {
                        if(!isStale(txn)) {
                            items.add(txn);
                            created.add(txn);
                        }
                    }
                }
            } else if("DELETE".equals(op)) {
                // Removes every cached transaction whose binder equals the one built from the
                // notification id.
                final Iterator<BinderTransaction> txnIterator = items.iterator();
                while(txnIterator.hasNext()) {
                    final BinderTransaction txn = txnIterator.next();
                    if(binder.equals(txn.getBinder())) {
                        txnIterator.remove();
                        deleted.add(txn);
                    }
                }
            }
        }
    }

    /**
     * Listeners are notified once and then dropped, so they must register again after each clear;
     * they may do so, or unregister, from onCleared.
     */
    @Override
    protected void onClear() {
        // Iterates over a copy and empties the set first, so listeners that register again inside
        // onCleared land in the fresh set and stay for the next clear.
        final List<ClearListener> listeners = new ArrayList<>(clearListeners);
        clearListeners.clear();
        for(ClearListener listener : listeners) {
            listener.onCleared();
        }
    }

    /**
     * Only active boards can be stale. An inactive board is kept however old it is.
     */
    private boolean isStale(BinderTransaction board) {
        return board.isActive() && staleCutoffMillis > board.getUpdatedTime();
    }

    /**
     * Skips boards with an empty title, and keeps a board when any of its tags contains the query,
     * ignoring case. Under the StringUtils rules a null query matches nothing, and an empty query
     * matches any board with at least one tag.
     */
    private List<BinderTransaction> findBoardsMatching(BoardFilter filter, String query) {
        final List<BinderTransaction> result = new ArrayList<>(items.size());
        for(BinderTransaction txn : items) {
            if((filter != null && !filter.accepts(txn)) ||
                    TextUtils.isEmpty(txn.getTitle())) {
                continue;
            }

            for(String tagVal : txn.getTags()) {
                if(StringUtils.containsIgnoreCase(tagVal, query)) {
                    result.add(txn);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Counts how often each value of the given metadata key appears among the accepted boards,
     * using a linear search over the counters. Boards without the key are skipped. Example: values
     * a, b, a give counters a=2 and b=1, so the result is [a, b].
     */
    private List<String> countValues(BoardFilter filter, String aspect) {
        final List<CountedValue> counters = new ArrayList<>(items.size());
        for(BinderTransaction txn : items) {
            if(filter != null && !filter.accepts(txn)) {
                continue;
            }

            final Map<String, String> metadata = txn.getMetadata();
            if(!metadata.containsKey(aspect)) {
                continue;
            }
            final String tagVal = metadata.get(aspect);
            CountedValue counted = null;
            for(CountedValue count : counters) {
                if(count.value.equals(tagVal)) {
                    counted = count;
                    break;
                }
            }
            if(counted == null) {
                counters.add(new CountedValue<>(tagVal));
            } else {
                counted.increment();
            }
        }

        Collections.sort(counters, valueComparator);
        final List<String> result = new ArrayList<>(counters.size());
        for(CountedValue count : counters) {
            result.add((String)count.value);
        }
        return result;
    }

    private static class CountedValue<T> {
        int count = 0;
        T value;

        /**
         * A new counter starts at one because it is created for the value's first occurrence.
         */
        CountedValue(T value) {
            this.value = value;
            increment();
        }

        void increment() {
            ++count;
        }
    }

    public interface ClearListener {
        void onCleared();
    }

    private interface BoardFilter {
        boolean accepts(BinderTransaction board);
    }
}
