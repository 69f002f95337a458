/*
 * Opens the camera app once, takes the small bitmap it returns, and decodes it with the ZXing QR
 * reader. If a code is found, its text goes back to the caller as the "result" extra. On cancel, a
 * missing picture or an unreadable code, the activity closes without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package com.belrazo.mepsdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Takes a picture with the camera app, reads the QR code in it and returns its text as
 * {@code result}.
 */
public class QRScanActivity extends Activity {
    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera is started only on first creation; after re-creation the pending request is
        // still open, and starting it again would open a second camera screen.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With ACTION_IMAGE_CAPTURE and no output location, the camera app returns a thumbnail
        // bitmap under "data"; the request code is not checked, since only one request is ever
        // made.
        String text = resultCode == RESULT_OK && data != null ? decode(data.getParcelableExtra("data")) : null;
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        }
        finish();
    }

    static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Pixels are read row by row with a stride equal to the width, which is the packed ARGB
        // layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (NotFoundException | com.google.zxing.ChecksumException | com.google.zxing.FormatException e) {
            // Not found, bad checksum and bad format all count as "no code", so the caller only
            // has to handle null.
            return null;
        }
    }
}
