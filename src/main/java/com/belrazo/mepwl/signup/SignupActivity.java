/*
 * When the sign-up button is tapped, builds a JSON body from the invitation token in the launching
 * intent plus the typed name, email and password, and sends it as the signup call through
 * SdkClient. On success the activity finishes. On an error it shows the returned message in the
 * error text view and leaves the form in place for another try.
 */
package com.belrazo.mepwl.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.isdk.SdkClient;
import com.belrazo.mepwl.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a new user up with the token of a scanned invitation QR code, then returns to login.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Does not put the qr_token extra, so callers must add it before starting the activity.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SignupActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_activity_signup);
        findViewById(R.id.signup_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        JSONObject body = new JSONObject();
        try {
            // Fields are sent as typed, without trimming or validation. A missing qr_token extra
            // is null, and JSONObject.put with a null value drops that key.
            body.put("qr_token", getIntent().getStringExtra("qr_token"))
                    .put("name", text(R.id.signup_name))
                    .put("email", text(R.id.signup_email))
                    .put("password", text(R.id.signup_password));
        } catch (JSONException e) {
            // JSONException is raised only for a null key or a non-finite number, which these puts
            // cannot produce, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        SdkClient.getInstance().call("signup", body, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
                finish();
            }

            @Override
            public void onError(int code, String message) {
                // The error view stays visible with the latest message; nothing hides it when the
                // user retries.
                TextView error = (TextView) findViewById(R.id.text_error_msg);
                error.setVisibility(View.VISIBLE);
                error.setText(message);
            }
        });
    }

    private String text(int id) {
        // An empty field gives an empty string, never null.
        return ((EditText) findViewById(id)).getText().toString();
    }
}
