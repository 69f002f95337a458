package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;

/**
 * The type Branding tab layout.
 */
public class BrandingTabLayout extends TabLayout {

    /**
     * Instantiates a new Branding tab layout.
     *
     * @param context the context
     */
    public BrandingTabLayout(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Branding tab layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BrandingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Branding tab layout.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BrandingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        // Running on every attach overrides any background set in XML with the current branding
        // primary colour.
        super.onAttachedToWindow();
        applyBackground();
    }

    protected void applyBackground() {
        // The whole tab strip is filled with the primary colour.
        setBackgroundColor(BrandingConfig.getInstance().getPrimaryColor());
    }
}
