/*
 * Base row holder for CalendarView that makes the whole row clickable, forwards the adapter
 * position to onItemClick, and lets bind receive the item plus the list's selected index.
 */
package com.belrazo.mepsdk.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CalendarViewHolder extends RecyclerView.ViewHolder {

    public CalendarViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // May be RecyclerView.NO_POSITION (-1) while the list is being laid out again.
                int position = getAdapterPosition();

                onItemClick(v, position);
            }
        });
    }

    public abstract void onItemClick(View view, int position);

    public abstract void bind(Object item, int position, int current);
}
