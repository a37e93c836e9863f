/*
 * Shows a cancellable sign-in error alert. Its forget button opens ForgotLoginDialog under the tag
 * forgot_login_dialog, and its okay button only closes the alert.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.lanravo.R;

/**
 * Asks the user if they'd like to reset their password.
 */
public class SignInErrorDialog extends DialogFragment {

    public static final String SIGN_IN_ERROR_DIALOG_KEY = "sign_in_error_dialog";

    /**
     * Shows the forgot-login dialog through the same fragment manager that holds this dialog.
     */
    private void launchForgotPassword() {
        ForgotLoginDialog dialog = ForgotLoginDialog.newInstance();
        dialog.show(getFragmentManager(), "forgot_login_dialog");
    }

    public static SignInErrorDialog newInstance() {
        return new SignInErrorDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_sign_in_error_title)
                .setMessage(R.string.skz_sign_in_error_prompt)
                .setNegativeButton(R.string.skz_sign_in_error_forget, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs from the button click, while this dialog is still attached and its
                        // fragment manager is available.
                        launchForgotPassword();
                    }
                })
                .setPositiveButton(R.string.skz_sign_in_okay, null)
                .create();
    }
}
