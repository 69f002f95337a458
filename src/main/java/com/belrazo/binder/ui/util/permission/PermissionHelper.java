/*
 * Requests runtime permissions for an activity and calls back once every one is granted. request()
 * calls the listener at once when all are already held; otherwise it remembers the request code
 * and listener and asks the system. The host must forward its onRequestPermissionsResult here for
 * the listener to run. Only one pending request is kept, and a newer request replaces it.
 */
package com.belrazo.binder.ui.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions and runs the granted action once they are all given.
 */
public class PermissionHelper<T> {
    private int pendingRequestCode = -1;
    private OnGrantedListener pendingListener;

    public interface OnGrantedListener {
        void onGranted(int requestCode);
    }

    /** A helper for {@code host}, the activity whose permission results are handed on to it. */
    public static <T> PermissionHelper<T> create(T host) {
        return new PermissionHelper<>();
    }

    public void request(Activity activity, String[] permissions, int requestCode, OnGrantedListener listener) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingRequestCode = requestCode;
                pendingListener = listener;
                // The whole array is requested, not only the missing permission, so the result
                // covers the full set.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        listener.onGranted(requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != pendingRequestCode || pendingListener == null) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // A denial returns early and leaves the listener set, so a later result with the
                // same code can still fire it.
                return;
            }
        }
        OnGrantedListener listener = pendingListener;
        // The listener is cleared before it is called, so a result delivered twice calls it once.
        pendingListener = null;
        listener.onGranted(requestCode);
    }
}
