/*
 * Image button for navigation areas that picks its filter by the config's nav mode: the dark nav
 * filter when isNavDark is true, the regular nav filter otherwise.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class NavFgImageButton extends BrandableImageButton {

    public NavFgImageButton(Context context) {
        super(context);
    }

    public NavFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavFgImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // The mode and the filter are both read at call time, so switching nav mode in the config
        // changes the next filter returned.
        if(BrandingConfig.current().isNavDark()){
            return BrandingConfig.current().navDarkFilter();
        }
        return BrandingConfig.current().navFilter();
    }

}
