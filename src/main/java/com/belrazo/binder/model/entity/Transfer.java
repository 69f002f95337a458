/*
 * Requests an object's image from the server with the "avatar" call, decodes the Base64 data of
 * the reply and writes it to the target file. Each download gets a random id that is passed to
 * every listener call, so callers can tell concurrent downloads apart. On success the listener
 * gets one progress call with the full size, then onDownloaded. A write failure deletes the
 * partial file and reports code 0.
 */
package com.belrazo.binder.model.entity;

import android.util.Base64;

import com.belrazo.isdk.SdkClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Downloads of files (avatars, covers) from the server.
 */
public final class Transfer {
    public interface TransferListener {
        void onDownloadFailed(String downloadId, int error, String reason);

        void onDownloadProgress(String downloadId, long totalBytes, long downloadedBytes);

        void onDownloaded(String downloadId, String objectId);
    }

    private Transfer() {
    }

    /** Fetches the image of {@code objectId} into {@code target}, then calls the listener back. */
    public static void download(final String objectId, final File target, final TransferListener listener) {
        // Random per call, so downloading the same object twice gives two different ids.
        final String downloadId = UUID.randomUUID().toString();
        JSONObject body = new JSONObject();
        try {
            body.put("id", objectId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SdkClient.getInstance().call("avatar", body, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject reply) {
                byte[] bytes = Base64.decode(reply.optString("data"), Base64.DEFAULT);
                // Creates the cache subdirectory on first use. Its result is not checked, so a
                // failure surfaces as the write's IOException.
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    out.write(bytes);
                } catch (IOException e) {
                    // Removes a partly written file so that getAvatarPath or getCoverPath will not
                    // report it as present.
                    target.delete();
                    listener.onDownloadFailed(downloadId, 0, e.getMessage());
                    return;
                }
                // Progress is reported only once, after the whole file is written, with the total
                // and downloaded counts both equal to the size.
                listener.onDownloadProgress(downloadId, bytes.length, bytes.length);
                listener.onDownloaded(downloadId, objectId);
            }

            @Override
            public void onError(int code, String message) {
                listener.onDownloadFailed(downloadId, code, message);
            }
        });
    }
}
