/*
 * Inherits the main screen's layout and behavior unchanged; newIntent exists so callers target
 * this subclass rather than MainActivity.
 */
package com.belrazo.mepsdk.internal.dashboard;

import android.content.Context;
import android.content.Intent;

import com.belrazo.mepsdk.internal.landing.MainActivity;

/**
 * The main screen when the SDK config turns the dashboard on.
 */
public class DashboardActivity extends MainActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, DashboardActivity.class);
    }
}
