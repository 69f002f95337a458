package com.belrazo.core;

import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.mepsdk.R;

/**
 * Holds the SDK's state for the signed-in user.
 */
public class CoreManager {
    private static final CoreManager instance = new CoreManager();
    private final Config config = new Config();

    public static CoreManager getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /** The resource bool {@code enable_dashboard}. */
        public boolean isDashboardEnabled() {
            return BinderApplication.getContext().getResources().getBoolean(R.bool.enable_dashboard);
        }
    }
}
