/*
 * Derives shades from packed ARGB colours without touching resources. One helper replaces the
 * alpha; the other darkens the RGB channels toward black.
 */
package com.belrazo.binder.ui.branding.color;

import android.graphics.Color;

/**
 * Colour arithmetic for the branding controls.
 */
public final class BrandingColors {
    private BrandingColors() {
    }

    /** {@code color} with its alpha set to {@code alpha} (0 to 1). */
    public static int withAlpha(int color, float alpha) {
        // Keeps the RGB bits and puts the rounded alpha in the top byte. With alpha 0.5,
        // round(127.5) is 128, so 0xFF2196F3 becomes 0x802196F3.
        return (Math.round(alpha * 255) << 24) | (color & 0x00FFFFFF);
    }

    /** {@code color} under a black layer of opacity {@code amount} (0 to 1): the pressed shade. */
    public static int withOverlay(int color, float amount) {
        // With amount 0.2, 80% of each channel is kept, so red 200 becomes 160. Alpha is copied
        // unchanged.
        float keep = 1 - amount;
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * keep),
                Math.round(Color.green(color) * keep), Math.round(Color.blue(color) * keep));
    }
}
