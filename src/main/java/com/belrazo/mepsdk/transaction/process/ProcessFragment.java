/*
 * Lists the active transactions from the shared transaction board cache that pass the current
 * filters. On Process, it maps each one to its lowest-sequence step whose status is 0 and hands
 * that whole map to TransactionActionProcessor in one call. The filters list is shared state: the
 * filter chips, the filter button's callback and applyFilters all read or change it, and every
 * change ends in load(), which rebuilds items and the count. The host must call
 * setProcessSelectListener before the filter or details buttons are tapped, and must call
 * applyFilters only after onCreateView has created the adapters.
 */
package com.belrazo.mepsdk.transaction.process;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.flow.transaction.details.TransactionActionProcessor;
import com.belrazo.core.CoreManager;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.FilterAdapter;
import com.belrazo.mepsdk.transaction.ListPresenterImpl;
import com.belrazo.mepsdk.transaction.PendingTransactionAdapter;
import com.belrazo.mepsdk.transaction.filter.TransactionFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bulk processing: the pending transactions that pass this screen's filters; Process takes the
 * primary action of each one's next pending step through TransactionActionProcessor and returns
 * to the list, where the progress bar follows it.
 */
public class ProcessFragment extends Fragment {
    public static final String TAG = "ProcessFragment";

    private ProcessSelectListener processSelectListener;
    /**
     * Final so that one list object is given to the filter adapter and to onFiltersSelected;
     * applyFilters changes its contents rather than replacing it.
     */
    private final ArrayList<TransactionFilter> filters = new ArrayList<>();
    /**
     * Replaced by each load() with the filtered result, so process() acts on exactly what is
     * shown.
     */
    private List<UserBinderTransaction> items = new ArrayList<>();
    private PendingTransactionAdapter transactionAdapter;
    private FilterAdapter filterAdapter;
    private TextView countView;

    public interface ProcessSelectListener {
        void onFiltersSelected(List<TransactionFilter> filters);

        void onDetailsRequested();
    }

    public void setProcessSelectListener(ProcessSelectListener processSelectListener) {
        this.processSelectListener = processSelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_transaction_process, container, false);
        countView = (TextView) view.findViewById(R.id.tv_count);

        transactionAdapter = new PendingTransactionAdapter(getActivity());
        transactionAdapter.setClickDisabled(true);
        RecyclerView transactionList = (RecyclerView) view.findViewById(R.id.rv_transactions);
        transactionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        transactionList.setAdapter(transactionAdapter);

        // The listener refers to filterAdapter, which this statement assigns; that works because
        // the callback only runs after a chip is removed.
        filterAdapter = new FilterAdapter(getActivity(), new FilterAdapter.OnFilterRemoveListener() {
            @Override
            public void onFilterRemove(TransactionFilter filter) {
                filterAdapter.removeItem(filter);
                filterAdapter.notifyDataSetChanged();
                // Reloads so the list and count reflect the removal at once, using this fragment's
                // filters list.
                load();
            }
        });
        filterAdapter.setItems(filters);
        RecyclerView filterList = (RecyclerView) view.findViewById(R.id.rv_filters);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);

        // Passes the live filters list, not a copy; the lambdas call processSelectListener
        // unchecked, so it must be set before any tap.
        view.findViewById(R.id.btn_filter).setOnClickListener(v -> processSelectListener.onFiltersSelected(filters));
        view.findViewById(R.id.btn_details).setOnClickListener(v -> processSelectListener.onDetailsRequested());
        view.findViewById(R.id.btn_process).setOnClickListener(v -> process());
        // The first load happens here, so the list is filled as soon as the view exists.
        load();
        return view;
    }

    private void load() {
        // A null cache yields an empty list and a count of 0 rather than an error.
        TransactionBoardCache cache = CoreManager.getInstance().getTransactionBoardCache();
        List<UserBinderTransaction> pending = new ArrayList<>();
        for (UserBinderTransaction item : cache == null ? new ArrayList<UserBinderTransaction>() : cache.getTransactions()) {
            // Only active transactions are candidates; inactive ones never reach the filters.
            if (item.isActive()) {
                pending.add(item);
            }
        }
        items = ListPresenterImpl.filter(pending, filters);
        transactionAdapter.setItems(items);
        // The count shows what passed the filters; for example, 12 active transactions of which 4
        // match give 4.
        countView.setText(getString(R.string.Transactions_count, items.size()));
    }

    private void process() {
        ArrayMap<UserBinderTransaction, BinderTransaction.TransactionStep> actions = new ArrayMap<>();
        for (UserBinderTransaction item : items) {
            BinderTransaction.TransactionStep next = null;
            for (BinderTransaction.TransactionStep step : item.getSteps()) {
                // Picks the status-0 step with the smallest sequence, and on equal sequences the
                // first in getSteps() order wins because the comparison is strict. Example: steps
                // (seq 3, status 0), (seq 1, status 1), (seq 2, status 0) give seq 2.
                if (step.getStatus() == 0 && (next == null || step.getSequence() < next.getSequence())) {
                    next = step;
                }
            }
            // Transactions without any status-0 step are left out of the map, so the processor
            // only receives ones with a step to act on.
            if (next != null) {
                actions.put(item, next);
            }
        }
        // All actions go out in one call, and the fragment then leaves through the activity's back
        // handling, so no result is awaited here.
        TransactionActionProcessor.getInstance().processTransactions(actions);
        getActivity().onBackPressed();
    }

    public void applyFilters(ArrayList<TransactionFilter> filters) {
        // Clearing first means the argument must be a different list from this.filters (the one
        // given to onFiltersSelected); passing that same list would empty it, and addAll would
        // then copy nothing.
        this.filters.clear();
        this.filters.addAll(filters);
        // The adapter was given this same list in onCreateView, so a notify is enough to redraw
        // the chips; filterAdapter is still null before onCreateView.
        filterAdapter.notifyDataSetChanged();
        load();
    }

    /** The transactions shown. */
    public List<UserBinderTransaction> getItems() {
        // Returns the field itself, not a copy, and a later load() replaces it with a new list.
        return items;
    }
}
