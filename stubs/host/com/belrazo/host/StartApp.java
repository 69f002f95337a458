/*
 * Stand-in for the Android host: starts the stand-in server on this machine, then the app's
 * launcher activity under Robolectric (with -Duri=..., the activity registered for that link and the
 * ones it starts, as the system opens a tapped link), optionally types
 * -Demail/-Dpassword and taps Log In, prints the texts on screen and writes target/screen.png.
 * It installs the device's keystore and fingerprint sensor (FingerprintStandIn); with -Dfinger it
 * answers the fingerprint setup offered after a password login with OK and the enrolled finger,
 * then starts the app again and logs in by finger.
 */
package com.belrazo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginActivity;
import com.belrazo.stub.server.StubServer;
import com.belrazo.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FingerprintStandIn.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppTest.startStubServer();
        FingerprintStandIn.install(RuntimeEnvironment.getApplication());
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            Activity screen = System.getProperty("uri") != null ? openLink(Uri.parse(System.getProperty("uri")))
                    : Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            settle();
            if (System.getProperty("email") != null) {
                ((EditText) screen.findViewById(R.id.login_email)).setText(System.getProperty("email"));
                ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.login_button).performClick();
                final Activity login = screen;
                AppTest.waitFor(() -> login.isFinishing() || setupOffered()
                        || login.findViewById(R.id.text_error_msg).getVisibility() == View.VISIBLE);
                if (setupOffered() && Boolean.getBoolean("finger")) {
                    screen = setUpAndLogInByFinger(screen, intent);
                }
                // Under Robolectric, a started activity is only recorded as an intent and is not
                // launched the way Android launches it, so the next screen is taken from the
                // shadow and then built and set up here by hand.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                    settle();
                }
            }
            System.out.println("== screen: " + screen.getClass().getName());
            printTexts(screen.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static boolean setupOffered() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    private static Activity setUpAndLogInByFinger(Activity login, Intent intent) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        FingerprintStandIn.touch(FingerprintStandIn.ENROLLED_FINGER);
        AppTest.waitFor(login::isFinishing);
        System.out.println("== fingerprint login set up; the app starts again, signed out");
        MEPClient.logout(null);
        AppTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the login screen the logout opens
        Activity again = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        settle();
        View button = again.findViewById(R.id.login_fingerprint);
        System.out.println("== fingerprint button shown: " + (button.getVisibility() == View.VISIBLE));
        button.performClick();
        FingerprintStandIn.touch(FingerprintStandIn.ENROLLED_FINGER);
        AppTest.waitFor(() -> again.isFinishing()
                || again.findViewById(R.id.text_error_msg).getVisibility() == View.VISIBLE);
        return again;
    }

    /** The activity the manifest registers for {@code uri}, then each one it starts, until one stays. */
    private static Activity openLink(Uri uri) throws Exception {
        Intent next = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        if (target == null) {
            throw new IllegalArgumentException("No activity opens " + uri);
        }
        next.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        Activity screen;
        do {
            final Activity current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            settle();
            if (current instanceof LoginActivity && current.getIntent().getData().getQueryParameter("token") != null) {
                AppTest.waitFor(() -> current.isFinishing()
                        || current.findViewById(R.id.text_error_msg).getVisibility() == View.VISIBLE);
            }
            screen = current;
            next = shadowOf(screen).getNextStartedActivity();
        } while (next != null);
        return screen;
    }

    /**
     * In Robolectric's paused looper mode, the main looper runs its queued tasks only when idled,
     * not by itself as on a device, so each round here runs the work that is already posted.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean masked = text.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
            String shown = text.getText().length() > 0
                    ? (masked ? text.getText().toString().replaceAll(".", "\u2022") : text.getText().toString())
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
