/*
 * Builds in code a vertical, centred layout of two text views, a larger title above a centred info
 * line, filled only through setTitle and setInfo.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown in place of an empty list: a title and a line of information.
 */
public class MXNoDataView extends LinearLayout {
    private final TextView titleView;
    private final TextView infoView;

    /**
     * The only constructor takes an AttributeSet, so the view can be inflated from XML but has no
     * context-only constructor.
     */
    public MXNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        // The 18 is in scaled pixels, the unit TextView.setTextSize(float) uses.
        titleView.setTextSize(18);
        infoView = new TextView(context);
        infoView.setGravity(Gravity.CENTER);
        addView(titleView);
        addView(infoView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setInfo(String info) {
        infoView.setText(info);
    }
}
