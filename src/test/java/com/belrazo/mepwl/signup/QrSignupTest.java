/*
 * Tests sign-up from a QR invitation. It encodes an invitation as a real QR bitmap with ZXing and
 * delivers it as the camera result to QRScanActivity. It then checks the decoded text and uses its
 * token to drive SignupActivity, first with an empty form and then to a finished sign-up.
 */
package com.belrazo.mepwl.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.mepsdk.internal.QRScanActivity;
import com.belrazo.mepwl.R;
import com.belrazo.testing.AppTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics give Bitmap real pixel storage, so the scanner can decode the image.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrSignupTest extends AppTest {

    @Test
    public void scannedQrCodeSignsUpANewUser() throws Exception {
        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        // QRScanActivity asks for a camera picture as soon as it is set up; this is that request.
        ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
        // A 200×200 module matrix of the JSON invitation, with UTF-8 as the character set.
        BitMatrix matrix = new QRCodeWriter().encode("{\"token\":\"qr-invite-1\"}", BarcodeFormat.QR_CODE, 200, 200,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // A set bit becomes a black pixel and a clear bit a white one, giving an ordinary
                // black-on-white code.
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The picture is delivered under the data extra, as a camera thumbnail would be.
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The decoded text is returned unchanged under result, the extra that LoginActivity
        // parses.
        assertEquals("{\"token\":\"qr-invite-1\"}", shadowOf(scan).getResultIntent().getStringExtra("result"));

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class,
                SignupActivity.createIntent(scan).putExtra("qr_token", "qr-invite-1")).setup().get();
        // an empty form is refused and leaves the invitation usable
        signup.findViewById(R.id.signup_button).performClick();
        TextView error = signup.findViewById(R.id.text_error_msg);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // An empty form reports the missing name.
        assertEquals("A name is required", error.getText().toString());
        ((EditText) signup.findViewById(R.id.signup_name)).setText("Nina New");
        ((EditText) signup.findViewById(R.id.signup_email)).setText("nina@example.com");
        ((EditText) signup.findViewById(R.id.signup_password)).setText("Passw0rd!");
        signup.findViewById(R.id.signup_button).performClick();
        waitFor(signup::isFinishing);
        // The server's seed users now include the new email.
        assertNotNull(com.belrazo.stub.server.StubServer.find(server.seedUsers(), "email", "nina@example.com"));
        assertTrue(signup.isFinishing());
    }
}
