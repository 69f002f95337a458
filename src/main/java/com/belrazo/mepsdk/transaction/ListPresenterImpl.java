/*
 * Sorts the transaction board cache into open and closed items for a list view and applies the
 * user's filters to the open ones only. init looks up the cache, attachView registers for cache
 * changes and reloads at once, and detachView unregisters. Every cache event, filter change or
 * local close triggers a full onReload. The static filter and amountOf helpers are also used by
 * the selection fragment for totals.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.core.CoreManager;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.core.TransactionListener;
import com.belrazo.mepsdk.transaction.filter.TransactionFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The list screen over the transaction board cache: active transactions that pass the filters
 * are the open items, completed (or closed) ones the closed items. Reloads on each cache change.
 */
public class ListPresenterImpl implements ListContract.ListPresenter,
        TransactionListener<UserBinderTransaction> {
    private ListContract.ListView view;
    private TransactionBoardCache cache;
    private List<TransactionFilter> filters = new ArrayList<>();
    /**
     * Transactions closed from this screen stay out of the open list even while the cache still
     * reports them as active. The set is never cleared while the presenter lives, and membership
     * goes by the transaction's equals and hashCode.
     */
    private final Set<UserBinderTransaction> closedItems = new HashSet<>();

    @Override
    public void init(Void data) {
        cache = CoreManager.getInstance().getTransactionBoardCache();
    }

    @Override
    public void attachView(ListContract.ListView view) {
        this.view = view;
        // Without a cache there is nothing to listen to; onReload will then keep showing the
        // loading state.
        if (cache != null) {
            cache.addTransactionListener(this);
        }
        // The view is filled straight away rather than waiting for the first cache event.
        onReload();
    }

    @Override
    public void detachView() {
        if (cache != null) {
            cache.removeTransactionListener(this);
        }
        view = null;
    }

    @Override
    public void onReload() {
        // Cache callbacks can arrive after detachView; with no view they are ignored.
        if (view == null) {
            return;
        }
        if (cache == null || !cache.isLoaded()) {
            view.showLoading();
            return;
        }
        List<UserBinderTransaction> open = new ArrayList<>();
        List<UserBinderTransaction> closed = new ArrayList<>();
        for (UserBinderTransaction item : cache.getTransactions()) {
            // An item is open only if it is active and has not been closed here; everything else
            // counts as closed.
            if (item.isActive() && !closedItems.contains(item)) {
                open.add(item);
            } else {
                closed.add(item);
            }
        }
        // Filters narrow only the open list; the closed count always covers every closed item.
        view.showItems(filter(open, filters));
        view.showClosedItems(closed);
    }

    @Override
    public void onFilterUpdated(List<TransactionFilter> filters) {
        // The caller's list is kept as is, not copied.
        this.filters = filters;
        onReload();
    }

    @Override
    public void onItemsClosed(List<UserBinderTransaction> items) {
        closedItems.addAll(items);
        onReload();
    }

    @Override
    public void onCreated(Collection<UserBinderTransaction> created) {
        onReload();
    }

    @Override
    public void onUpdated(Collection<UserBinderTransaction> updated) {
        onReload();
    }

    @Override
    public void onDeleted(Collection<UserBinderTransaction> deleted) {
        onReload();
    }

    /**
     * The items that pass the filters: for each filter type present, at least one filter of that
     * type (types and currencies are alternatives; ranges are inclusive).
     */
    public static List<UserBinderTransaction> filter(Collection<UserBinderTransaction> items,
                                                     List<TransactionFilter> filters) {
        List<UserBinderTransaction> result = new ArrayList<>();
        for (UserBinderTransaction item : items) {
            // For each item, present collects every filter type in use and passed collects the
            // types where at least one filter accepted the item. The item passes when the two sets
            // are equal. For example, with type filters "A" and "B" and a currency filter "USD",
            // an item of type "B" in USD gives passed {100,105}, equal to present, so it passes.
            // An item of type "C" gives {105} and is left out. With no filters, both sets are
            // empty, so every item passes.
            Set<Integer> present = new HashSet<>();
            Set<Integer> passed = new HashSet<>();
            for (TransactionFilter filter : filters) {
                present.add(filter.getType());
                if (accepts(filter, item)) {
                    passed.add(filter.getType());
                }
            }
            if (passed.equals(present)) {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean accepts(TransactionFilter filter, UserBinderTransaction item) {
        Map<String, String> metadata = item.getMetadata();
        switch (filter.getType()) {
            case 100:
                return filter.getLabel().equals(metadata.get("type"));
            case 102:
                return item.getTimestamp() >= filter.getStartTime() && item.getTimestamp() <= filter.getEndTime();
            case 103:
                return item.getDueTime() >= filter.getStartTime() && item.getDueTime() <= filter.getEndTime();
            case 104:
                double amount = amountOf(item);
                return amount >= filter.getMinAmount() && amount <= filter.getMaxAmount();
            case 105:
                return filter.getLabel().equals(metadata.get("currency"));
            default:
                // Unknown filter types never exclude an item.
                return true;
        }
    }

    /** The "amount" metadata (commas allowed), 0 without one. */
    public static double amountOf(UserBinderTransaction item) {
        String amount = item.getMetadata().get("amount");
        // Commas are stripped before parsing, so "1,234.50" gives 1234.5; text that still isn't a
        // number makes parseDouble throw NumberFormatException.
        return amount == null || amount.isEmpty() ? 0 : Double.parseDouble(amount.replace(",", ""));
    }
}
