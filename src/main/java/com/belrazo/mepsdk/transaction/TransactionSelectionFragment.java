/*
 * Hosts the transaction list and acts as the list presenter's view. It builds three lists (cards,
 * horizontal filter chips, currency totals), creates a ListPresenterImpl, and hands it the
 * fragment's filter list whenever that list changes. Navigation is left to the SelectionListener
 * the host sets. The presenter is attached in onCreateView and detached in onDestroyView, so cache
 * updates reach only a live view.
 */
package com.belrazo.mepsdk.transaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.TransactionFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The transaction list: pending transactions as cards, newest first, the filters as removable
 * chips, the totals per currency, and the ways to the filter, details and process screens.
 */
public class TransactionSelectionFragment extends Fragment implements ListContract.ListView {
    public static final String TAG = "TransactionSelectionFragment";

    private SelectionListener selectionListener;
    private ListContract.ListPresenter presenter;
    /**
     * This one list instance is given to the filter adapter and to the presenter; applyFilters
     * refills it in place rather than replacing it, so that both keep the same list.
     */
    private final ArrayList<TransactionFilter> filters = new ArrayList<>();
    /**
     * The last items the presenter showed; the details screen reads them through getItems.
     */
    private List<UserBinderTransaction> items = new ArrayList<>();
    private PendingTransactionAdapter transactionAdapter;
    private FilterAdapter filterAdapter;
    private TotalAmountAdapter totalAdapter;
    private TextView emptyView;
    private TextView closedView;

    public interface SelectionListener {
        void onFiltersSelected(List<TransactionFilter> filters);

        void onDetailsRequested();

        void onProcessRequested();

        /** The height the list's buttons take at the bottom of the screen. */
        void onProcessOffsetChanged(int offset);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_transaction_selection, container, false);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        closedView = (TextView) view.findViewById(R.id.tv_closed);

        transactionAdapter = new PendingTransactionAdapter(getActivity());
        RecyclerView transactionList = (RecyclerView) view.findViewById(R.id.rv_transactions);
        transactionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        transactionList.setAdapter(transactionAdapter);

        filterAdapter = new FilterAdapter(getActivity(), new FilterAdapter.OnFilterRemoveListener() {
            @Override
            public void onFilterRemove(TransactionFilter filter) {
                filterAdapter.removeItem(filter);
                filterAdapter.notifyDataSetChanged();
                // After a chip is removed, the presenter re-filters using the fragment's filter
                // list.
                presenter.onFilterUpdated(filters);
            }
        });
        filterAdapter.setItems(filters);
        RecyclerView filterList = (RecyclerView) view.findViewById(R.id.rv_filters);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);

        totalAdapter = new TotalAmountAdapter(getActivity());
        RecyclerView totalList = (RecyclerView) view.findViewById(R.id.rv_totals);
        totalList.setLayoutManager(new LinearLayoutManager(getActivity()));
        totalList.setAdapter(totalAdapter);

        // These clicks expect a listener to have been set; only the layout-change callback checks
        // for null.
        view.findViewById(R.id.btn_filter).setOnClickListener(v -> selectionListener.onFiltersSelected(filters));
        view.findViewById(R.id.btn_details).setOnClickListener(v -> selectionListener.onDetailsRequested());
        view.findViewById(R.id.btn_process).setOnClickListener(v -> selectionListener.onProcessRequested());
        view.findViewById(R.id.layout_buttons).addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    // The offset is reported only when the button bar's height changes, not on
                    // every layout pass; for example, growing from 0 to 120 px reports 120 once.
                    if (selectionListener != null && bottom - top != oldBottom - oldTop) {
                        selectionListener.onProcessOffsetChanged(bottom - top);
                    }
                });

        // init must come before attachView, because attachView registers with the cache that init
        // looks up and then runs the first reload.
        presenter = new ListPresenterImpl();
        presenter.init(null);
        presenter.attachView(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching unregisters from the cache, so cache events stop calling into views that no
        // longer exist.
        presenter.detachView();
        super.onDestroyView();
    }

    /** Back from the list leaves the screen. */
    public void goBack() {
        getActivity().finish();
    }

    public void applyFilters(ArrayList<TransactionFilter> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
        // The chips are refreshed before the presenter reloads with the new filters.
        filterAdapter.notifyDataSetChanged();
        presenter.onFilterUpdated(this.filters);
    }

    /** The transactions shown. */
    public List<UserBinderTransaction> getItems() {
        // Holds the presenter's last list, or an empty list before the first showItems.
        return items;
    }

    @Override
    public void showLoading() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.Loading_transactions);
    }

    @Override
    public void showItems(List<UserBinderTransaction> items) {
        this.items = items;
        transactionAdapter.setItems(items);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // The empty text is reset here because showLoading puts its own text in the same view.
        emptyView.setText(R.string.No_pending_transactions);

        // The totals keep currencies in first-seen order, and items without a currency add up
        // under "". For example, USD 10, EUR 5 and USD "1,000" give USD 1010 and EUR 5.
        LinkedHashMap<String, Double> totals = new LinkedHashMap<>();
        for (UserBinderTransaction item : items) {
            String currency = item.getMetadata().get("currency");
            String key = currency == null ? "" : currency;
            Double sum = totals.get(key);
            totals.put(key, (sum == null ? 0 : sum) + ListPresenterImpl.amountOf(item));
        }
        totalAdapter.setTotals(totals);
    }

    @Override
    public void showClosedItems(List<UserBinderTransaction> items) {
        // Only the number of closed items is shown, not the items.
        closedView.setText(getString(R.string.Completed_transactions, items.size()));
    }

    @Override
    public void showProgress() {
        ((BaseActivity) getActivity()).showProgress();
    }

    @Override
    public void hideProgress() {
        ((BaseActivity) getActivity()).hideProgress();
    }

    @Override
    public void showError(String errMsg) {
        ((BaseActivity) getActivity()).showError(errMsg);
    }
}
