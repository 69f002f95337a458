/*
 * Builds, shows and returns an alert with a single positive button; the shorter overload passes a
 * null title. The caller's listener, if there is one, runs when the button is pressed.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A one-button alert.
 */
public final class MXAlertDialog {
    private MXAlertDialog() {
    }

    public interface OnButtonClickListener {
        void onButtonClick();
    }

    public static AlertDialog showAlert(Context context, String message, int buttonResId, OnButtonClickListener listener) {
        return showAlert(context, null, message, buttonResId, listener);
    }

    public static AlertDialog showAlert(Context context, String title, String message, int buttonResId, final OnButtonClickListener listener) {
        // The dialog is not cancelable, so back or a tap outside cannot close it and the button is
        // the only way out.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onButtonClick();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
