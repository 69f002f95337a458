/*
 * Gives every SDK activity the same way to show progress and errors: a spinner through
 * ProgressIndicator, and an alert with the message and an OK button.
 */
package com.belrazo.binder.ui.base;

import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.ui.common.ProgressIndicator;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;

/**
 * Base of the SDK's activities: a progress spinner and an error alert for the views they host.
 */
public class BaseActivity extends AppCompatActivity {

    public void showProgress() {
        ProgressIndicator.show(this);
    }

    public void hideProgress() {
        ProgressIndicator.hide();
    }

    public void showError(String errMsg) {
        MXAlertDialog.showAlert(this, null, errMsg, R.string.OK, null);
    }
}
