/*
 * Lets a signed-in user change their password. onAttach fetches the user preferences and the user
 * API client, onCreate fetches the account auth controller, and onCreateView wires the two
 * password fields and the two buttons. Update sends a patch holding the old and new passwords for
 * the stored user's id and shows a progress modal while it waits. The callback then closes the
 * progress modal on both outcomes; on success it also saves the new password in the account
 * controller and swaps this dialog for a confirmation alert. Both fields drop any inserted text
 * that contains a space character.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.lanravo.util.ContraUtils;

import retrofit.Callback;
import retrofit.LanravoError;

public class UpdatePasswordDialog extends OverlayDialogFragment
{
    private UserApi mUserApi;
    private LanravoUserPreferences mPrefs;
    private EditText mCurrentPassword;
    private EditText mUpdatedPassword;
    private AccountAuthController authController;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mPrefs = LanravoUserPreferences.instance(activity);
        mUserApi = LanravoApplicationDelegate.getApiClient().user();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        authController = AccountAuthController.getInstance(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(
                R.layout.fragment_update_password,
                container, false);
        UpdatePasswordDialog.this.mCurrentPassword = byId(view, R.id.current_password);
        UpdatePasswordDialog.this.mUpdatedPassword = byId(view, R.id.updated_password);
        final Button update = byId(view, R.id.Update_Button);
        final Button cancel = byId(view, R.id.Cancel_Button);
        cancel.setOnClickListener(v -> {
            onCancelClicked(v);
        });

        update.setOnClickListener(new View.OnClickListener() {

            // This field is initialised when the listener object is built in onCreateView, not on
            // each click.
            final FragmentManager fragmentManager = UpdatePasswordDialog.this.getFragmentManager();

            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. If either one is empty, the click does nothing
                // and shows no message.
                if (isValidString(UpdatePasswordDialog.this.mUpdatedPassword) && isValidString(UpdatePasswordDialog.this.mCurrentPassword)) {
                    UserApi.UserPatch userPatch = new UserApi.UserPatch();
                    userPatch.password = UpdatePasswordDialog.this.mUpdatedPassword.getText().toString();
                    userPatch.old_password = UpdatePasswordDialog.this.mCurrentPassword.getText().toString();
                    // The progress modal is shown before the request, and both callback paths
                    // dismiss it through the fragment manager.
                    ProgressModalDialog.show(this.fragmentManager);
                    UserApi userApi = UpdatePasswordDialog.this.mUserApi;
                    // The user id is read from the stored user at click time, not when the dialog
                    // opens.
                    String id = UpdatePasswordDialog.this.mPrefs.getUser().getId();
                    userApi.updateUser(id, userPatch, UpdatePasswordDialog.this.getUpdateUserCallback());
                }
            }
        });

        // Rejects any input that contains whitespace
        InputFilter filter = new InputFilter() {
            // Checks the inserted range source[start, end) with Character.isSpaceChar. Returning
            // "" discards the whole insertion, while null keeps it unchanged. For example, pasting
            // "ab c" inserts nothing, not "abc".
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isSpaceChar(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        mCurrentPassword.setFilters(new InputFilter[]{filter});
        mUpdatedPassword.setFilters(new InputFilter[]{filter});

        return view;
    }

    private void onCancelClicked(final View v)
    {
        dismiss();
    }

    private Callback<User> getUpdateUserCallback()
    {
        // The activity and fragment manager are captured when the callback is built at click time,
        // so they are fixed before the response arrives.
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();

        return new LanravoCallback<User>(activity)
        {
            @Override
            public void success(final User user)
            {
                // The new-password field's text is read again when the response arrives, and it is
                // stored with the username the server returned.
                authController.updateAccountPassword(user.getUsername(), mUpdatedPassword.getText().toString());
                ProgressModalDialog.dismiss(fragmentManager);
                UpdatePasswordDialog.this.dismiss();
                // The confirmation is shown through the captured fragment manager after this
                // dialog has already been dismissed.
                GeneralAlertDialog.newInstance(
                        R.string.skz_updated_password,
                        false, true,
                        false)
                        .show(fragmentManager);
            }

            @Override
            public void failure(final LanravoError error)
            {
                // Only the progress modal closes, so the dialog stays open with its input and the
                // user can press Update again. The server error message is logged.
                ProgressModalDialog.dismiss(fragmentManager);
                ContraUtils.log("UpdatePasswordDialog", "e", "Error on submit updated password: " + error.getMessage());
            }
        };
    }

    /**
     * Returns true only when the field, its Editable and its string are all non-null and the text
     * has at least one character. Whitespace is already kept out by the input filter.
     */
    private Boolean isValidString(EditText editText) {
        return (editText != null) && (editText.getText() != null) && (editText.getText().toString() != null) && (editText.getText().toString().length() > 0);
    }
}
