/*
 * Switch whose thumb and track are tinted on attach from optional XML colors, falling back to
 * BrandingConfig. initAttributes reads the three colors at construction. onAttachedToWindow builds
 * one three-row color list for the thumb and one for the track, and passes each to
 * DrawableTintUtils.setTint.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.util.DrawableTintUtils;
import com.belrazo.common.framework.R;

/**
 * The type Branding switch.
 */
public class BrandingSwitch extends SwitchCompat {

    /**
     * 0 means the attribute was not set. A set onColor or offColor overrides the branding color
     * for both thumb and track.
     */
    private int onColor = 0;
    private int offColor =  0;
    /**
     * Has no branding fallback; without the attribute it stays 0, and that value goes into the
     * disabled row as it is.
     */
    private int disableColor ;

    /**
     * Instantiates a new Branding switch.
     *
     * @param context the context
     */
    public BrandingSwitch(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    /**
     * Instantiates a new Branding switch.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    /**
     * Instantiates a new Branding switch.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BrandingSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingSwitch, defStyle, 0);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            final int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingSwitch_onColor) {
                onColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingSwitch_offColor) {
                offColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingSwitch_disableColor) {
                disableColor = a.getColor(attr, 0);
            }
        }

        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Colors are resolved on each attach, so a change in BrandingConfig shows once the view is
        // re-attached.
        int backgroundOnColor = onColor != 0 ? onColor : BrandingConfig.getInstance().getPrimaryColor();

        int backgroundOffColor = offColor != 0 ? offColor : BrandingConfig.getInstance().getThumbOffColor();

        int[] thumEnableColors = new int[]{
                backgroundOnColor,
                disableColor,
                backgroundOffColor,
        };
        // The first matching row wins. A checked, enabled switch takes row one. A checked but
        // disabled one fails row one and takes disableColor. An unchecked, enabled one falls
        // through to the empty default row.
        int[][] thumEnableStates =
                {
                        {android.R.attr.state_checked, android.R.attr.state_enabled}, // checked and enabled
                        {-android.R.attr.state_enabled}, // disabled
                        {} // default
                };
        ColorStateList thumColorStateList = new ColorStateList(thumEnableStates, thumEnableColors);
        DrawableTintUtils.setTint(getThumbDrawable(), thumColorStateList);

        int accentColor = BrandingConfig.getInstance().getAccentColor();

        // The track's on color falls back to the accent color, not the primary color used for the
        // thumb.
        backgroundOnColor = onColor != 0 ? onColor : accentColor;

        backgroundOffColor = offColor != 0 ? offColor : BrandingConfig.getInstance().getTrackOffColor();

        int[] trackColors = new int[]{
                backgroundOnColor,
                disableColor,
                backgroundOffColor,
        };
        int[][] trackEnableStates =
                {
                        {android.R.attr.state_checked, android.R.attr.state_enabled}, // checked and enabled
                        {-android.R.attr.state_enabled}, // disabled
                        {} // default
                };
        ColorStateList trackColorStateList = new ColorStateList(trackEnableStates, trackColors);
        DrawableTintUtils.setTint(getTrackDrawable(), trackColorStateList);
    }
}
