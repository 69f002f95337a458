/*
 * Text input field whose underline, cursor and text colors are set from the branding primary color
 * on attach. initAttributes reads an optional default underline color at construction.
 * setEnableColor tints the background by enabled and focused state, recolors the cursor by
 * reflecting into private TextView fields, and sets fixed text colors for enabled and disabled.
 * getHint also reads a private field on some devices.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.common.framework.R;

import java.lang.reflect.Field;

/**
 * The type Branding text input edit text.
 */
public class BrandingTextInputEditText extends TextInputEditText {

    /**
     * Read from XML, 0 when absent; used for the underline when the field is enabled but
     * unfocused.
     */
    private int defaultUnderlineColor;
    /**
     * Set equal to the default color here and used for the disabled underline.
     */
    private int underlineColor;

    /**
     * Instantiates a new Branding text input edit text.
     *
     * @param context the context
     */
    public BrandingTextInputEditText(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    /**
     * Instantiates a new Branding text input edit text.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BrandingTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    /**
     * Instantiates a new Branding text input edit text.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BrandingTextInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyEnableColor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CharSequence getHint() {
        // When the upper-cased manufacturer string contains the checked marker, the hint is read
        // straight from TextView's private field, bypassing any hint override above TextView. If
        // the reflection fails, the normal getHint result is returned.
        if (Build.MANUFACTURER.toUpperCase().contains("MEIZU")) {
            try {
                return getSuperHintHack();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return super.getHint();
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingTextInputEdit, defStyle, 0);
        defaultUnderlineColor = a.getColor(R.styleable.BrandingTextInputEdit_mx_default_underline_color, 0);
        underlineColor = defaultUnderlineColor;
        a.recycle();
    }

    /**
     * Apply enable color.
     */
    protected void applyEnableColor() {
        setEnableColor(BrandingConfig.getInstance().getPrimaryColor());
    }

    /**
     * Sets enable color.
     *
     * @param enableColor the enable color
     */
    @SuppressLint("RestrictedApi")
    public void setEnableColor(int enableColor) {
        // Rows resolve in order: disabled gives underlineColor, enabled and focused gives
        // enableColor, and anything else gives the default underline color.
        setSupportBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_focused},
                        new int[]{}
                },
                new int[]{
                        underlineColor,
                        enableColor,
                        defaultUnderlineColor,
                }
        ));

        //private field
        try {
            // The cursor resource id and the Editor instance are both private TextView fields. If
            // either lookup fails, or the resource cannot be loaded, the exception is caught and
            // printed, and the cursor keeps its colors.
            Field f_mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            f_mCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = f_mCursorDrawableRes.getInt(this); //光标图片id

            Field f_mEditor = TextView.class.getDeclaredField("mEditor");
            f_mEditor.setAccessible(true);
            Object obj_editor = f_mEditor.get(this);//mEditor 光标图片所在类

            //设置光标颜色
            Drawable drawable = ContextCompat.getDrawable(getContext(), mCursorDrawableRes);
            // SRC_IN keeps the drawable's shape and alpha but paints every visible pixel in
            // enableColor.
            drawable.setColorFilter(enableColor, PorterDuff.Mode.SRC_IN);

            // The same tinted drawable fills both slots of the Editor's cursor array.
            Drawable[] drawables = new Drawable[]{drawable, drawable};
            Field f_mCursorDrawable = obj_editor.getClass().getDeclaredField("mCursorDrawable");
            f_mCursorDrawable.setAccessible(true);
            f_mCursorDrawable.set(obj_editor, drawables);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the reflection block, so the text colors are set even when the cursor tint
        // failed.
        setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{
                        -4406580,
                        -14737114
                }
        ));
    }

    private CharSequence getSuperHintHack() throws NoSuchFieldException, IllegalAccessException {
        Field field = TextView.class.getDeclaredField("mHint");
        field.setAccessible(true);
        return (CharSequence) field.get(this);
    }
}
