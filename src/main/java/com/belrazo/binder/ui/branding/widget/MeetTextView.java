/*
 * Text view drawn in the branding accent color, with its drawables under the icon filter; both are
 * fetched from the current config each time the overrides are called.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class MeetTextView extends BrandableTextView {

    public MeetTextView(Context context) {
        super(context);
    }

    public MeetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getNormalTextColor() {
        // Returns the accent whatever text color was set before.
        return BrandingConfig.current().accentColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingConfig.current().iconFilter();
    }
}
