/*
 * Image button whose normal color filter is the branding foreground filter; other behavior comes
 * from the base brandable image button.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class MeetFgImageButton extends BrandableImageButton {

    public MeetFgImageButton(Context context) {
        super(context);
    }

    public MeetFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Fetched from the config on each call, so the filter reflects the config at that time.
        return BrandingConfig.current().fgFilter();
    }
}
