/*
 * Changes a single behaviour of LinearLayoutManager and keeps the default vertical orientation of
 * its one-argument constructor.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for lists whose adapters swap all their items at once: without
 * predictive animations, such a swap cannot leave the layout with stale positions.
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {
    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView skips the predictive pre-layout pass and animates only from the
        // final layout.
        return false;
    }
}
