/*
 * Image view that brands both its icon and its background. The icon gets the tint filter unless
 * enableBrandingIcon is off, and the background drawable is recolored to the flat primary color
 * with a configurable alpha. The three flags come from XML at construction and can be changed
 * later through the setters. applyBranding runs the base class branding first, then handles the
 * background.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;
import com.belrazo.common.framework.R;

public class BrandingWithAlphaBgImageView extends BrandableImageView {

    /**
     * These defaults stay when an attribute is absent from XML, because readAttributes only visits
     * attributes that are actually present.
     */
    private boolean enableBrandingBg = true;
    private boolean enableBrandingIcon = true;
    private int backgroundAlpha = 255;

    public BrandingWithAlphaBgImageView(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public BrandingWithAlphaBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public BrandingWithAlphaBgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return enableBrandingIcon ? BrandingConfig.current().tintFilter() : null;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingWithAlphaBgImageView, defStyle, 0);
        // getIndexCount counts only attributes that have values, so the loop touches only those
        // fields.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingWithAlphaBgImageView_backgroundAlpha) {
                // Passed to Drawable.setAlpha, whose range is 0 (transparent) to 255 (opaque); no
                // clamping happens here.
                backgroundAlpha = a.getInt(attr, 255);
            } else if (attr == R.styleable.BrandingWithAlphaBgImageView_enableBrandingBg) {
                enableBrandingBg = a.getBoolean(attr, true);
            } else if (attr == R.styleable.BrandingWithAlphaBgImageView_enableBrandingIcon) {
                enableBrandingIcon = a.getBoolean(attr, true);
            }
        }
        a.recycle();
    }

    @Override
    protected void applyBranding() {
        super.applyBranding();
        final int primaryColor = BrandingConfig.current().primaryColor();
        // Multiplying by black zeroes each RGB channel, then the primary is added. Every
        // background pixel therefore takes the primary's RGB and keeps its own alpha; with primary
        // 0xFF3366CC, any pixel becomes RGB (0x33, 0x66, 0xCC).
        ColorFilter filter = new LightingColorFilter(Color.BLACK, primaryColor);
        Drawable bgDrawable = this.getBackground();
        // A view with no background is left alone. The alpha is applied to the drawable itself,
        // not to the view.
        if (enableBrandingBg && bgDrawable != null) {
            bgDrawable.setColorFilter(filter);
            bgDrawable.setAlpha(backgroundAlpha);
            setBackgroundDrawable(bgDrawable);
        }
    }

    /**
     * Only stores the flag; nothing here reapplies branding or redraws the view.
     */
    public void setEnableBrandingIcon(boolean enable) {
        enableBrandingIcon = enable;
    }

    /**
     * Only stores the flag; the background changes at the next applyBranding call.
     */
    public void setEnableBrandingBg(boolean enable) {
        enableBrandingBg = enable;
    }

    /**
     * Only stored; it reaches the background at the next applyBranding call.
     */
    public void setBackgroundAlpha(int alpha) {
        this.backgroundAlpha = alpha;
    }
}
