/*
 * Shows the signed-in user and wires four buttons to the screens they open. The user comes from
 * the session singleton once, in onCreate, and is not refreshed later. A single onClick dispatches
 * on the view id. Logout closes the activity whichever way the server call ends.
 */
package com.belrazo.mepsdk.internal.landing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserProfile;
import com.belrazo.binder.model.session.SessionManager;
import com.belrazo.binder.ui.common.FragmentHostType;
import com.belrazo.binder.ui.util.ActivityLauncher;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.TransactionListActivity;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.sdk.common.ApiCallback;

/**
 * The SDK's main screen after login: who is signed in, the screens it opens, and log out.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_main);
        UserProfile user = SessionManager.getInstance().getCurrentUser();
        ((TextView) findViewById(R.id.tv_current_user)).setText(user == null ? "" : user.getName() + " <" + user.getEmail() + ">");
        findViewById(R.id.btn_change_password).setOnClickListener(this);
        findViewById(R.id.btn_contacts).setOnClickListener(this);
        findViewById(R.id.btn_transactions).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by view id, so a new button needs both a listener in onCreate and a branch
        // here.
        if (v.getId() == R.id.btn_change_password) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
        } else if (v.getId() == R.id.btn_contacts) {
            // Contact type 1: all contacts, with the company tabs while searching.
            Bundle args = new Bundle();
            args.putInt("contact_type", 1);
            // The contacts fragment is opened by class name inside a hosting activity and gets the
            // args bundle as its arguments.
            ActivityLauncher.start(this, FragmentHostType.from(1), ContactsFragment.class.getName(), args, false);
        } else if (v.getId() == R.id.btn_transactions) {
            startActivity(TransactionListActivity.createIntent(this));
        } else if (v.getId() == R.id.btn_logout) {
            // once the server has answered, the SDK hands over to the app's login navigator
            MEPClient.logout(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // The activity closes on success and on error alike, so a failed logout never
                    // leaves the user stuck on this screen.
                    finish();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    finish();
                }
            });
        }
    }
}
