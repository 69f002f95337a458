/*
 * Reads the brand colours and the app name from resources on every request, with nothing cached,
 * and turns colours into ColorFilters that repaint icons. The singleton's getters read resources
 * either directly or through current(), which wraps the application context in a new Theme. Theme
 * also supplies tinted drawables. Every lookup goes through BinderApplication's context, so
 * BinderApplication.init must have run first.
 */
package com.belrazo.binder.ui.branding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.mepsdk.R;

/**
 * The brand's colours and names, read from the app's resources.
 */
public class BrandingConfig {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    private static final BrandingConfig instance = new BrandingConfig();

    public static BrandingConfig getInstance() {
        return instance;
    }

    public int getBrandColor() {
        // Reads the same resource as Theme.primaryColor, so getBrandColor and getPrimaryColor
        // always agree.
        return ContextCompat.getColor(BinderApplication.getContext(), R.color.branding_primary);
    }

    /** Same as {@link #getBrandColor()}. */
    public int getBrandingColor() {
        return getBrandColor();
    }

    /** Puts the app's name in place of {@code {app_name}}. */
    public String applyBranding(String text) {
        // Replaces every occurrence of the placeholder. For example, "Welcome to {app_name}" with
        // app name "Notes" becomes "Welcome to Notes".
        return text == null ? null : text.replace("{app_name}", BinderApplication.getResString(R.string.app_name));
    }

    /** Same as {@link #applyBranding(String)}. */
    public String transformText(String text) {
        return applyBranding(text);
    }

    public int getPrimaryColor() {
        // A new Theme is built on each call. It keeps only the context and reads the resource when
        // asked.
        return current().primaryColor();
    }

    public int getAccentColor() {
        return current().accentColor();
    }

    public int getButtonTextColor() {
        return color(R.color.branding_button_text);
    }

    public int getButtonFillColor() {
        // The button fill uses the same primary colour as getPrimaryColor and getActivatedFilter.
        return current().primaryColor();
    }

    public int getWhiteBorderColor() {
        return color(R.color.branding_white_border);
    }

    public int getThumbOffColor() {
        return color(R.color.branding_thumb_off);
    }

    public int getTrackOffColor() {
        return color(R.color.branding_track_off);
    }

    /** Icons of a selected, checked or activated control: the primary colour. */
    public ColorFilter getActivatedFilter() {
        return filter(current().primaryColor());
    }

    public ColorFilter getDisabledFilter() {
        return filter(current().dimmedColor());
    }

    public ColorFilter getDefaultFilter() {
        return filter(color(R.color.branding_icon_default));
    }

    public ColorFilter getUnselectedFilter() {
        // Uses a resource that is not one of the branding_ colours.
        return filter(color(R.color.clr_slide_text));
    }

    /** Tints in the branding colour. */
    public ColorFilter getBrandingColorFilter() {
        return filter(getBrandingColor());
    }

    /** The branding as it stands now, read from the app's resources. */
    public static Theme current() {
        // Because nothing is cached, each call reads the resources again.
        return new Theme(BinderApplication.getContext());
    }

    /** Paints every pixel in {@code color}, keeping its alpha. */
    static ColorFilter filter(int color) {
        // LightingColorFilter multiplies each RGB channel by the first colour and then adds the
        // second, leaving alpha alone. With black as the multiplier, every pixel takes the given
        // colour. For example, a grey pixel (128,128,128) under 0xFF2196F3 becomes (33,150,243).
        return new LightingColorFilter(Color.BLACK, color);
    }

    private static int color(int resId) {
        return ContextCompat.getColor(BinderApplication.getContext(), resId);
    }

    /** The branding colours, filters and drawables. */
    public static final class Theme {
        /**
         * The application context from current(); each getter below reads its resource from it on
         * demand.
         */
        private final Context context;

        Theme(Context context) {
            this.context = context;
        }

        public int primaryColor() {
            return ContextCompat.getColor(context, R.color.branding_primary);
        }

        public int accentColor() {
            return ContextCompat.getColor(context, R.color.branding_accent);
        }

        /** Disabled controls. */
        public int dimmedColor() {
            return ContextCompat.getColor(context, R.color.branding_dimmed);
        }

        /** Text drawn on the branding colours. */
        public int textColor() {
            return ContextCompat.getColor(context, R.color.branding_text);
        }

        public int defaultTextColor() {
            return ContextCompat.getColor(context, R.color.branding_default_text);
        }

        public int navTextColor() {
            return ContextCompat.getColor(context, R.color.branding_nav_text);
        }

        public boolean isNavDark() {
            // This is a resource flag, so its value can differ per resource qualifier, like the
            // colours.
            return context.getResources().getBoolean(R.bool.branding_nav_dark);
        }

        public ColorFilter fgFilter() {
            return filter(textColor());
        }

        public ColorFilter iconFilter() {
            return filter(accentColor());
        }

        public ColorFilter tintFilter() {
            // tintFilter and navFilter both paint in the primary colour; navDarkFilter uses
            // navTextColor instead.
            return filter(primaryColor());
        }

        /** Navigation icons on a light bar. */
        public ColorFilter navFilter() {
            return filter(primaryColor());
        }

        /** Navigation icons on a dark bar. */
        public ColorFilter navDarkFilter() {
            return filter(navTextColor());
        }

        /** A checked mark in the primary colour; a new drawable each call. */
        public Drawable checkedDrawable() {
            // mutate() gives this drawable its own state, so setting the filter does not tint
            // other drawables loaded from member_check_on.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.member_check_on).mutate();
            drawable.setColorFilter(tintFilter());
            return drawable;
        }
    }
}
