/*
 * Check box that shows the branding checked drawable when checked and the fixed member_check_off
 * drawable when not, refreshed on attach and on every setChecked. updateCheckIcon puts the icon in
 * the left compound slot if that slot is already filled, and otherwise in the button slot.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.common.framework.R;

public class SelectCheckBox extends AppCompatCheckBox {

    public SelectCheckBox(Context context) {
        super(context);
    }

    public SelectCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies on attach so the checked icon matches the config current at that time, not
        // only the one seen at the last setChecked.
        updateCheckIcon();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateCheckIcon();
    }

    private void updateCheckIcon() {
        Drawable[] compoundDrawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 0 is the left drawable.
        // This branch refills the left slot, so once it is taken every later update stays there,
        // as long as checkedDrawable is not null.
        if (compoundDrawables[0] != null) {
            if (isChecked()) {
                setCompoundDrawablesWithIntrinsicBounds(
                    BrandingConfig.current().checkedDrawable(), null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_check_off, 0, 0, 0);
            }
        } else {
            if (isChecked()) {
                setButtonDrawable(BrandingConfig.current().checkedDrawable());
            } else {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.member_check_off);
                setButtonDrawable(drawable);
            }
        }
    }
}
