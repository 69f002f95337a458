/*
 * Collects the user's current password and hands it to the listener when submit is tapped; a
 * separate link asks the listener to start password recovery. The submit button is enabled only
 * while the field is not empty; no other check is made here. The toolbar becomes the activity's
 * action bar, and its up button asks the listener to navigate back. The hosting activity supplies
 * the listener through setListener, both for a new fragment and after a restore.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.mepsdk.R;

public class VerifyPasswordFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    private EditText passwordEditText;
    private Button submitButton;
    /**
     * Set through setListener; onOptionsItemSelected skips the call when it is null.
     */
    private VerifyPasswordListener listener;
    private BrandingTextView forgotPasswordButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_verify_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            // Makes this fragment's toolbar the activity's action bar so its up button reaches
            // onOptionsItemSelected.
            activity.setSupportActionBar((Toolbar)view.findViewById(R.id.verifyPasswordToolbar));
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }
        passwordEditText = (EditText)view.findViewById(R.id.verifyPasswordEditText);
        passwordEditText.addTextChangedListener(this);
        submitButton = (Button)view.findViewById(R.id.verifyPasswordButton);
        submitButton.setOnClickListener(this);

        forgotPasswordButton = (BrandingTextView) view.findViewById(R.id.verifyForgotPassword);
        forgotPasswordButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        if (listener != null) {
            listener.onNavigateBack();
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field rather than s; the isEnabled checks only skip setEnabled calls that
        // would change nothing.
        if (!TextUtils.isEmpty(passwordEditText.getText())) {
            if (!submitButton.isEnabled()) {
                submitButton.setEnabled(true);
            }
        } else {
            if (submitButton.isEnabled()) {
                submitButton.setEnabled(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.verifyPasswordButton) {
            // The text is passed exactly as typed, with no server check here; in the change step
            // it becomes the current password.
            listener.onVerify(passwordEditText.getText().toString());
        } else if(id == R.id.verifyForgotPassword) {
            listener.onForgotPassword();
        }
    }

    void setListener(VerifyPasswordListener listener) {
        this.listener = listener;
    }

    interface VerifyPasswordListener {
        void onVerify(String currentPassword);
        void onForgotPassword();
        void onNavigateBack();
    }
}
