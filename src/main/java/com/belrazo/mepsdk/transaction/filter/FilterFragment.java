/*
 * Holds the edited filters in fields: types, one currency, created and due ranges, and the amount
 * bounds. onCreate seeds these fields from the arguments, updateViews shows them, and
 * getSelectedFilters turns them back into TransactionFilter objects. Types and the currency are
 * picked on another screen, so requestDetail hands arguments to the host through
 * FilterSelectListener, and the host must call onDetailResult with the picked values. Ranges come
 * from a date picker that writes the fields directly. getSelectedFilters reads the amount edit
 * texts, so it works only after onCreateView.
 */
package com.belrazo.mepsdk.transaction.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.core.CoreManager;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.DateFormatter;
import com.belrazo.mepsdk.widget.decorator.DatePickerDialog;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Edits the filters of the list or process screen: types and a currency (picked on the detail
 * screen among the values the pending transactions hold), created and due ranges (through the
 * date picker), and an amount range in the currency. The arguments' arg_transaction_filter are
 * the filters so far; getSelectedFilters gives the edited ones.
 */
public class FilterFragment extends Fragment implements FilterContract.FilterListener {
    public static final String TAG = "FilterFragment";
    private static final int REQUEST_TYPE = 1;
    private static final int REQUEST_CURRENCY = 2;

    private FilterSelectListener filterSelectListener;
    private ArrayList<String> types = new ArrayList<>();
    private String currency;
    /**
     * Null means any time; otherwise it holds {start, end} in milliseconds, both inclusive.
     */
    private long[] created;
    private long[] due;
    /**
     * Loaded text only, used to fill the edit texts; once the view exists, the edit texts are what
     * counts.
     */
    private String minAmount = "";
    private String maxAmount = "";

    private TextView typeView;
    private TextView createdView;
    private TextView dueView;
    private TextView currencyView;
    private EditText minView;
    private EditText maxView;

    public interface FilterSelectListener {
        /** Opens the detail screen with these arguments. */
        void onDetailRequested(Bundle args);
    }

    public void setFilterSelectListener(FilterSelectListener filterSelectListener) {
        this.filterSelectListener = filterSelectListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or without the key, no filters are loaded and every field keeps its
        // default.
        List<TransactionFilter> filters = getArguments() == null ? null
                : (List<TransactionFilter>) getArguments().getSerializable("arg_transaction_filter");
        for (int i = 0; filters != null && i < filters.size(); i++) {
            TransactionFilter filter = filters.get(i);
            // Each type filter adds a type; for the created, due, currency and amount filters, a
            // later one of the same kind replaces an earlier one.
            if (filter.getType() == 100) {
                types.add(filter.getLabel());
            } else if (filter.getType() == 102) {
                created = new long[]{filter.getStartTime(), filter.getEndTime()};
            } else if (filter.getType() == 103) {
                due = new long[]{filter.getStartTime(), filter.getEndTime()};
            } else if (filter.getType() == 105) {
                currency = filter.getLabel();
            } else if (filter.getType() == 104) {
                minAmount = filter.getMinAmountText();
                maxAmount = filter.getMaxAmountText();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_transaction_filter, container, false);
        typeView = (TextView) view.findViewById(R.id.tv_filter_type);
        createdView = (TextView) view.findViewById(R.id.tv_filter_created);
        dueView = (TextView) view.findViewById(R.id.tv_filter_due);
        currencyView = (TextView) view.findViewById(R.id.tv_filter_currency);
        minView = (EditText) view.findViewById(R.id.et_min_amount);
        maxView = (EditText) view.findViewById(R.id.et_max_amount);
        minView.setText(minAmount);
        maxView.setText(maxAmount);

        // Types allow several picks and start from the current list.
        typeView.setOnClickListener(v -> requestDetail(REQUEST_TYPE, "type", types, true));
        currencyView.setOnClickListener(v -> {
            // A currency is a single pick, so the selection has zero or one entry.
            ArrayList<String> selected = new ArrayList<>();
            if (currency != null) {
                selected.add(currency);
            }
            requestDetail(REQUEST_CURRENCY, "currency", selected, false);
        });
        createdView.setOnClickListener(v -> pickRange(R.string.Created, true));
        dueView.setOnClickListener(v -> pickRange(R.string.Due, false));
        // The types field itself is passed, and onReset clears it in place.
        view.findViewById(R.id.btn_reset).setOnClickListener(v -> onReset(types));
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> onApply(types));
        updateViews();
        return view;
    }

    private void requestDetail(int requestCode, String key, ArrayList<String> selected, boolean multiple) {
        TransactionBoardCache cache = CoreManager.getInstance().getTransactionBoardCache();
        Bundle args = new Bundle();
        args.putInt("arg_request_code", requestCode);
        // The choices are the values the cache lists for the key; without a cache the list is
        // empty.
        args.putStringArrayList("arg_items", cache == null ? new ArrayList<String>()
                : new ArrayList<>(cache.listPopularValues(true, key)));
        args.putStringArrayList("arg_selected", selected);
        args.putBoolean("arg_multiple", multiple);
        // A listener must have been set before a field is tapped.
        filterSelectListener.onDetailRequested(args);
    }

