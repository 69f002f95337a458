/*
 * Image view tinted with the branding icon filter. The filter is set as soon as each constructor
 * finishes and is also returned as the normal filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class MeetImageView extends BrandableImageView {

    public MeetImageView(Context context) {
        super(context);
        applyTint();
    }

    public MeetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public MeetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingConfig.current().iconFilter();
    }

    private void applyTint() {
        // Runs after the base constructor, so this filter replaces any filter set there. It
        // reflects the config at construction time.
        setColorFilter(getNormalColorFilter());
    }
}
