/*
 * Relative layout whose background is tinted with the accent color while enabled and the dimmed
 * color while disabled, rechecked on every drawable state change.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.util.DrawableTintUtils;

public class MeetBgRelativeLayout extends RelativeLayout {

    public MeetBgRelativeLayout(Context context) {
        super(context);
    }

    public MeetBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = getBackground();
        // Toggling enabled refreshes the drawable state, so this branch is reevaluated on each
        // change. super.isEnabled gives the View result, bypassing any override of isEnabled.
        if(super.isEnabled())
            DrawableTintUtils.tint(drawable,BrandingConfig.current().accentColor());
        else
            DrawableTintUtils.tint(drawable,BrandingConfig.current().dimmedColor());
    }
}
