/*
 * Tints the button's image by its state, using the same rule as the image view. On attach and
 * after every drawable-state change, it asks BrandableImageView.stateFilter for the filter for the
 * current state and sets it on the image.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * Image button whose image takes the subclass's filter, the activated filter while pressed and the
 * disabled filter while disabled. Applied on attach and on every state change.
 */
public abstract class BrandableImageButton extends AppCompatImageButton {

    public BrandableImageButton(Context context) {
        super(context);
    }

    public BrandableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The filter for the enabled, unpressed state; it is read again on every state change, so the
     * value it returns can change between calls.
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
        // This runs after super has updated the drawable state, so the enabled and pressed flags
        // it reads are already the new ones.
        applyColorFilter();
    }

    /**
     * Subclasses that brand more than the image override this and call super, which keeps the
     * state filter.
     */
    protected void applyBranding() {
        applyColorFilter();
    }

    private void applyColorFilter() {
        setColorFilter(BrandableImageView.stateFilter(this, getNormalColorFilter()));
    }
}
