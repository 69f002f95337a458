/*
 * Text view that uses the branding foreground palette: text in the config's text color and
 * drawables under the foreground filter. Both are fetched from the current config whenever the
 * overrides are called.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class MeetFgTextView extends BrandableTextView {

    public MeetFgTextView(Context context) {
        super(context);
    }

    public MeetFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getNormalTextColor() {
        // Unlike BrandingTextView, a setTextColor call does not change what this override returns.
        return BrandingConfig.current().textColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingConfig.current().fgFilter();
    }
}
