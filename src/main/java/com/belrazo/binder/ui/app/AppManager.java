/*
 * Provides one shared instance that writes the bundled default binder cover into the app's files
 * directory once and then returns that file's path.
 */
package com.belrazo.binder.ui.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrazo.mepsdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * App-wide files of the SDK.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    /** The default binder cover as a file, written from the app's resources on first use. */
    public synchronized String getDefaultCoverPath() {
        File file = new File(BinderApplication.getContext().getFilesDir(), "default_cover.png");
        // The file is written only when it is absent, so later calls skip the decode. Because the
        // method is synchronized, two first callers cannot both write it.
        if (!file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(BinderApplication.getContext().getResources(), R.drawable.default_binder_cover);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless and ignores the quality value, so the 100 has no effect on the
                // output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return file.getPath();
    }
}
