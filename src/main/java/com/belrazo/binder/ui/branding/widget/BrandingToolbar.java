/*
 * Toolbar whose background is set to a solid branding primary color each time it attaches to a
 * window, replacing any background given in XML.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;

public class BrandingToolbar extends Toolbar {

    public BrandingToolbar(Context context) {
        super(context);
    }

    public BrandingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyBranding();
    }

    /**
     * Subclasses can override this. The color is read at attach time, so a later config change
     * shows only after a reattach.
     */
    protected void applyBranding() {
        setBackgroundColor(BrandingConfig.current().primaryColor());
    }
}
