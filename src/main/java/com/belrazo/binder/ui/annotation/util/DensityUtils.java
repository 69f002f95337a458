/*
 * Multiplies dp by the display density and rounds to the nearest pixel. For example, 10 dp at
 * density 1.5 gives 15 px.
 */
package com.belrazo.binder.ui.annotation.util;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int toPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
