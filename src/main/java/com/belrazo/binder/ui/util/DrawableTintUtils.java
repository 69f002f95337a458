/*
 * Holds stateless static helpers for screen size, network state, the soft keyboard and drawable
 * tinting. The tint methods call mutate() first, so a drawable shared through resources is not
 * recoloured everywhere it is used.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small device and drawable helpers.
 */
public final class DrawableTintUtils {
    private DrawableTintUtils() {
    }

    public static boolean isPhone(Context context) {
        // Either test makes it a phone; e.g. a device 720dp wide that reports
        // SCREENLAYOUT_SIZE_NORMAL still counts as a phone.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600
                || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, as does a network that is
        // still connecting.
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Activity activity, View view) {
        // A null activity or view does nothing; the view supplies the window token the keyboard is
        // bound to.
        if (activity != null && view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Paints {@code drawable} in {@code color}, keeping its shape; a null drawable is left alone. */
    public static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha and replaces its colours, so the shape stays and
            // every opaque pixel takes the colour.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Tints {@code drawable} with a colour per state; a null drawable is left alone. */
    public static void setTint(Drawable drawable, ColorStateList tint) {
        if (drawable != null) {
            drawable.mutate().setTintList(tint);
        }
    }

    /** {@code pressed} while pressed, else {@code normal} (nothing drawn when null). */
    public static StateListDrawable buildStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state, so it must come after the pressed entry,
        // because StateListDrawable uses the first entry that matches.
        drawable.addState(new int[]{}, normal != null ? normal : new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }
}
