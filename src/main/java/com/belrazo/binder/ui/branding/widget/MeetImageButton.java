/*
 * Image button tinted by the branding icon filter in its normal state; all other behavior comes
 * from the brandable image button base.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class MeetImageButton extends BrandableImageButton {

    public MeetImageButton(Context context) {
        super(context);
    }

    public MeetImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Read on each call rather than cached, so the filter follows whichever config is current.
        return BrandingConfig.current().iconFilter();
    }
}
