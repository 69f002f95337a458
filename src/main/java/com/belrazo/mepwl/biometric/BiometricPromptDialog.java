/*
 * A small centered dialog fragment that serves as the fingerprint prompt. It holds one status
 * text, set by the prompt type when the view is built and changed later by updateState, and a
 * cancel text that dismisses it. However it is closed, onDismiss tells the listener through
 * onDismissed; this class itself never calls the listener's onCancelled. The owner must set the
 * listener before any dismissal it needs to hear about, and may call updateState only after
 * onCreateView has run.
 */
package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.mepwl.R;

public class BiometricPromptDialog extends DialogFragment {

    /**
     * Prompt types passed to newInstance; PROMPT_ENCRYPT selects the login-verification text, and
     * any other value selects the touch-sensor text.
     */
    public static final int PROMPT_ENCRYPT = 1;
    public static final int PROMPT_DECRYPT = 2;

    /**
     * States for updateState; FAILED and ERROR show the same not-recognized text.
     */
    public static final int STATE_READY = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_VERIFIED = 4;

    private Activity activity;
    /**
     * This field is static, so every instance shares it: the most recent newInstance call decides
     * the text of whichever dialog builds its view next.
     */
    private static int promptType;

    private TextView cancelButton;
    private TextView stateText;

    private BiometricDialogListener listener;

    public static BiometricPromptDialog newInstance(int type) {
        BiometricPromptDialog biometricPromptDialog = new BiometricPromptDialog();
        promptType = type;
        return biometricPromptDialog;
    }

    public void setListener(BiometricDialogListener biometricDialogListener) {
        listener = biometricDialogListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog's window exists by this point, so its size and placement can be set.
        configureWindow(getDialog().getWindow());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_biometric_prompt_dialog, container);
        RelativeLayout rootLayout = (RelativeLayout) root.findViewById(R.id.root_view);
        stateText = (TextView) root.findViewById(R.id.tv_state_explain);
        if (promptType == PROMPT_ENCRYPT) {
            stateText.setText(activity.getString(R.string.verification_for_login));
        } else {
            stateText.setText(activity.getString(R.string.Touch_fingerprint_sensor));
        }
        cancelButton = (TextView) root.findViewById(R.id.tv_cancel);
        // dismiss() leads to onDismissed through onDismiss; the listener cancels the scan there,
        // and the scan's cancellation is reported once, as for any other dismissal.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootLayout.setClickable(false);

        return root;
    }

    /**
     * Both overloads store the host, so activity is set whichever one the platform calls; the cast
     * expects an Activity host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before the content view is set, which the fragment
        // does after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called for every dismissal: the cancel text, a back press or outside touch when the
        // dialog is cancelable, and dismiss() from the owner.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    private void configureWindow(Window window) {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            // FLAG_DIM_BEHIND is set with a dim amount of 0, so the content behind is not
            // darkened.
            params.dimAmount = 0;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Wrap-content in both directions sizes the window to the layout.
            window.setLayout(width, height);
        }
    }

    /**
     * Needs stateText and activity, so it must run after onCreateView; an unknown state leaves the
     * text unchanged.
     */
    public void updateState(int state) {
        switch (state) {
            case STATE_READY:
                stateText.setText(activity.getString(R.string.Touch_fingerprint_sensor));
                break;
            case STATE_ERROR:
                stateText.setText(activity.getString(R.string.Fingerprint_not_recognized));
                break;
            case STATE_FAILED:
                stateText.setText(activity.getString(R.string.Fingerprint_not_recognized));
                break;
            case STATE_VERIFIED:
                stateText.setText(activity.getString(R.string.verified));
                break;
            default:
                break;
        }
    }

    public interface BiometricDialogListener {
        void onDismissed();

        void onCancelled();
    }
}
