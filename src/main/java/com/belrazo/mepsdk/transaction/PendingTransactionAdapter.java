/*
 * Shows a list of pending transactions, sorted newest first whenever a list is supplied, with each
 * row holding a card view built from the transaction's card content. setItems stores and sorts the
 * list, then triggers a redraw. RecyclerView then calls onCreateViewHolder and onBindViewHolder,
 * which forward to createHolder and bindHolder. A row tap opens that transaction through
 * TransactionNavigator unless clicks are disabled.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.cards.CardsFactory;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.TransactionNavigator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PendingTransactionAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<UserBinderTransaction> items;

    /**
     * Read twice: at bind time, to tell CardsFactory whether the card is clickable, and at tap
     * time, in the row listener. setClickDisabled does not redraw, so the tap check changes at
     * once, but cards already bound keep their old setting until they are rebound.
     */
    private boolean clickDisabled = false;

    public void setClickDisabled(boolean clickDisabled) {
        this.clickDisabled = clickDisabled;
    }

    public PendingTransactionAdapter(Context context) {
        this.context = context;
    }

    public PendingHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_transaction_pending_item, parent, false);
        return new PendingHolder(itemView);
    }

    public void bindHolder(PendingHolder holder, int position) {
        UserBinderTransaction transaction = items.get(position);

        // Create item view based on card content.
        String cardContent = transaction.getCardContent();
        View cardView = CardsFactory.createItemView(context,cardContent, !clickDisabled,null);
        // Rows are recycled, so the previous card is removed before the new one is added; without
        // this a reused row would stack cards.
        holder.cardContainer.removeAllViews();
        holder.cardContainer.addView(cardView);

        // findViewById yields null when the inflated layout has no view_unread, and the unread dot
        // is then skipped.
        if(holder.unreadView != null) {
            holder.unreadView.setVisibility(transaction.isRead() ? View.GONE : View.VISIBLE);
            holder.unreadView.getBackground().setColorFilter(BrandingConfig.getInstance().getBrandingColorFilter());
        }

        // The position is stored as the row's tag on every bind and read back at tap time, so a
        // recycled row opens the transaction it currently shows.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickDisabled) {
                    return;
                }
                int position = (int) v.getTag();
                UserBinderTransaction item = items.get(position);
                TransactionNavigator.openTransaction(context, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<UserBinderTransaction> items) {
        // Collections.sort orders the passed list in place, so the caller's list takes the
        // newest-first order too.
        this.items = items;
        sortItems();
        notifyDataSetChanged();
    }

    private void sortItems() {
        Collections.sort(items, timeComparator);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PendingHolder) holder, position);
    }

    class PendingHolder extends RecyclerView.ViewHolder {

        private LinearLayout cardContainer;
        private View unreadView;

        public PendingHolder(View itemView) {
            super(itemView);
            cardContainer = (LinearLayout)itemView.findViewById(R.id.layout_card_root);
            unreadView = itemView.findViewById(R.id.view_unread);
        }

    }

    // Newest first.
    private final Comparator<UserBinderTransaction> timeComparator = new Comparator<UserBinderTransaction>() {

        @Override
        public int compare(UserBinderTransaction t0, UserBinderTransaction t1) {
            long time0 = t0.getTimestamp();
            long time1 = t1.getTimestamp();
            // Larger timestamps sort first: comparing an item at 5 with an item at 9 returns 1, so
            // the item at 9 is placed ahead.
            if (time0 > time1) return -1;
            else if (time0 == time1) return 0;
            else return 1;
        }
    };
}
