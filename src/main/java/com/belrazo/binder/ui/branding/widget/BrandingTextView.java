/*
 * Text view whose normal text color is the branding primary color until code sets an int color,
 * which is then kept; its normal color filter is the branding tint filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class BrandingTextView extends BrandableTextView {

    private boolean hasCustomTextColor;

    private int textColor;

    public BrandingTextView(Context context) {
        super(context);
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getNormalTextColor() {
        // An int passed to setTextColor wins over branding. Before any such call, this follows
        // whatever primary color the config reports when it is asked.
        return hasCustomTextColor ? textColor : BrandingConfig.current().primaryColor();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Only this int overload marks the color as custom; other setTextColor overloads are not
        // overridden here.
        hasCustomTextColor = true;
        textColor = color;
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingConfig.current().tintFilter();
    }
}
