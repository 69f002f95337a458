/*
 * Colours the text and compound icons by state. On attach, the subclass's normal colour is turned
 * into a three-row ColorStateList for disabled, pressed and default, and the icon filter is
 * applied. After that, every drawable-state change only picks the icon filter again (disabled,
 * activated or the subclass's own) and sets it on each compound drawable. The text colours are not
 * read again until the next attach.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.color.BrandingColors;

/**
 * Text view in the branding colours. Subclasses give the normal text colour and the filter of the
 * compound icons; pressed text is the normal colour half faded with icons in the activated filter,
 * disabled text and icons are dimmed. Colours are read on attach, icon filters on every state change.
 */
public abstract class BrandableTextView extends AppCompatTextView {

    public BrandableTextView(Context context) {
        super(context);
    }

    public BrandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Read only in applyBranding, so a change shows only after the next attach or an explicit
     * applyBranding call.
     */
    protected abstract int getNormalTextColor();

    /**
     * Read on every state change for the enabled, unpressed icons.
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
        applyColorFilter();
    }

    protected void applyBranding() {
        // A single read of the colour feeds both the pressed and the default rows, so the two stay
        // consistent.
        int normal = getNormalTextColor();
        // ColorStateList takes the first row whose states all match, so a disabled view gets the
        // dimmed colour even while pressed, and the empty last row covers all other states. For
        // example, an enabled, pressed view matches the second row and shows the normal colour at
        // 0.5 alpha. The superclass setter is called directly, so no override of setTextColor in a
        // subclass runs here.
        super.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        BrandingConfig.current().dimmedColor(),
                        BrandingColors.withAlpha(normal, 0.5f),
                        normal
                }));
        applyColorFilter();
    }

    private void applyColorFilter() {
        ColorFilter filter;
        // Same order as the image widgets: disabled wins over pressed.
        if (!isEnabled()) {
            filter = BrandingConfig.getInstance().getDisabledFilter();
        } else if (isPressed()) {
            filter = BrandingConfig.getInstance().getActivatedFilter();
        } else {
            filter = getNormalColorFilter();
        }
        // getCompoundDrawables always gives four slots (start/left, top, end/right, bottom), and
        // unused slots are null.
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                // mutate gives this drawable its own state, so the filter does not tint other
                // views that were loaded from the same resource.
                drawable.mutate().setColorFilter(filter);
            }
        }
    }
}
