/*
 * Tints the view's image by its state. On attach and after each drawable-state change, stateFilter
 * picks the disabled or activated filter from BrandingConfig, or the subclass's own filter, and
 * sets it on the image. The button class reuses the same static rule, so both widgets choose
 * filters alike.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.ui.branding.BrandingConfig;

/**
 * Image view whose image takes the subclass's filter, the activated filter while pressed and the
 * disabled filter while disabled. Applied on attach and on every state change.
 */
public abstract class BrandableImageView extends AppCompatImageView {

    public BrandableImageView(Context context) {
        super(context);
    }

    public BrandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Used only while the view is enabled and not pressed; it is read again on every state change.
     */
    protected abstract ColorFilter getNormalColorFilter();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyBranding();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // This runs after super, so isEnabled and isPressed already show the state that triggered
        // the call.
        applyColorFilter();
    }

    /**
     * Hook for subclasses to brand more on attach; an override should call super to keep the image
     * filter.
     */
    protected void applyBranding() {
        applyColorFilter();
    }

    private void applyColorFilter() {
        setColorFilter(stateFilter(this, getNormalColorFilter()));
    }

    /** The filter of an image in {@code view}'s state: disabled, pressed or {@code normal}. */
    static ColorFilter stateFilter(View view, ColorFilter normal) {
        // Enabled is tested before pressed, so a view that is disabled and pressed at once still
        // gets the disabled filter. The method is package-private so BrandableImageButton shares
        // the rule.
        if (!view.isEnabled()) {
            return BrandingConfig.getInstance().getDisabledFilter();
        }
        // Both shared filters are read from the BrandingConfig singleton on each call, so a change
        // there shows at the next state change.
        return view.isPressed() ? BrandingConfig.getInstance().getActivatedFilter() : normal;
    }
}
