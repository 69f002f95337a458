/*
 * Reads a flag as a bool resource through the application context. The value follows the current
 * resource configuration, and an unknown id throws Resources.NotFoundException.
 */
package com.belrazo.binder.ui.config;

import com.belrazo.binder.ui.app.BinderApplication;

/**
 * Feature flags, kept as resource bools.
 */
public class FeatureConfig {
    private static final FeatureConfig instance = new FeatureConfig();

    public static FeatureConfig getInstance() {
        return instance;
    }

    public boolean getBoolean(int boolResId) {
        return BinderApplication.getContext().getResources().getBoolean(boolResId);
    }
}
