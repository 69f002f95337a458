/*
 * Stand-in for the Android host: starts the stand-in server on this machine, then the app's
 * launcher activity under Robolectric (with -Duri=... as its deep link), optionally types
 * -Demail/-Dpassword and taps Log In, prints the texts on screen and writes target/screen.png.
 */
package com.belrazo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginActivity;
import com.belrazo.stub.server.StubServer;
import com.belrazo.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppTest.startStubServer();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            if (System.getProperty("uri") != null) {
                intent.setData(Uri.parse(System.getProperty("uri")));
            }
            Activity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            settle();
            if (System.getProperty("email") != null) {
                ((EditText) screen.findViewById(R.id.login_email)).setText(System.getProperty("email"));
                ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.login_button).performClick();
                final Activity login = screen;
                AppTest.waitFor(() -> login.isFinishing()
                        || login.findViewById(R.id.text_error_msg).getVisibility() == View.VISIBLE);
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
            String shown = text.getText().length() > 0 ? text.getText().toString()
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
