package com.belrazo.binder.ui.branding.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.ui.branding.BrandingConfig;

/**
 * The type Branding spinner.
 */
public class BrandingSpinner extends AppCompatSpinner {

    /**
     * Instantiates a new Branding spinner.
     *
     * @param context the context
     */
    public BrandingSpinner(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Branding spinner.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BrandingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Branding spinner.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BrandingSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTint();
    }

    /**
     * With SRC_IN the tint replaces the background's colour wherever the background is drawn,
     * keeping only its shape.
     */
    @SuppressLint("RestrictedApi")
    protected void applyTint() {
        int primaryColor = BrandingConfig.getInstance().getPrimaryColor();
        int color = 0xff8d9199;
        setSupportBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        // The first row applies only when the spinner is focused and its window is not. The empty
        // row matches everything else and gives the grey.
        setSupportBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_focused, -android.R.attr.state_window_focused},
                        new int[]{},
                },
                new int[]{
                        primaryColor,
                        color,
                }
        ));

        // Focus is allowed in touch mode so a tap gives the spinner focus. Gaining focus then
        // turns into a click that opens the dropdown.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The window-token check keeps a focus change while the view is detached from
                // trying to open the popup.
                if (hasFocus && getWindowToken() != null) {
                    performClick();
                }
            }
        });
    }
}
