/*
 * Feeds a RecyclerView with one header row followed by one row per transaction filter. Position 0
 * shows the filter count, and position n shows items[n-1] with a close icon that passes that
 * filter to OnFilterRemoveListener. setItems keeps the caller's list object rather than a copy, so
 * removeItem and getItems work on that same list. No rows appear until setItems supplies a
 * non-empty list.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.TransactionFilter;

import java.util.Iterator;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    /**
     * View types returned by getItemViewType; they are only compared, so their values just need to
     * differ.
     */
    private static final int VIEW_TYPE_HEADER = 1001;
    private static final int VIEW_TYPE_CONDITION = 1002;

    /**
     * Null until setItems is called. getItemCount and bindItem read it directly.
     */
    private List<TransactionFilter> items;
    private Context context;
    /**
     * May be null; the close click checks it before calling.
     */
    private FilterAdapter.OnFilterRemoveListener listener;

    public interface OnFilterRemoveListener {
        void onFilterRemove(TransactionFilter filter);
    }

    public FilterAdapter(Context context, OnFilterRemoveListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The header layout is used only for VIEW_TYPE_HEADER, and every other value gets the
     * condition layout.
     */
    public FilterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_filter_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_filter_condition_item, parent, false);
        }
         return new FilterViewHolder(view);
    }

    /**
     * Adapter positions are shifted by the header row. With 3 filters the count is 4, and
     * positions 1..3 bind items[0..2].
     */
    public void bindItem(FilterViewHolder holder, final int pos) {
        if (pos == 0) {
            if (holder.countView != null) {
                holder.countView.setText(String.valueOf(items.size()));
            }
        } else {
            final TransactionFilter filter = items.get(pos - 1);
            if (holder.conditionView != null) {
                holder.conditionView.setText(filter.getLabel());
            }

            if (holder.closeView != null) {
                // The list index is read back from the tag at click time, so the click reports
                // whatever the view is bound to now. Position 2 stores tag 1.
                holder.closeView.setTag(pos - 1);
                // A new listener is set on every bind, which replaces the one from the view's
                // earlier use when it is recycled.
                holder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Index into items, not the adapter position
                        int aPos = (int)v.getTag();
                        TransactionFilter f = items.get(aPos);
                        if (listener != null) {
                            listener.onFilterRemove(f);
                        }
                    }
                });
            }
        }

        // Margins depend on the row's place. The header gets a large start margin. The last
        // condition, where pos equals items.size() (pos 3 with 3 filters), gets a small start and
        // a large end margin. Middle rows get only a small start margin.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
        if (pos == 0) {
            params.setMarginEnd(0);
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_larger));
        } else if (pos == items.size()) {
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_small));
            params.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.space_larger));
        } else {
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_small));
            params.setMarginEnd(0);
        }
    }

    @Override
    public int getItemCount() {
        // The header is counted only when there is at least one filter, so an empty or null list
        // shows no rows at all, not a lone header.
        return items == null || items.isEmpty() ? 0 : items.size() + 1;
    }

    public void setItems(List<TransactionFilter> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Removal matches by equals. filter must be non-null because getType is called on it, and the
     * type-105 step runs even if filter was not in the list.
     */
    public void removeItem(TransactionFilter filter) {
        if (items != null) {
            items.remove(filter);

            // Removing a type 105 filter also drops the first type 104 filter
            if (filter.getType() == 105) {
                // The Iterator allows removal while looping without a
                // ConcurrentModificationException, and break stops after the first match.
                Iterator<TransactionFilter> iterator = items.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getType() == 104) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }


    public List<TransactionFilter> getItems() {
        return items;
    }

    /**
     * Each view is looked up once. An id absent from the inflated layout gives null, which is why
     * bindItem checks each field.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView countView;
        private TextView conditionView;
        private ImageView closeView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            countView = (TextView)itemView.findViewById(R.id.tv_count);
            conditionView = (TextView)itemView.findViewById(R.id.tv_condition);
            closeView = (ImageView)itemView.findViewById(R.id.iv_close);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a condition row.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }

        return VIEW_TYPE_CONDITION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FilterViewHolder)holder, position);
    }
}
