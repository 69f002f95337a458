/*
 * Reads a branding switch as a bool resource through the application context. An unknown id throws
 * Resources.NotFoundException.
 */
package com.belrazo.binder.ui.config;

import com.belrazo.binder.ui.app.BinderApplication;

/**
 * Branding switches, kept as resource bools.
 */
public class MxBranding {
    private static final MxBranding instance = new MxBranding();

    public static MxBranding getInstance() {
        return instance;
    }

    public boolean getBoolean(int boolResId) {
        return BinderApplication.getContext().getResources().getBoolean(boolResId);
    }
}
