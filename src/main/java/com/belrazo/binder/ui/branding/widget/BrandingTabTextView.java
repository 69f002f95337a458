package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.common.framework.R;

/**
 * The type Branding tab text view.
 */
public class BrandingTabTextView extends AppCompatTextView {

    /**
     * The list is built on the first attach and kept. A later change to the primary colour does
     * not reach this view.
     */
    private ColorStateList textColors;

    /**
     * Instantiates a new Branding tab text view.
     *
     * @param context the context
     */
    public BrandingTabTextView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Branding tab text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BrandingTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Branding tab text view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BrandingTabTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The branding transform runs on the current text at each attach. Empty text is skipped.
        if (!TextUtils.isEmpty(getText())) {
            setText(BrandingConfig.getInstance().transformText(getText().toString()));
        }
        applyTextColor();
    }

    private void applyTextColor(){
        if(textColors == null) {
            textColors = createColorStateList(BinderApplication.getColor( R.color.clr_slide_text), BrandingConfig.getInstance().getPrimaryColor());
        }
        super.setTextColor(textColors);
    }

    /**
     * Keyed on the selected state, unlike the radio button's checked state. Unselected uses
     * clr_slide_text and selected uses primary.
     */
    private ColorStateList createColorStateList(int defaultColor, int activateColor) {
        int[] colors = new int[]{defaultColor, activateColor};
        int[][] states = new int[2][];
        states[0] = new int[]{ - android.R.attr.state_selected};
        states[1] = new int[]{android.R.attr.state_selected};
        return new ColorStateList(states, colors);
    }
}
