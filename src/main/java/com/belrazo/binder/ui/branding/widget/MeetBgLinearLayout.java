/*
 * Linear layout that re-tints its background with the branding accent color whenever its drawable
 * state changes, such as on press, focus or enable changes.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.util.DrawableTintUtils;

public class MeetBgLinearLayout extends LinearLayout {

    public MeetBgLinearLayout(Context context) {
        super(context);
    }

    public MeetBgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        // super runs first so the background has already taken its new state before the tint goes
        // on. The accent is read from the config on each change.
        super.drawableStateChanged();
        Drawable drawable = getBackground();
        DrawableTintUtils.tint(drawable, BrandingConfig.current().accentColor());
    }
}
