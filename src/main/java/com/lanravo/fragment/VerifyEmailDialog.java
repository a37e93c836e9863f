/*
 * Full-screen dialog that lets the user confirm or enter an email address, sends a verification
 * email, and polls the user record until it shows the address as verified, then tells a
 * VerifyEmailListener target and dismisses. Sending with the stored address unchanged goes through
 * sendEmailVerification, which re-fetches the user before asking for the email; a different
 * address is first saved with updateUser. Polling runs through mEmailPoll and mUserCallback:
 * before the sent state each result reschedules on the send button's handler every ten seconds,
 * and after switchToEmailSent a Timer drives it. The mEmailSent flag selects which of the two
 * schedules runs and whether onResume restarts polling.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class VerifyEmailDialog extends OverlayDialogFragment {
    /**
     * Implemented by the target fragment; called once a fetched user shows the email verified,
     * just before dismissal.
     */
    public interface VerifyEmailListener {
        void onEmailVerified();
    }

    /**
     * 10,000 ms, used both as the handler poll delay and as the Timer period.
     */
    private static final long TEN_SECONDS = 1000 * 10;

    private UserApi mUserApi;
    private EditText mEmailInput;
    private User mUser;
    private Button mSendButton;
    private Button mOkayButon;
    /**
     * False until switchToEmailSent; stops mUserCallback from rescheduling after success and lets
     * onResume poll at once.
     */
    private boolean mEmailSent;
    private LanravoUserPreferences mPrefs;
    private VerifyEmailListener mListener;
    /**
     * Created with the dialog and cancelled in onDestroy; only switchToEmailSent schedules on it.
     */
    private Timer timer = new Timer();

    private TextWatcher mEmailWatcher = new ViewUtils.TextChangedListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Send is enabled only while the whole input matches Android's EMAIL_ADDRESS pattern,
            // rechecked on each edit.
            mSendButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(mEmailInput.getText()).matches());
        }
    };

    private View.OnClickListener mSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewUtils.hideKeyboard(mEmailInput);
            // Drops any pending delayed poll before the send request starts.
            if (mEmailPoll != null) mSendButton.removeCallbacks(mEmailPoll);
            ProgressModalDialog.show(getFragmentManager());
            // A non-empty stored email equal to the input, compared exactly with case, only
            // resends verification; anything else is saved as the new email first.
            if (mUser.getEmail() != null && mUser.getEmail().length() > 0 && TextUtils.equals(mEmailInput.getText(), mUser.getEmail())) {
                sendEmailVerification();
            } else {
                UserApi.UserPatch patch = new UserApi.UserPatch();
                patch.email = mEmailInput.getText().toString();
                mUserApi.updateUser(mUser.getId(), patch, new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        ProgressModalDialog.dismiss(getFragmentManager());
                        // After a successful email update the dialog goes straight to the sent
                        // state without calling sendEmailVerification.
                        switchToEmailSent();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProgressModalDialog.dismiss(getFragmentManager());
                        try {
                            com.lanravo.model.Error err = GeneralAlertDialog.errorFromRetrofitError(error);
                            GeneralAlertDialog dialog = null;
                            // Errors whose param is "email" get the validation dialog type, others
                            // show the server's message; any exception here is logged and no
                            // dialog appears.
                            if (isEmailError(err)) {
                                dialog = GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.EMAIL_VALIDATION_ERROR);
                            } else {
                                dialog = GeneralAlertDialog.newInstance(error, err.message);
                            }
                            if (dialog != null) {
                                GeneralAlertDialog.setShowCancelButton(false);
                                GeneralAlertDialog.setShowOkButton(true);
                                dialog.show(getActivity().getSupportFragmentManager());
                            }
                        } catch (Exception e) {
                            ContraUtils.log(getClass().getSimpleName(), "e", "Verifying email failed");
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    private Runnable mEmailPoll = new Runnable() {
        @Override
        public void run() {
            // Fetches the current user and hands the result to mUserCallback.
            mUserApi.getUser(mUserCallback);
        }
    };

    private Callback<User> mUserCallback = new Callback<User>() {
        @Override
        public void success(User user, Response response) {
            mPrefs.updateUser(user);
            // The fetched user is stored, then mUser is re-read from preferences.
            mUser = mPrefs.getUser();
            if (mUser.isEmailVerified()) {
                if (mListener != null) mListener.onEmailVerified();
                dismiss();
            } else if (!mEmailSent) {
                // Before the sent state, each unverified result schedules the next fetch ten
                // seconds later; after it, the Timer polls instead.
                mSendButton.postDelayed(mEmailPoll, TEN_SECONDS);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Failures reschedule a fetch whether or not the email has been sent.
            mSendButton.postDelayed(mEmailPoll, TEN_SECONDS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = LanravoUserPreferences.instance(getActivity());
        mUser = mPrefs.getUser();
        mUserApi = LanravoApplicationDelegate.getApiClient().user();
        // The first fetch starts at creation, before the view exists; later fetches depend on its
        // result.
        mEmailPoll.run();

        // Without a target implementing the interface, verification only dismisses the dialog.
        if (getTargetFragment() instanceof VerifyEmailListener) {
            mListener = (VerifyEmailListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);

        View root = inflater.inflate(R.layout.skz_fragment_verify_email, container, false);
        mEmailInput = byId(root, R.id.skz_verify_email_input);
        mEmailInput.addTextChangedListener(mEmailWatcher);
        mSendButton = byIdWithClick(root, R.id.skz_verify_email_send, mSendListener);
        mOkayButon = byIdWithClick(root, R.id.skz_verify_email_ok, v -> onOkayClicked(v));

        // Prefilling the field fires the watcher, which sets Send's enabled state; with no stored
        // email Send starts disabled.
        if (mUser.getEmail() != null) {
            mEmailInput.setText(mUser.getEmail());
        } else {
            mSendButton.setEnabled(false);
        }
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops only the handler polling; the Timer keeps running while paused.
        mSendButton.removeCallbacks(mEmailPoll);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only in the sent state: replaces any pending poll with an immediate fetch.
        if (mEmailSent) {
            mSendButton.removeCallbacks(mEmailPoll);
            mEmailPoll.run();
        }
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void onOkayClicked(View v) {
        dismiss();
    }

    private boolean isEmailError(com.lanravo.model.Error e) {
        // True only when the error's param is exactly "email".
        return "email".equals(e.param);
    }

    private void sendEmailVerification() {
        // Re-fetching first reports an already verified address without sending another email.
        mUserApi.getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                mPrefs.updateUser(user);
                mUser = mPrefs.getUser();
                if (mUser.isEmailVerified()) {
                    ProgressModalDialog.dismiss(getFragmentManager());
                    if (mListener != null) mListener.onEmailVerified();
                    dismiss();
                } else {
                    mUserApi.sendEmailVerification(mUser.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(getActivity()) {
                        @Override
                        public void success(Response dummyResponse) {
                            ProgressModalDialog.dismiss(getFragmentManager());
                            switchToEmailSent();
                        }

                        @Override
                        public void failure(LanravoError error) {
                            // On failure the progress dialog closes and the dialog stays in its
                            // current state.
                            ProgressModalDialog.dismiss(getFragmentManager());
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressModalDialog.dismiss(getFragmentManager());
            }
        });
    }

    /**
     * Runs once while the dialog is shown: later calls return at once, so only one timer is ever
     * scheduled, and none after destroy cancelled it. The timer checks right away and then every
     * ten seconds, off the main thread.
     */
    private void switchToEmailSent() {
        if (mEmailSent || !isAdded()) return;
        mEmailSent = true;
        // The send button becomes a resend button, and the okay button appears so the user can
        // dismiss before verification.
        mSendButton.setText(R.string.skz_verify_email_resend);
        mOkayButon.setVisibility(View.VISIBLE);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // mUser is updated by each poll's callback, so this sees the latest fetched state.
                if (mUser.isEmailVerified()) {
                    this.cancel();
                    timer.cancel();
                    timer.purge();
                } else {
                    mEmailPoll.run();
                }
            }
        }, 0, TEN_SECONDS);
    }
}
