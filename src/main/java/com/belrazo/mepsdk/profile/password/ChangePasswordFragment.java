/*
 * Collects the new password and enables submit only while PasswordRulesAdapter reports that the
 * text meets the current rules. When its view is created it asks the listener for the rules, which
 * arrive later through setRules. Submit sends the current password stored in the fragment
 * arguments, together with the new text, to the listener. The toolbar's up button asks the
 * listener to navigate back.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.util.DrawableTintUtils;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.mepsdk.R;

import java.util.List;

public class ChangePasswordFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    private EditText passwordEditText;
    private Button submitButton;
    private ChangePasswordListener listener;
    /**
     * Created in onViewCreated and used here as the rule holder and validator.
     */
    private PasswordRulesAdapter rulesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            // Makes this fragment's toolbar the activity's action bar, replacing the one the
            // verify step installed.
            activity.setSupportActionBar((Toolbar)view.findViewById(R.id.changePasswordToolbar));
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // Menu callbacks are requested only when an action bar exists, which is what lets
                // the up button reach onOptionsItemSelected.
                setHasOptionsMenu(true);
            }
        }
        passwordEditText = (EditText)view.findViewById(R.id.changePasswordEditText);
        passwordEditText.addTextChangedListener(this);
        submitButton = (Button)view.findViewById(R.id.changePasswordButton);
        submitButton.setOnClickListener(this);

        rulesAdapter = new PasswordRulesAdapter(getActivity());
        TextView promptView = (TextView)view.findViewById(R.id.changePasswordTextView2);
        promptView.setText(getString(R.string.Choose_a_new_password_for_signing_into, getString(R.string.app_name)));

        // load password rules
        listener.onRulesRequested();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled; it returns true even when no listener is set.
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
        // Runs on every edit; until rules arrive the adapter holds none, so validity falls back to
        // PasswordValidator's own check.
        if (rulesAdapter.isValidPassword(s.toString())) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void onClick(View view) {
        if (view.getId() == R.id.changePasswordButton) {
            // With no network, the tap is ignored without any message.
            if (!DrawableTintUtils.isNetworkAvailable(getContext())) {
                return ;
            }
            DrawableTintUtils.hideKeyboard(getActivity(), passwordEditText);
            // The current password comes from the "password" argument the activity set in
            // onVerify.
            listener.onSubmit(getArguments().getString("password"), passwordEditText.getText().toString());
        }
    }

    void setListener(ChangePasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the rule list only; the submit button's state is updated on the next text change,
     * not here.
     */
    public void setRules(List<PasswordRule> passwordRules) {
        rulesAdapter.setRules(passwordRules);
    }

    interface ChangePasswordListener {
        void onSubmit(String currentPassword, String newPassword);
        void onNavigateBack();
        void onRulesRequested();
    }
}
