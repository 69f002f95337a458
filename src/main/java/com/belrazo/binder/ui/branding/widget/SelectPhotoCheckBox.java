/*
 * Photo-selection check box that shows the branding checked drawable when checked and
 * member_photo_check_off when not. The icon is refreshed whenever the view attaches and after each
 * setChecked call.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.common.framework.R;

public class SelectPhotoCheckBox extends AppCompatCheckBox {

    public SelectPhotoCheckBox(Context context) {
        super(context);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateCheckIcon();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Runs after super.setChecked, so isChecked already returns the new state when the icon is
        // chosen.
        updateCheckIcon();
    }

    private void updateCheckIcon() {
        Drawable[] compoundDrawables = getCompoundDrawables();
        // A filled left compound slot (index 0 of left, top, right, bottom) decides placement. If
        // it is filled, the icon goes there at its intrinsic bounds; otherwise it replaces the
        // button drawable.
        if (compoundDrawables[0] != null) {
            if (isChecked()) {
                setCompoundDrawablesWithIntrinsicBounds(
                    BrandingConfig.current().checkedDrawable(), null, null, null);
            } else {
                // This overload takes resource ids, and 0 means no drawable for the other three
                // slots.
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_photo_check_off, 0, 0, 0);
            }
        } else {
            if (isChecked()) {
                setButtonDrawable(BrandingConfig.current().checkedDrawable());
            } else {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.member_photo_check_off);
                setButtonDrawable(drawable);
            }
        }
    }
}
