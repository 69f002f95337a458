/*
 * Builds its state-dependent background and text colours from four abstract hooks each time the
 * button is attached to a window, so the subclass's drawables and colours are read fresh then.
 * Being protected, applyBranding can also be called again by a subclass to rebuild them.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;

/**
 * Button whose background and text follow its state: the subclass gives the normal and pressed
 * backgrounds and text colours; a disabled button shows the normal background in the disabled
 * filter. Built on attach.
 */
public abstract class BrandableButton extends AppCompatButton {

    public BrandableButton(Context context) {
        super(context);
    }

    public BrandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract Drawable getNormalBgDrawable();

    protected abstract Drawable getPressedBgDrawalbe();

    protected abstract int getNormalFgColor();

    protected abstract int getPressedFgColor();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Branding is applied on attach rather than in the constructors. The abstract hooks
        // therefore run after the subclass is fully constructed and its fields are set.
        applyBranding();
    }

    protected void applyBranding() {
        // getNormalBgDrawable is called twice and the disabled filter is set only on this first
        // result. This relies on each call returning a separate drawable.
        Drawable disabled = getNormalBgDrawable();
        disabled.setColorFilter(BrandingConfig.getInstance().getDisabledFilter());
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable picks the first entry that matches, so order matters. Disabled is
        // checked before pressed, and the empty set last matches every other state.
        background.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        background.addState(new int[]{android.R.attr.state_pressed}, getPressedBgDrawalbe());
        background.addState(new int[]{}, getNormalBgDrawable());
        setBackground(background);
        // The text colours have no disabled entry, so a disabled button's text keeps the normal
        // colour.
        setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        getPressedFgColor(),
                        getNormalFgColor()
                }));
    }
}
