/*
 * Lists one total row per currency key, each showing a total-amount caption and a formatted
 * amount. setTotals copies the map's keys and values into two parallel lists in the map's
 * insertion order and redraws. bindHolder reads both lists at the same index, so they must stay
 * equal in length and aligned.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.mepsdk.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TotalAmountAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> labels = new ArrayList<>();
    private List<Double> amounts = new ArrayList<>();

    public TotalAmountAdapter(Context context) {
        this.context = context;
    }

    public TotalAmountHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction_edit_total, parent, false);
        return new TotalAmountHolder(itemView);
    }

    public void bindHolder(TotalAmountHolder holder, int position) {

        String label = labels.get(position);
        Double amount = amounts.get(position);
        // A null or empty key means no currency: the caption is the bare total string and the
        // currency label is hidden. For key USD, the caption becomes the total string followed by
        // (USD), and the currency label shows USD.
        if (TextUtils.isEmpty(label)) {
            holder.totalLabel.setText(R.string.Total_Amount);
            holder.currencyLabel.setVisibility(View.GONE);
        } else {
            String totalText = BinderApplication.getResString(R.string.Total_Amount) + " (" + label + ")";
            holder.totalLabel.setText(totalText);
            holder.currencyLabel.setVisibility(View.VISIBLE);
            holder.currencyLabel.setText(label);
        }

        // Formats in the default locale with grouping off and NumberFormat's default of at most
        // three fraction digits. In an English locale, 1234.5 shows as 1234.5 rather than 1,234.5,
        // and 2.34567 shows as 2.346.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);
        holder.totalAmount.setText(formatter.format(amount));
    }

    @Override
    public int getItemCount() {
        return labels != null ? labels.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TotalAmountHolder) holder, position);
    }

    public void setTotals(LinkedHashMap<String, Double> totals) {
        // Both lists are cleared first so that a new map replaces the previous rows rather than
        // appending to them.
        labels.clear();
        amounts.clear();
        for (String key : totals.keySet()) {
            labels.add(key);
            amounts.add(totals.get(key));
        }

        notifyDataSetChanged();
    }

    class TotalAmountHolder extends RecyclerView.ViewHolder {

        private TextView totalLabel, totalAmount, currencyLabel;

        public TotalAmountHolder(View itemView) {
            super(itemView);
            totalLabel = (TextView) itemView.findViewById(R.id.tv_total);
            totalAmount = (TextView) itemView.findViewById(R.id.tv_total_amount);
            currencyLabel = (TextView) itemView.findViewById(R.id.tv_usd);
        }
    }

}
