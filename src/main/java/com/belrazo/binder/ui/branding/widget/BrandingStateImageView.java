/*
 * Image view that recolors its drawable each time the drawable state changes, checking activated
 * first, then enabled, then disabled. Each state uses its own filter from XML attributes or
 * setters, and falls back to the matching BrandingConfig filter when none is set.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.common.framework.R;

public class BrandingStateImageView extends AppCompatImageView {
    /**
     * A null filter means the state has no color of its own, and the BrandingConfig filter is used
     * instead.
     */
    private ColorFilter defaultFilter = null;
    private ColorFilter activateFilter = null;
    private ColorFilter disableFilter = null;

    public BrandingStateImageView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingStateImageView, defStyle, 0);
        int defaultColor = 0;
        int activateColor = 0;
        int disableColor = 0;
        // getIndexCount covers only the attributes actually present, so absent ones keep 0.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            final int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingStateImageView_defaultColor) {
                defaultColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_activateColor) {
                activateColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_disableColor) {
                disableColor = a.getColor(attr, 0);
            }
        }

        a.recycle();

        // A color of 0 is treated as unset. A LightingColorFilter with black as multiplier zeroes
        // each pixel's RGB and then adds the color, so a pixel of (200, 50, 10) becomes the given
        // color while its alpha is kept. The image renders as a solid silhouette in that color.
        if (defaultColor != 0) {
            defaultFilter = new LightingColorFilter(Color.BLACK, defaultColor);
        }

        if (activateColor != 0) {
            activateFilter = new LightingColorFilter(Color.BLACK, activateColor);
        }

        if (disableColor != 0) {
            disableFilter = new LightingColorFilter(Color.BLACK, disableColor);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Activated takes priority, so an activated view gets the activated filter even when it is
        // disabled.
        if (super.isActivated()) {
            super.setColorFilter(activateFilter != null ? activateFilter : BrandingConfig.getInstance().getActivatedFilter());
        } else if(super.isEnabled()){
            super.setColorFilter(defaultFilter != null ? defaultFilter : BrandingConfig.getInstance().getDefaultFilter());
        } else {
            super.setColorFilter(disableFilter != null ? disableFilter : BrandingConfig.getInstance().getDisabledFilter());
        }
    }

    /**
     * Unlike XML, 0 is accepted here and produces a black silhouette. The new filter shows only
     * after the next drawable state change.
     */
    public void setDefaultColor(int color) {
        defaultFilter = new LightingColorFilter(Color.BLACK, color);
    }

    public void setActivateDefaultColor(int color) {
        activateFilter = new LightingColorFilter(Color.BLACK, color);
    }

    public void setDisableDefaultColor(int color) {
        disableFilter = new LightingColorFilter(Color.BLACK, color);
    }
}
