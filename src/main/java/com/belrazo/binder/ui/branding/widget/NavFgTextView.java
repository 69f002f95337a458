/*
 * Text view for navigation areas. With a dark nav it uses the config's nav text color and dark nav
 * filter. Otherwise it uses the nav filter and the text color captured from XML at construction.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class NavFgTextView extends BrandableTextView {

    /**
     * Set once in readAttributes from android:textColor, or from the config's default text color
     * when that attribute is absent. Later setTextColor calls do not update it.
     */
    private int fallbackTextColor;

    public NavFgTextView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public NavFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingConfig.current().isNavDark() ? BrandingConfig.current().navDarkFilter() : BrandingConfig.current().navFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return BrandingConfig.current().isNavDark() ? BrandingConfig.current().navTextColor() : fallbackTextColor;
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // The one-entry attribute array makes index 0 android:textColor. The defStyle given to the
        // three-argument constructor is not passed here. If the value is a color state list,
        // getColor returns its default color.
        TypedArray array = context.obtainStyledAttributes(attributeSet, new int[] { android.R.attr.textColor });
        fallbackTextColor = array.getColor(0, BrandingConfig.current().defaultTextColor());
        array.recycle();
    }

}
