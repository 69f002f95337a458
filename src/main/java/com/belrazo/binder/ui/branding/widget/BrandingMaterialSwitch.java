/*
 * Tints a SwitchCompat's thumb, track and background from the BrandingConfig primary and accent
 * colors each time the view is attached to a window. applyTint builds one color list for the thumb
 * and one for the track, each keyed on checked and enabled state. It then recolors the background:
 * on Lollipop and later it resets the color of an existing ripple, and before Lollipop it replaces
 * the background with a tinted white shape.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.color.BrandingColors;

public class BrandingMaterialSwitch extends SwitchCompat {

    public BrandingMaterialSwitch(Context context) {
        super(context);
    }

    public BrandingMaterialSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingMaterialSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTint();
    }

    /**
     * Reads the branding colors on every call, so re-attaching the view picks up whatever
     * BrandingConfig holds at that moment; it is protected so subclasses can override or re-run
     * it.
     */
    protected void applyTint() {
        int primaryColor = BrandingConfig.getInstance().getPrimaryColor();
        int accentColor = BrandingConfig.getInstance().getAccentColor();
        int trackOnColor = BrandingColors.withAlpha(accentColor, 0.35f); // 轨道选中透明度
        int trackOffColor = 0xFFBCC2CC; // 轨道未选中灰色
        int thumbOffColor = Color.WHITE; // Thumb未选中白色

        // Thumb颜色：选中=品牌色，未选中=白色
        ColorStateList thumbTint = new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
            },
            new int[]{
                0xFFF0F2F5, // 禁止未选中
                accentColor,            // 禁止选中
                thumbOffColor,      // 未选中
                primaryColor        // 选中
            }
        );
        // A ColorStateList returns the first row whose states all match, so the disabled rows must
        // come before the bare checked rows. A disabled, unchecked switch matches row one and gets
        // the fixed pale color. An enabled, unchecked switch fails rows one and two and takes
        // thumbOffColor from row three.
        setThumbTintList(thumbTint);

        // 轨道颜色：选中=强调色，未选中=灰色
        ColorStateList trackTint = new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
            },
            new int[]{
                0xFFDDE2EB, // 禁止未选中
                trackOnColor,    // 禁止选中
                trackOffColor,   // 未选中
                accentColor      // 选中
            }
        );
        // The track list uses the same row order. A disabled, checked switch lands on row two and
        // shows trackOnColor, the accent at reduced alpha, while an enabled, checked one shows the
        // full accent color.
        setTrackTintList(trackTint);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 背景水波纹
            if (getBackground() instanceof RippleDrawable) {
                // Only an existing RippleDrawable is recolored; any other background is left as it
                // is. A disabled view gets transparent, an enabled but unchecked view gets the
                // fixed pale color, and an enabled, checked view falls through to trackOnColor.
                RippleDrawable ripple = (RippleDrawable) getBackground();
                ripple.setColor(new ColorStateList(
                    new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_enabled},
                    },
                    new int[]{Color.TRANSPARENT, 0xFFDDE2EB, trackOnColor}
                ));
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the background is replaced outright with a white shape, which
            // DrawableCompat wraps and tints with the same three-row list as the ripple.
            GradientDrawable mask = new GradientDrawable();
            mask.setColor(Color.WHITE);
            Drawable background = DrawableCompat.wrap(mask);
            DrawableCompat.setTintList(background,
                    new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_enabled},
                                    new int[]{-android.R.attr.state_checked},
                                    new int[]{android.R.attr.state_enabled},
                            },
                            new int[]{Color.TRANSPARENT, 0xFFDDE2EB, trackOnColor}
                    )
            );
            setBackgroundDrawable(background);
        }
    }
}
