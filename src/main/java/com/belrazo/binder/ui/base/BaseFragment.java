/*
 * Supplies each fragment's root as an empty FrameLayout created in onCreateView, then calls
 * initView so the subclass can fill it. When the view is destroyed, it may hide the keyboard, then
 * lets the subclass release its views, and finally drops the root.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * Base of the SDK's fragments. A fragment that does not build its own view in onCreateView builds
 * it in {@link #initView(Bundle)} with {@link #setContentView(int)} and {@link #findViewById(int)}.
 */
public class BaseFragment extends Fragment {
    /**
     * Null before onCreateView and after onDestroyView. setContentView needs it to be non-null, so
     * it works only from initView onward while the view exists.
     */
    private FrameLayout contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = new FrameLayout(inflater.getContext());
        initView(savedInstanceState);
        return contentView;
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void setContentView(int layoutResId) {
        // Each call replaces the previous layout instead of adding to it.
        contentView.removeAllViews();
        LayoutInflater.from(contentView.getContext()).inflate(layoutResId, contentView, true);
    }

    protected <T extends View> T findViewById(int id) {
        // Returns null once the view is destroyed. The cast is unchecked, so a wrong type fails
        // where the result is used, not here.
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    /** True for fragments with text input: the soft keyboard is then hidden when the view goes. */
    protected boolean isNeedToRegisterKeyboardListener() {
        return false;
    }

    /** Called when the fragment's view is destroyed. */
    protected void onViewReleased() {
    }

    @Override
    public void onDestroyView() {
        // Runs before contentView is cleared, because the window token comes from it.
        if (contentView != null && isNeedToRegisterKeyboardListener()) {
            InputMethodManager imm = (InputMethodManager) contentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }
        // The subclass hook runs before contentView becomes null, so findViewById still works
        // inside it.
        onViewReleased();
        contentView = null;
        super.onDestroyView();
    }
}
