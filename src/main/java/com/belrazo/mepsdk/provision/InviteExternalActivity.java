/*
 * Rebuilds the invitation from the JSON string that createIntent put in the intent and shows its
 * display name and info. The Invite button sends it through the invitation interactor. Success
 * shows a toast and closes the screen. An error re-enables the button and shows the server's
 * message, so the user can try again.
 */
package com.belrazo.mepsdk.provision;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Invitation;
import com.belrazo.binder.model.interactor.InvitationInteractorImpl;
import com.belrazo.binder.ui.util.DisplayNameUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an invitation to a person outside the company (again): shows who, and Invite sends it
 * through the server; the screen closes once it is sent.
 */
public class InviteExternalActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String EXTRA_INVITATION = "invitation";
    /**
     * Set in onCreate and read by onClick, which can only run after the layout and listener exist.
     */
    private Invitation invitation;

    public static Intent createIntent(Context context, Invitation invitation) {
        // The invitation must not be null; it crosses the intent as JSON text and is parsed back
        // in onCreate.
        return new Intent(context, InviteExternalActivity.class).putExtra(EXTRA_INVITATION, invitation.toJson().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_invite_external);
        try {
            // Malformed JSON turns into an IllegalArgumentException, which ends creation.
            invitation = new Invitation(new JSONObject(getIntent().getStringExtra(EXTRA_INVITATION)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(DisplayNameUtil.getDisplayName(invitation));
        ((TextView) findViewById(R.id.tv_info)).setText(invitation.getInfo());
        findViewById(R.id.btn_invite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Disabling the button while the request runs keeps a second tap from sending the
        // invitation twice.
        v.setEnabled(false);
        new InvitationInteractorImpl().sendInvitation(invitation, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Toast.makeText(InviteExternalActivity.this, R.string.Invitation_sent, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The button is found again by id, since v is not captured in the callback;
                // re-enabling it allows a retry.
                findViewById(R.id.btn_invite).setEnabled(true);
                MXAlertDialog.showAlert(InviteExternalActivity.this, null, errorMessage, R.string.OK, null);
            }
        });
    }
}
