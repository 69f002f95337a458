/*
 * The base for controllers that bind a flow object to a content view. A caller passes the object
 * in with setFlowObject and draws it with updateView, then takes getContentView as the page's
 * view. The controller is also the click listener for its own buttons, and feed updates go to the
 * Listener it holds.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;

/**
 * Shows a flow object of a binder (e.g. a transaction) in a content view and redraws it when it
 * changes.
 */
public abstract class FlowDetailsController implements View.OnClickListener {
    /** Hears the binder's feed about the flow object. */
    public interface Listener {
        void onFeedUpdated(BinderFeed feed);
    }

    protected final Context context;
    protected final View content;
    protected final Listener listener;

    protected FlowDetailsController(Context context, View content, Listener listener) {
        this.context = context;
        this.content = content;
        this.listener = listener;
    }

    public View getContentView() {
        return content;
    }

    /**
     * Binding and drawing are separate calls; drawing happens only in updateView.
     */
    public abstract void setFlowObject(Object flowObject);

    public abstract void updateView();

    @Override
    public void onClick(View v) {
    }
}
