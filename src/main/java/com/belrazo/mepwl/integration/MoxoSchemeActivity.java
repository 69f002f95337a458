/*
 * Handles a deep link whose scheme matches SCHEME regardless of case and reads its action query
 * parameter. For "login" it forwards the decoded link to the login screen, logging out first if a
 * session exists. The activity shows nothing, and onCreate ends with finish on every path, whether
 * the link was handled, ignored or rejected.
 */
package com.belrazo.mepwl.integration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.login.LoginActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * This activity is responsible for handling the scheme which starts with 'moxo', e.g.
 * 'moxo://?action=login or moxo://?action=register'
 */
public class MoxoSchemeActivity extends AppCompatActivity {
    public static String SCHEME = "moxo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // the query may carry a login token, keep it out of the log
                Log.i("MoxoSchemeActivity", "onCreate: uri={}", uri.buildUpon().clearQuery().build());

                String scheme = uri.getScheme();
                if (SCHEME.equalsIgnoreCase(scheme)) {
                    // Percent-escapes across the whole link are decoded and the result is
                    // re-parsed, so parameters that arrived escaped can be read as ordinary query
                    // parameters; the re-parsed Uri is also what LoginActivity receives.
                    String uriStr = Uri.decode(uri.toString());
                    final Uri rawUri = Uri.parse(uriStr);
                    String action = rawUri.getQueryParameter("action");
                    if ("login".equalsIgnoreCase(action)) {
                        if (MEPClient.isLoggedIn()) {
                            // Both callbacks open the login screen, so a failed logout still leads
                            // to login with the link's data.
                            MEPClient.logout(new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void result) {
                                    openLoginActivity(rawUri);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    openLoginActivity(rawUri);
                                }
                            });
                        } else {
                            openLoginActivity(rawUri);
                        }
                    } else if ("register".equalsIgnoreCase(action)) {
                        // registration is not handled here
                    }
                } else {
                    // Any other scheme is only logged; nothing is started.
                    Log.w("MoxoSchemeActivity", "onCreate: {} not supported!", scheme);
                }
            }
        }
        finish();
    }

    private void openLoginActivity(Uri uri) {
        Intent intent = LoginActivity.createIntentWithData(this, uri);
        startActivity(intent);
    }
}
