/*
 * Button whose background is a rounded rectangle filled with the branding accent color, darker in
 * the pressed state, with white text in both states. Each drawable getter builds a new
 * GradientDrawable from the config's current accent color, so the colors match the config at the
 * time each getter is called.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.color.BrandingColors;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;
import com.belrazo.common.framework.R;

public class MeetBgButton extends BrandableButton {

    public MeetBgButton(Context context) {
        super(context);
    }

    public MeetBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(BrandingConfig.current().accentColor());
        // The corner radius comes from the brandable_button_corner dimension, which getDimension
        // returns in pixels. The pressed drawable uses the same value, so both shapes line up.
        normalDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return normalDrawable;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        // Accent under a 0.15 dark overlay (BrandingColors.withOverlay).
        pressedDrawable.setColor(BrandingColors.withOverlay(BrandingConfig.current().accentColor(), 0.15f));
        pressedDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return pressedDrawable;
    }

    @Override
    protected int getNormalFgColor() {
        // White in both states, so only the darker background marks the pressed look.
        return Color.WHITE;
    }

    @Override
    protected int getPressedFgColor() {
        return Color.WHITE;
    }
}
