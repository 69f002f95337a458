/*
 * Loads the reset-password address from the chat client delegate into a web view with JavaScript
 * enabled, under a title bar whose right button reads cancel. Cancel finishes the hosting
 * activity. The web view is torn down when the fragment's view is destroyed.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import qiu.niorgai.StatusBarCompat;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {
    private EnhancedWebView forgotPasswordWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_pass, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar colour is set from colorPrimary each time the view is created.
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.colorPrimary));

        AppCompatTextView tvTitle = (AppCompatTextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.Forgot_Password);

        AppCompatButton btnRight = (AppCompatButton) view.findViewById(R.id.btn_right);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.cancel);
        btnRight.setOnClickListener(this);

        forgotPasswordWebView = (EnhancedWebView) view.findViewById(R.id.forgot_password_view);
        forgotPasswordWebView.setJavaScriptEnabled(true);
        forgotPasswordWebView.loadUrl(ChatClientDelegateImpl.getInstance().getResetPasswordUrl());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            // Finishes the whole host activity, not only this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (forgotPasswordWebView != null) {
            // Child views are removed before destroy so the web view's content is released when
            // the fragment view goes away.
            forgotPasswordWebView.removeAllViews();
            forgotPasswordWebView.destroy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
