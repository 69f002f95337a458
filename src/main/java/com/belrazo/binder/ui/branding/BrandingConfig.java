package com.belrazo.binder.ui.branding;

import android.support.v4.content.ContextCompat;

import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.mepsdk.R;

/**
 * The brand's colours and names, read from the app's resources.
 */
public class BrandingConfig {
    private static final BrandingConfig instance = new BrandingConfig();

    public static BrandingConfig getInstance() {
        return instance;
    }

    public int getBrandColor() {
        return ContextCompat.getColor(BinderApplication.getContext(), R.color.branding_primary);
    }

    /** Puts the app's name in place of {@code {app_name}}. */
    public String applyBranding(String text) {
        return text == null ? null : text.replace("{app_name}", BinderApplication.getResString(R.string.app_name));
    }
}
