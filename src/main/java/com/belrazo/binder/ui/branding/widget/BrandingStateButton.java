/*
 * Button whose look is set by calling one of three style methods; nothing is applied on
 * construction or attach. The primary style sets a pressed/normal background built from the
 * branding fill color. The two border styles use fixed drawable resources with a branding text
 * color.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.common.framework.R;

public class BrandingStateButton extends AppCompatButton {
    private StateListDrawable stateDrawable;

    public BrandingStateButton(Context context) {
        super(context);
    }


    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public BrandingStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setPrimaryStyle() {
        setTextColor(BrandingConfig.getInstance().getButtonTextColor());

        // The state drawable is built once and reused, so later calls keep the fill color read on
        // the first call.
        if (stateDrawable == null) {
            stateDrawable = createStateDrawable(R.drawable.bg_meet_button_normal);

        }
        super.setBackgroundDrawable(stateDrawable);

    }

    public void setPrimaryBorderStyle() {
        setTextColor(BrandingConfig.getInstance().getPrimaryColor());
        super.setBackgroundResource(R.drawable.bg_primary_border_button_normal);
    }

    public void setWhiteBorderStyle() {
        setTextColor(BrandingConfig.getInstance().getWhiteBorderColor());
        super.setBackgroundResource(R.drawable.bg_white_border_button_normal);
    }

    private StateListDrawable createStateDrawable(int drawableId) {
        GradientDrawable up = (GradientDrawable) getResources().getDrawable(drawableId);
        up.setColor(BrandingConfig.getInstance().getButtonFillColor());

        GradientDrawable down = (GradientDrawable) getResources().getDrawable(drawableId);
        down.setColor(BrandingConfig.getInstance().getButtonFillColor());
        down.setAlpha(150);

        // StateListDrawable picks the first matching entry, so the pressed entry must be added
        // first. A pressed button draws the copy at alpha 150 of 255, and an unpressed enabled one
        // draws the full fill. A disabled button matches neither entry and draws no background.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, down);
        drawable.addState(new int[]{android.R.attr.state_enabled}, up);
        return drawable;
    }
}
