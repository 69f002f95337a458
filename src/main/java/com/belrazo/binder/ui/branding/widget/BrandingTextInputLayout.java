/*
 * Text input layout that takes its focused hint color from the current branding config, and for
 * the outline type its stroke color too. readAttributes picks the background type from XML during
 * construction. applyBranding then runs on every attach and passes the primary color to
 * setEnableColor, which builds the hint color list and applies either a flat box fill or an
 * outline background. Disabling writes a fixed disabled color into the superclass's private field
 * before the state changes, whether it comes from android:enabled=false in XML or a later
 * setEnabled(false).
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import com.belrazo.binder.ui.annotation.util.DensityUtils;
import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.common.framework.R;

import java.lang.reflect.Field;

public class BrandingTextInputLayout extends TextInputLayout {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    /**
     * Values of the mx_background_type attribute; setEnableColor treats any other value like
     * TYPE_FILLED_BACKGROUND.
     */
    private static final int TYPE_FILLED_BACKGROUND = 1;
    private static final int TYPE_PRIMARY_OUTLINE = 2;

    private int backgroundType = TYPE_FILLED_BACKGROUND;


    public BrandingTextInputLayout(Context context) {
        super(context);
        // No AttributeSet here, so no XML values are read and android:enabled is not checked.
        readAttributes(context, null, 0);
    }

    public BrandingTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);

        // android:enabled is read straight from the raw XML with a default of true. Only an
        // explicit false disables the view, and that goes through the overridden setEnabled.
        boolean enabled = attrs.getAttributeBooleanValue(ANDROID_NAMESPACE, "enabled", true);
        if (!enabled) {
            setEnabled(false);
        }
    }

    public BrandingTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);

        boolean enabled = attrs.getAttributeBooleanValue(ANDROID_NAMESPACE, "enabled", true);
        if (!enabled) {
            setEnabled(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Branding is applied on every attach, so a view reattached after the config changes picks
        // up the primary color current at that time.
        applyBranding();
    }

    protected void applyBranding() {
        setEnableColor(BrandingConfig.current().primaryColor());
    }

    /**
     * Public, so a caller can re-theme with a color other than the primary. Each call overwrites
     * the hint colors and background set by the previous one.
     */
    public void setEnableColor(int enableColor) {
        final int defaultBgColor = 0x5fdde2eb;

        // ColorStateList takes the first state set that matches, so a focused but disabled field
        // gets the disabled color. The empty set matches anything and must stay last.
        int[][] states = new int[][]{
            new int[]{-android.R.attr.state_enabled},               // disabled
            new int[]{android.R.attr.state_focused},                // focused
            new int[]{}                                             // default
        };
        int[] textColors = new int[]{
            0xffbcc2cc,                                             // disabled
            enableColor,                                             // focused
            0xff606369                                              // default
        };
        ColorStateList textColorStateList = new ColorStateList(states, textColors);
        setDefaultHintTextColor(textColorStateList);

        // An unknown backgroundType falls through to default and gets the same flat box fill as
        // the filled type.
        switch (backgroundType) {
            case TYPE_FILLED_BACKGROUND:
                setBoxBackgroundColor(defaultBgColor);
                break;
            case TYPE_PRIMARY_OUTLINE:
                // The outline replaces the whole background. Only left and right padding are
                // reset, to DensityUtils.toPx of 12; top and bottom keep their current values.
                setBackground(createOutlineBackground());
                int paddingH = DensityUtils.toPx(getContext(), 12.0F);
                setPadding(paddingH, getPaddingTop(), paddingH, getPaddingBottom());
                break;
            default:
                setBoxBackgroundColor(defaultBgColor);
                break;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingTextInputLayout, defStyle, 0);
        backgroundType = a.getInt(R.styleable.BrandingTextInputLayout_mx_background_type, TYPE_FILLED_BACKGROUND);
        // recycle hands the TypedArray back, so it must not be read after this line.
        a.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The disabled color is written before super.setEnabled, so it is already in place when
        // the superclass handles the new state. Enabling leaves the field as it is.
        if (!enabled) {
            forceDisabledColor();
        }
        super.setEnabled(enabled);
    }

    // Sets TextInputLayout's private disabled color through reflection.
    private void forceDisabledColor() {
        try {
            // getDeclaredField looks only at fields declared on TextInputLayout itself. If the
            // name is absent, the exception is printed and the library's own disabled color stays.
            Field disabledColorField = TextInputLayout.class.getDeclaredField("disabledColor");
            disabledColorField.setAccessible(true);
            // Same value as the disabled entry of the hint color list in setEnableColor.
            disabledColorField.setInt(this, 0xffbcc2cc);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private Drawable createOutlineBackground() {
        // The unfocused stroke uses the neutral fill resource color. The focused stroke uses the
        // primary color, read fresh on each call.
        int defaultColor = getContext().getResources().getColor(R.color.transaction_neutral_fill);
        int focusedColor = BrandingConfig.current().primaryColor();
        final int[][] states = new int[][]{
            new int[]{android.R.attr.state_focused}, // focused
            new int[]{} // default
        };

        final int[] colors = new int[]{
            focusedColor,
            defaultColor
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // Corner radius is in raw pixels; unlike the stroke width, it is not passed through
        // DensityUtils.toPx.
        gradientDrawable.setCornerRadius(3f);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // setStroke with a ColorStateList exists only from Lollipop. Below it the drawable has
        // neither stroke nor fill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gradientDrawable.setStroke(DensityUtils.toPx(getContext(), 2.0F), colorStateList);
        }

        return gradientDrawable;
    }
}
