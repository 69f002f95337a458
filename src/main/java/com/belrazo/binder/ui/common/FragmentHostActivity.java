/*
 * Hosts a single fragment chosen by the launching intent. onCreate picks a container: the window's
 * content frame by default, or a toolbar layout when the host type extra is anything but 8. On a
 * first creation only, it instantiates the fragment class named in EXTRA_FRAGMENT with EXTRA_ARGS
 * as its arguments and adds it under EXTRA_TAG. The toolbar's up arrow finishes the activity.
 */
package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * The generic host that {@link com.belrazo.binder.ui.util.ActivityLauncher} opens: it shows one
 * fragment, named in its intent, over its whole content.
 */
public class FragmentHostActivity extends AppCompatActivity {
    /**
     * Holds the fragment's class name; Fragment.instantiate needs a public class with a
     * no-argument constructor.
     */
    public static final String EXTRA_FRAGMENT = "fragment_class";
    public static final String EXTRA_ARGS = "fragment_args";
    public static final String EXTRA_TAG = "fragment_tag";
    /** {@link FragmentHostType} value: 8 (the default) leaves the whole screen to the fragment, others put it under a toolbar. */
    public static final String EXTRA_HOST_TYPE = "fragment_host_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment goes straight into the window's content frame and fills it.
        int container = android.R.id.content;
        // If the extra is missing it reads as 8, so only an explicit other value brings in the
        // toolbar layout.
        if (getIntent().getIntExtra(EXTRA_HOST_TYPE, 8) != 8) {
            setContentView(com.belrazo.mepsdk.R.layout.mep_activity_fragment_host);
            setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(com.belrazo.mepsdk.R.id.host_toolbar));
            // Enables the up arrow, which Android routes to onSupportNavigateUp.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            container = com.belrazo.mepsdk.R.id.host_container;
        }
        // After recreation the fragment manager restores the fragment on its own, and adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT),
                    getIntent().getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .add(container, fragment, getIntent().getStringExtra(EXTRA_TAG))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up always closes the host, whatever fragment back stack it has.
        finish();
        return true;
    }
}
