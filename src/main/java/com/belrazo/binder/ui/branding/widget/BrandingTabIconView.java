package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;

/**
 * The type Branding tab icon view.
 */
public class BrandingTabIconView extends AppCompatImageView {

    /**
     * Instantiates a new Branding tab icon view.
     *
     * @param context the context
     */
    public BrandingTabIconView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Branding tab icon view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BrandingTabIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Branding tab icon view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BrandingTabIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * On every drawable state change, selected gives the activated filter and anything else gives
     * the unselected filter. The icon therefore follows the tab selection.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (super.isSelected()) {
            super.setColorFilter(BrandingConfig.getInstance().getActivatedFilter());
        } else {
            super.setColorFilter(BrandingConfig.getInstance().getUnselectedFilter());
        }
    }
}
