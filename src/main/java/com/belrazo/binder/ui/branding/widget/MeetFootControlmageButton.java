/*
 * Image button whose normal color filter is the branding icon filter, the same one MeetImageButton
 * uses; everything else comes from the base brandable image button.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class MeetFootControlmageButton extends BrandableImageButton {

    public MeetFootControlmageButton(Context context) {
        super(context);
    }

    public MeetFootControlmageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFootControlmageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Fetched fresh on each call, so a changed config shows up the next time the filter is
        // requested.
        return BrandingConfig.current().iconFilter();
    }
}
