/*
 * Hosts the login fragment and carries deep-link tokens and QR scan results into the login flow.
 * The static factories build launch intents and resolve the target class through ActivityRouter. A
 * token in the intent's data reaches the fragment as an argument when the fragment is first
 * created, or as a direct loginWithDeepLinkToken call when an existing instance receives a new
 * intent. The toolbar's scan button asks for camera permission and then opens QRScanActivity; a
 * scanned JSON result with a token opens SignupActivity.
 */
package com.belrazo.mepwl.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.common.ProgressIndicator;
import com.belrazo.binder.ui.util.DrawableTintUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.mepsdk.internal.QRScanActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.router.ActivityRouter;
import com.belrazo.mepwl.signup.SignupActivity;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * Hosts the login fragment.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private Toolbar toolbar;
    /**
     * Created at construction with this activity; camera permission answers are forwarded to it in
     * onRequestPermissionsResult.
     */
    private PermissionHelper<AppCompatActivity> permissionHelper = PermissionHelper.create(this);

    public static Intent createClearTopIntent(Context context) {
        Intent clearTopIntent = new Intent(context, ActivityRouter.getActivityClass(1001));
        clearTopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clearTopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // An Application context has no task to join, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; activity contexts keep the caller's task.
        if (context instanceof Application) {
            clearTopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return clearTopIntent;
    }

    public static Intent createIntent(Context context) {
        Intent loginIntent = new Intent(context, ActivityRouter.getActivityClass(1001));
        if (context instanceof Application) {
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return loginIntent;
    }

    public static Intent createIntentWithData(Context context, Uri uri) {
        Intent loginIntent = new Intent(context, ActivityRouter.getActivityClass(1001));
        // The link carried here is read back in passTokenToFragment through getIntent().getData().
        loginIntent.setData(uri);
        if (context instanceof Application) {
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return loginIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_activity_login);
        if (DrawableTintUtils.isPhone(this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toolbar = (Toolbar) super.findViewById(R.id.toolbar);

        // QR scan action, hidden by default
        ImageButton btnScan = (ImageButton) toolbar.findViewById(R.id.btn_scan);
        btnScan.setVisibility(View.GONE);
        btnScan.setOnClickListener(this);

        super.setSupportActionBar(toolbar);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is created only when the container is empty; after a recreation the
        // fragment manager restores the earlier instance and its saved arguments instead of adding
        // a second one.
        if (fm.findFragmentById(R.id.fragment_login_container) == null) {
            String loginFragmentClassName = ActivityRouter.getAlternateActivityClass(1101).getName();
            Fragment fragment = Fragment.instantiate(this,loginFragmentClassName);

            // Arguments must be set before the fragment is added, so the token is attached before
            // the transaction is committed.
            passTokenToFragment(fragment, false);

            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.fragment_login_container, fragment);
            trans.commit();
        }

        StatusBarCompat.setStatusBarColor(this, BrandingConfig.getInstance().getBrandColor());
        // show the version on the login page
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(String.format("%s (%s)", "6.1.0-beta5", 19062004));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which is where passTokenToFragment
        // reads the token.
        setIntent(intent);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_login_container);
        if (fragment != null) {
            // The fragment is already attached, so the token is passed as a direct login call
            // instead of through arguments.
            passTokenToFragment(fragment, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the same request code that startQrScan passes to startActivityForResult.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                // the scan result carries a token, so only log whether one arrived
                Log.i(TAG, "REQUEST_CODE_SCAN: received={}", !TextUtils.isEmpty(result));
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // The result must be a JSON object; its "token" entry becomes the qr_token
                        // extra, or null if the key is absent. Text that is not JSON shows the
                        // invalid QR code toast and opens nothing.
                        JSONObject obj = new JSONObject(result);
                        Intent intent = SignupActivity.createIntent(this);
                        intent.putExtra("qr_token", obj.optString("token", null));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.Invalid_QR_code, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_scan) {
            startQrScan(v);
        }
    }

    private void startQrScan(View v) {
        if (permissionHelper != null) {
            // The same code 1001 serves as the permission request code and, in the callback, as
            // the activity request code that onActivityResult checks.
            permissionHelper.request(this, new String[]{Manifest.permission.CAMERA},
                    1001, requestCode -> {
                        Intent qrIntent = new Intent(LoginActivity.this, QRScanActivity.class);
                        startActivityForResult(qrIntent, 1001);
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the progress indicator that LoginFragment shows against this activity.
        ProgressIndicator.release(this);
    }

    /**
     * Takes the "token" query parameter from the current intent's data; with no data or an empty
     * token nothing happens. For example, data with token=abc puts "abc" in the fragment's
     * arguments when isNewIntent is false, and calls loginWithDeepLinkToken("abc") when it is
     * true.
     */
    private void passTokenToFragment(Fragment fragment, boolean isNewIntent) {
        Intent intent = getIntent();
        if (intent != null) {
            Uri intentData = intent.getData();
            if (intentData != null) {
                String uriStr = intentData.toString();
                Uri _uri = Uri.parse(uriStr);
                String token = _uri.getQueryParameter("token");
                if (!TextUtils.isEmpty(token)) {
                    if (!isNewIntent) {
                        Bundle args = new Bundle();
                        args.putString("token", token);
                        fragment.setArguments(args);

                    } else {
                        // The cast requires the routed fragment class to be LoginFragment or a
                        // subclass of it.
                        LoginFragment loginFragment = (LoginFragment) fragment;
                        loginFragment.loginWithDeepLinkToken(token);
                    }
                }
            }
        }
    }
}
