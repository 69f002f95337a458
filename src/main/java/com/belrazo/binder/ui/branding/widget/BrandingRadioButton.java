/*
 * Radio button whose label, button and compound drawables follow the BrandingConfig primary color
 * according to checked state. A two-entry color list built at construction drives both the text
 * color and the button tint. Attaching to a window applies text color, drawable filters, button
 * tint and a text transform. Every setChecked call re-applies the text color and drawable filters
 * so they track the new state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.common.framework.R;

import java.lang.reflect.Field;

/**
 * The type Branding radio button.
 */
public class BrandingRadioButton extends AppCompatRadioButton {

    /**
     * Shared by text color and button tint; maps unchecked to the clr_slide_text resource color
     * and checked to the primary color read when the list was built.
     */
    private ColorStateList tintList;

    /**
     * Instantiates a new Branding radio button.
     *
     * @param context the context
     */
    public BrandingRadioButton(Context context) {
        super(context);
        initTint();
    }

    /**
     * Instantiates a new Branding radio button.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BrandingRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTint();
    }

    /**
     * Instantiates a new Branding radio button.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTint();
    }

    private void initTint() {
        int primaryColor = BrandingConfig.getInstance().getPrimaryColor();
        tintList = createColorStateList(BinderApplication.getColor(R.color.clr_slide_text), primaryColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTextColor();
        applyCompoundFilters();
        applyButtonTint();
        // Runs on every attach against the text as it currently stands; empty or null text is
        // skipped.
        if (!TextUtils.isEmpty(getText())) {
            setText(BrandingConfig.getInstance().transformText(getText().toString()));
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // The CompoundButton constructor can call setChecked before initTint has run, which is why
        // applyTextColor rebuilds a null tintList instead of assuming it exists.
        super.setChecked(checked);
        applyTextColor();
        applyCompoundFilters();
    }

    private void applyTextColor() {
        if (tintList == null) {
            tintList = createColorStateList(BinderApplication.getColor(R.color.clr_slide_text), BrandingConfig.getInstance().getPrimaryColor());
        }
        super.setTextColor(tintList);
    }

    private void applyButtonTint() {
        // Lollipop and later take the tint list directly. From Jelly Bean up to Lollipop,
        // CompoundButton's private button drawable is fetched by reflection, tinted and set back.
        // Below Jelly Bean the button keeps its own colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setButtonTintList(tintList);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field mButtonDrawableField = CompoundButton.class.getDeclaredField("mButtonDrawable"); // Get button's field
                mButtonDrawableField.setAccessible(true); // Allow modification on the field
                Drawable mButtonDrawable = (Drawable) mButtonDrawableField.get(this); // Get drawable from current radio button
                if (mButtonDrawable != null) {
                    DrawableCompat.setTintList(mButtonDrawable, tintList); // Change color of that drawable
                    super.setButtonDrawable(mButtonDrawable); // Apply the changed drawable to the radio button
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void applyCompoundFilters() {
        // getCompoundDrawables returns left, top, right and bottom in that order. Each non-null
        // slot is mutated first so the filter does not reach other views that share the drawable's
        // state. It then gets the activated filter when checked and the disabled filter otherwise.
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) {
            return;
        }
        ColorFilter activatedFilter = BrandingConfig.getInstance().getActivatedFilter();
        ColorFilter unselectedFilter = BrandingConfig.getInstance().getDisabledFilter();

        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            drawables[0].mutate().setColorFilter(super.isChecked() ? activatedFilter : unselectedFilter);
        }

        if (drawables != null && drawables.length > 1 && drawables[1] != null) {
            drawables[1].mutate().setColorFilter(super.isChecked() ? activatedFilter : unselectedFilter);
        }

        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            drawables[2].mutate().setColorFilter(super.isChecked() ? activatedFilter : unselectedFilter);
        }

        if (drawables != null && drawables.length > 3 && drawables[3] != null) {
            drawables[3].mutate().setColorFilter(super.isChecked() ? activatedFilter : unselectedFilter);
        }
    }

    /**
     * A checked button fails row one and matches row two, so checked gives activateColor and
     * unchecked gives defaultColor.
     */
    private ColorStateList createColorStateList(int defaultColor, int activateColor) {
        int[] colors = new int[]{defaultColor, activateColor};
        int[][] states = new int[2][];
        states[0] = new int[]{-android.R.attr.state_checked};
        states[1] = new int[]{android.R.attr.state_checked};
        return new ColorStateList(states, colors);
    }
}