    private void pickRange(int titleRes, final boolean isCreated) {
        // The range is captured when the dialog opens, so the title and the preselection show the
        // values from that moment.
        long[] range = isCreated ? created : due;
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(getActivity());
        builder.setTitle(getString(titleRes, rangeText(range)));
        builder.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        if (range != null) {
            builder.setSelectedDateRange(calendar(range[0]), calendar(range[1]));
        }
        builder.setPositiveButton(getString(R.string.OK), (View.OnClickListener) null);
        builder.setNegativeButton(getString(R.string.Cancel), (View.OnClickListener) null);
        // Only the first and the last picked dates count; the days in between are implied by the
        // range.
        builder.setOnDatesSelectedListener((dates, selected) -> {
            if (dates == null || dates.isEmpty()) {
                return;
            }
            // Whole days: from the first day's start to the last day's end.
            Calendar start = dates.get(0);
            Calendar end = dates.get(dates.size() - 1);
            // Picking the 3rd to the 5th gives the 3rd at 00:00:00.000 and the 5th at
            // 23:59:59.999. The inclusive date check in the list presenter then covers the whole
            // last day, and a single day covers that day from start to end.
            start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            start.set(Calendar.MILLISECOND, 0);
            end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
            end.set(Calendar.MILLISECOND, 999);
            long[] picked = {start.getTimeInMillis(), end.getTimeInMillis()};
            if (isCreated) {
                created = picked;
            } else {
                due = picked;
            }
            updateViews();
        });
        builder.show();
    }

    private static Calendar calendar(long time) {
        // The device's default time zone is used, the same as the day bounds set in pickRange.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private String rangeText(long[] range) {
        return range == null ? getString(R.string.Any)
                : DateFormatter.formatDate(range[0]) + " - " + DateFormatter.formatDate(range[1]);
    }

    private void updateViews() {
        typeView.setText(getString(R.string.Transaction_type,
                types.isEmpty() ? getString(R.string.Any) : TextUtils.join(", ", types)));
        currencyView.setText(getString(R.string.Transaction_currency,
                currency == null ? getString(R.string.Any) : currency));
        createdView.setText(getString(R.string.Created, rangeText(created)));
        dueView.setText(getString(R.string.Due, rangeText(due)));
        // An amount is in a currency.
        minView.setEnabled(currency != null);
        maxView.setEnabled(currency != null);
    }

    /** The detail screen's values for the request. */
    public void onDetailResult(int requestCode, ArrayList<String> result) {
        if (requestCode == REQUEST_TYPE) {
            // The result list replaces the field, so a later reset clears that list in place.
            types = result;
            onSelectionChanged(types);
        } else if (requestCode == REQUEST_CURRENCY) {
            // An empty result means any currency; otherwise only the first value is used.
            currency = result.isEmpty() ? null : result.get(0);
            updateViews();
        }
    }

    /** The filters as edited, types first. */
    public ArrayList<TransactionFilter> getSelectedFilters() {
        // The order is types, created, due, currency, then amount. An amount filter is added only
        // with a currency and at least one non-empty bound, read from the edit texts; for example,
        // EUR with min "10" and an empty max gives a currency filter for EUR and an amount filter
        // from "10" to "". Bounds typed while no currency is set are ignored.
        ArrayList<TransactionFilter> filters = new ArrayList<>();
        for (String type : types) {
            filters.add(new TransactionFilter(100, type));
        }
        if (created != null) {
            filters.add(new TransactionFilter(102, created[0], created[1]));
        }
        if (due != null) {
            filters.add(new TransactionFilter(103, due[0], due[1]));
        }
        if (currency != null) {
            filters.add(new TransactionFilter(105, currency));
            String min = minView.getText().toString().trim();
            String max = maxView.getText().toString().trim();
            if (!min.isEmpty() || !max.isEmpty()) {
                TransactionFilter amount = new TransactionFilter(104, min, max);
                amount.setCurrency(currency);
                filters.add(amount);
            }
        }
        return filters;
    }

    @Override
    public void onReset(List<String> types) {
        // Clears the list it is given; onCreateView passes the types field, so the field itself is
        // emptied.
        types.clear();
        currency = null;
        created = null;
        due = null;
        // The amount texts are cleared in the edit texts, since getSelectedFilters reads them
        // there.
        minView.setText("");
        maxView.setText("");
        updateViews();
    }

    @Override
    public void onSelectionChanged(List<String> types) {
        updateViews();
    }

    /** Back hands the filters to the screen that opened this one. */
    @Override
    public void onApply(List<String> types) {
        getActivity().onBackPressed();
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
