package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;

import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Asks for the email or username of the account and requests a password reset for it. When the
 * server accepts the request, the hosting activity hears of it through ResetPasswordListener.
 */
public class ForgotLoginDialog extends DialogFragment {

    /**
     * Implemented by the activities that show this dialog.
     */
    public interface ResetPasswordListener {
        void resetPasswordRequestSent();
    }

    /**
     * Null means cancelling has no extra effect.
     */
    private Runnable mOnCancelRunnable;

    public static ForgotLoginDialog newInstance() {
        return new ForgotLoginDialog();
    }

    /**
     * Runs when the user cancels, by the cancel button or by going back.
     */
    public void setOnCancelRunnable(Runnable onCancelRunnable) {
        mOnCancelRunnable = onCancelRunnable;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.skz_forgot_login_hint);
        // This gives an email keyboard, but any text is accepted, so a username can be typed too.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setSingleLine(true);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_forgot_login_title)
                .setMessage(R.string.skz_forgot_login_prompt)
                .setView(input)
                .setNegativeButton(R.string.skz_sign_in_forgot_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnCancel();
                    }
                })
                .setPositiveButton(R.string.skz_forgot_login_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so input made only of spaces counts as empty.
                        sendReset(input.getText().toString().trim());
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Going back or tapping outside ends up here. The cancel button reaches runOnCancel
        // through its own listener.
        runOnCancel();
    }

    private void runOnCancel() {
        if (mOnCancelRunnable != null) {
            mOnCancelRunnable.run();
        }
    }

    /**
     * The activity is taken now, since the dialog is gone by the time the answer comes. A failure
     * shows the default error alert.
     */
    private void sendReset(String emailOrUsername) {
        // Empty input is treated like a cancel and sends no request.
        if (TextUtils.isEmpty(emailOrUsername)) {
            runOnCancel();
            return;
        }
        final FragmentActivity activity = getActivity();
        UserApi.ResetData resetData = new UserApi.ResetData();
        resetData.email_or_username = emailOrUsername;
        LanravoApplicationDelegate.getApiClient().user().sendPasswordReset(resetData,
                new LanravoCallback<Response>(activity, true, false) {
                    @Override
                    public void success(Response response) {
                        // An activity that does not implement ResetPasswordListener gets no notice
                        // of success.
                        if (activity instanceof ResetPasswordListener) {
                            ((ResetPasswordListener) activity).resetPasswordRequestSent();
                        }
                    }

                    // Nothing is done here. The alert has already closed after the send button was
                    // tapped.
                    @Override
                    public void failure(LanravoError error) {
                    }
                });
    }
}
