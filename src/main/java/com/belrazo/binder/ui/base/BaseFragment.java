package com.belrazo.binder.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the SDK's fragments.
 */
public class BaseFragment extends Fragment {
}
