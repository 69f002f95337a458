/*
 * Shows a selectable list of transaction type names and tracks which ones are selected, in single
 * or multiple choice. A tap updates the shared selection list, reports it to the
 * TypeSelectionListener and redraws all rows. Each bind marks a row as selected by checking
 * whether its name is in that list. Selection is kept by name, not position, so it survives a new
 * items list as long as the names match.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> items;
    private List<String> selectedItems = new ArrayList<>();
    private TypeSelectionListener listener;
    /**
     * Only the exact string single_choiceMode gives single choice, where a tap replaces the
     * selection. Any other value set through setChoiceMode makes taps toggle names in and out.
     */
    private String choiceMode = "single_choiceMode";

    public TransactionTypeAdapter(Context context,
                                   TypeSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TypeHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_transaction_type_item, parent, false);
        return new TypeHolder(itemView);
    }

    public void bindHolder(TypeHolder holder, int position) {
        holder.titleView.setText(items.get(position));
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (TextUtils.equals(choiceMode, "single_choiceMode")) {
                    selectedItems.clear();
                    selectedItems.add(items.get(position));
                } else {
                    // Selection is by value, so two rows with the same name are selected and
                    // toggled together.
                    if (selectedItems.contains(items.get(position))) {
                        selectedItems.remove(items.get(position));
                    } else {
                        selectedItems.add(items.get(position));
                    }
                }

                if (listener != null) {
                    // The listener receives the adapter's own selection list, not a copy, so its
                    // contents change as later taps change the selection.
                    listener.onSelectionChanged(selectedItems);
                }
                // Every row is rebound because, in single choice, the previously selected row must
                // lose its check mark too.
                notifyDataSetChanged();
            }
        });

        boolean isSelected = selectedItems.contains(items.get(position));
        holder.checkView.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        if (isSelected) {
            // Selected rows show the branding color at 10% opacity. Unselected rows reset to
            // opaque white, which recycled rows need since they may still carry the selected look.
            holder.backgroundView.setBackgroundColor(BrandingConfig.getInstance().getBrandingColor());
            holder.backgroundView.setAlpha(0.1f);
        } else {
            holder.backgroundView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.backgroundView.setAlpha(1f);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TypeHolder) holder, position);
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The listener is told of the now-empty selection, and the rows are redrawn without it.
     */
    public void clearSelection() {
        if(selectedItems != null) {
            selectedItems.clear();
        }
        notifyDataSetChanged();

        if (listener != null) {
            listener.onSelectionChanged(selectedItems);
        }
    }

    public void setSelectedItems(List<String> items) {
        // A null list clears the selection. Neither branch redraws rows or calls the listener, so
        // the change shows only after the next bind.
        if (items == null) {
            if (selectedItems != null) {
                selectedItems.clear();
            }
            return;
        }

        if (selectedItems != null) {
            // The caller's list itself becomes the selection, so later taps add names to and
            // remove them from that list.
            selectedItems = items;
        }
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }

    public void setChoiceMode(String mode) {
        this.choiceMode = mode;
    }

    class TypeHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView checkView;
        private View backgroundView;

        public TypeHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_type);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            backgroundView = itemView.findViewById(R.id.layout_bg);
        }
    }

    interface TypeSelectionListener {
        void onSelectionChanged(List<String> items);
    }
}
