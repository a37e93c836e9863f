/*
 * Shows an edit field filled with the stored user's name and, on Update, checks the name against
 * local rules before sending a patch through the user API with a progress modal on screen.
 * onAttach fetches the preferences and the API client, and onCreateView and the click handler rely
 * on that having run first. The callback for the request keeps the activity, the fragment manager
 * and the old name. On success it renames the SSO account, replaces the stored user, closes the
 * progress modal and this dialog, and then tells the listener.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoUserPreferences;

import retrofit.LanravoError;

/**
 * Dialog that renames the signed-in user. The new name is sent to the server; on success the
 * stored user and the stored SSO account follow it, and the update listener is told.
 */
public class UpdateUsernameDialog extends OverlayDialogFragment {

    /**
     * Told once the server has accepted the new username.
     */
    public interface UsernameUpdateListener {
        void onUsernameUpdated(User user);
    }

    /**
     * Limits on the trimmed length, both inclusive: 2 and 26 characters pass, while 1 and 27 each
     * get their own alert.
     */
    public static final int MIN_USERNAME_LENGTH = 2;
    public static final int MAX_USERNAME_LENGTH = 26;

    /**
     * Set only through setUpdateListener; it may stay null, and then no one is told.
     */
    private UsernameUpdateListener mUpdateListener;
    private LanravoUserPreferences mPrefs;
    private UserApi mUserApi;
    private EditText mUsername;

    public void setUpdateListener(UsernameUpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateView and onUpdateClicked both read these without a null check, so they assume
        // onAttach has already run.
        mPrefs = LanravoUserPreferences.instance(activity);
        mUserApi = LanravoApplicationDelegate.getApiClient().user();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_update_username, container, false);
        mUsername = byId(view, R.id.username_field);
        Button update = byId(view, R.id.Update_Button);
        Button cancel = byId(view, R.id.Cancel_Button);

        // With no stored user the field starts empty, and the click handler then refuses any
        // change.
        User user = mPrefs.getUser();
        if (user != null) {
            mUsername.setText(user.getUsername());
        }
        update.setOnClickListener(v -> onUpdateClicked(v));
        cancel.setOnClickListener(v -> dismiss());
        return view;
    }

    private void onUpdateClicked(View v) {
        User user = mPrefs.getUser();
        // Trimmed before every check, so "  ab  " counts as 2 characters and is sent as "ab".
        String username = mUsername.getText().toString().trim();
        // Only the first failing check shows its alert. The user check comes first, so user is
        // non-null in the comparison and the request below.
        if (user == null || !user.getCanUpdateUsername()) {
            GeneralAlertDialog.newInstance(R.string.skz_username_can_change_once, false, true).show(getFragmentManager());
        } else if (username.length() < MIN_USERNAME_LENGTH) {
            GeneralAlertDialog.newInstance(R.string.skz_username_length_too_short, false, true).show(getFragmentManager());
        } else if (username.length() > MAX_USERNAME_LENGTH) {
            GeneralAlertDialog.newInstance(R.string.skz_username_length_exceed_limit, false, true).show(getFragmentManager());
        } else if (username.equals(user.getUsername())) {
            dismiss();
        } else {
            UserApi.UserPatch body = new UserApi.UserPatch();
            body.username = username;
            // Shown before the call; both branches of the callback close it.
            ProgressModalDialog.show(getFragmentManager());
            // The old name is captured now because the callback needs it to find the SSO account,
            // and the same callback overwrites the stored user.
            mUserApi.updateUser(user.getId(), body, getUpdateUserCallback(user.getUsername()));
        }
    }

    /**
     * Activity and fragment manager are taken when the request is made. After a failure the
     * dialog stays open with the name as typed.
     */
    private LanravoCallback<User> getUpdateUserCallback(final String oldUsername) {
        // Taken here rather than inside the callback, because the fragment may be detached by the
        // time the response arrives and getActivity would then return null.
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        return new LanravoCallback<User>(activity, false, false) {
            @Override
            public void success(User user) {
                // The account is renamed first, looked up by the old name, and only then is the
                // stored user replaced with the server's copy.
                AccountAuthController.getInstance(activity).updateUserName(oldUsername, user.getUsername());
                mPrefs.updateUser(user);
                ProgressModalDialog.dismiss(fragmentManager);
                // The response can arrive after the dialog was closed or its activity recreated,
                // so it dismisses only while the fragment is still added.
                if (isAdded()) {
                    dismiss();
                }
                // The listener receives the user as the server returned it, not the text that was
                // typed.
                if (mUpdateListener != null) {
                    mUpdateListener.onUsernameUpdated(user);
                }
            }

            @Override
            public void failure(LanravoError error) {
                ProgressModalDialog.dismiss(fragmentManager);
                // Every failure shows the name-taken alert, whatever error came back.
                GeneralAlertDialog.newInstance(R.string.skz_username_already_exists, false, true).show(fragmentManager);
            }
        };
    }
}
