/*
 * Presents a full-screen sign-in overlay that reads a username and password, logs in through
 * LoginUtil, and on success fetches the user, records preferences, saves or updates the device
 * account and opens the home screen. The sign-in button runs loginUser, whose success path waits
 * for checkDeferredFriendTournament before calling getUser with the callback built by
 * getUserCallback. onAttach must have run before the button is pressed, because it sets the
 * preference, API and login helpers those callbacks use. onCreate sets the account controller and
 * reads the previous FTUE state from the arguments, and onDestroyView uses that state to decide
 * whether the registered OnViewDestroyListener is told.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SignInErrorDialog;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LoginUtil;
import com.squareup.picasso.Picasso;

import retrofit.LanravoError;
import retrofit.client.Response;

public class SignInFragment extends OverlayDialogFragment {
    private static final String TAG = SignInFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the previous FTUE state name and onCreate reads
     * it back.
     */
    private static final String FTUEStateKey = SignInFragment.class.getClass().getSimpleName() + ".FTUEState";

    public static final String CLEAR_USER_CACHE = "ClearUserCache";

    LoginUtil mLoginUtil;
    LanravoUserPreferences mPrefs;
    UserApi mUserApi;
    private ApiClient mApi;

    EditText mUsername;
    EditText mPassword;

    private AccountAuthController mAccountController;

    /**
     * Called from onDestroyView when the previous state allows it; stays null unless setListener
     * is called, in which case nothing is notified.
     */
    OnViewDestroyListener handleSignInScreenBackListener = null;


    /**
     * Name of the FTUE state this screen was opened from, or null when the fragment was created
     * without that argument, as show() does.
     */
    private String prevState = null;

    public interface OnViewDestroyListener {
        void onViewDestroyListener();
    }

    /**
     * Field values are read at click time, and the button is disabled so further taps cannot start
     * a second login while one is in flight; only the ordinary failure path below turns it back
     * on.
     */
    private void loginUser(
            final Button signInButton,
            final FragmentActivity activity,
            final FragmentManager fragmentManager,
            final View v
    ) {
        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();

        signInButton.setEnabled(false);
        ContraUtils.log(TAG, "d", "Logging into user from SignInFragment");

        mLoginUtil.loginWithAnonymousArchival(username, password, getActivity(), true, false, new LanravoCallback<Activity>(activity, false, false) {
            @Override
            public void failure(final LanravoError error) {
                ContraUtils.log(TAG, "d", "Failed to validate credentials, displaying error modal.");

                // Check if this app is disabled
                final boolean isAppDisabled = error != null && LoginUtil.checkAppDisabled(error.getResponse());
                // When the response marks the app as disabled, the method returns before the error
                // dialog, so the button stays disabled.
                if (isAppDisabled) {
                    return;
                }

                SignInErrorDialog.newInstance().show(fragmentManager, "sign_in_error_dialog");

                signInButton.setEnabled(true);
            }

            @Override
            public void success(Activity result) {
                // Credentials validated, clear the pending account
                AccountAuthController.getInstance(activity).clearPendingAccount(activity);

                // After the deferred friend tournament check, the user is fetched and
                // mUserCallback saves it and opens the home screen.
                Runnable callback = new Runnable() {
                    public void run() {
                        mUserApi.getUser(getUserCallback(activity));
                    }
                };
                // The user fetch is wrapped in a Runnable so it only starts when
                // checkDeferredFriendTournament invokes it.
                mLoginUtil.checkDeferredFriendTournament(callback);
            }
        });
    }

    /**
     * Builds the callback for getUser; the fragment manager is captured when the callback is
     * created so the failure dialog can use it later.
     */
    final LanravoCallback<User> getUserCallback(final FragmentActivity activity) {
        final FragmentManager mFragmentManager = getFragmentManager();
        return new LanravoCallback<User>(activity, false, false) {
            @Override
            public void success(User user) {
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("SIGN_IN_SUCCESS");

                // The force-save flag is cleared because this success path saves or updates the
                // account further down.
                LanravoPreferences.instance(SignInFragment.this.getContext()).setShouldForceSaveAccount(false);

                //Update Lanravo User Preferences
                mPrefs.updateUser(user);

                // The check-in result is only logged; navigation to the home screen does not wait
                // for it.
                mUserApi.userCheckin(user.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(activity) {
                    @Override
                    public void failure(LanravoError error) {
                        ContraUtils.log(getClass().getSimpleName(), "e", "getUserCheckin failure");
                    }

                    @Override
                    public void success(Response result) {
                        ContraUtils.log(getClass().getSimpleName(), "i", "getUserCheckin success");
                    }
                });

                // Records the main tutorial, first launch and FTUE as done for this signed-in
                // user.
                LanravoUserPreferences.instance(activity).setSeenMainTutorial(true);
                LanravoUserPreferences.instance(activity).setFirstLaunch(false);
                LanravoUserPreferences.instance(activity).setHasSeenFTUE(true);

                if (activity != null) {
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    Intent homeIntent = new Intent(activity, HomeActivity.class);

                    homeIntent.putExtra("USER_DID_LOGIN", true);

                    // The password is read again from the field here because this callback holds
                    // no other copy of it.
                    String password = mPassword.getText().toString();

                    //create account if it does not exist yet
                    if (mAccountController.isAccountValid(user.getUsername())) {
                        ContraUtils.log("Account", "i", "Account exists on sign in, update password");
                        mAccountController.updateAccountPassword(user.getUsername(), password);
                    } else {
                        ContraUtils.log("Account", "i", "Account does not exist on sign in, create");
                        mAccountController.addAccount(user, password);
                    }

                    // A Welcome or Home host is finished before the new HomeActivity starts so it
                    // is not kept beneath it; any other host activity stays open.
                    if(activity instanceof  WelcomeActivity || activity instanceof  HomeActivity){
                        activity.finish();
                    }

                    activity.startActivity(homeIntent);
                }
            }

            @Override
            public void failure(LanravoError error) {
                // This callback has no reference to the button, so it re-enables it by finding it
                // in the current view, and skips that when the view is already gone.
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(error, R.string.skz_friendly_error_msg, false, true);
                dialog.show(mFragmentManager);

                View root = getView();
                if (root != null) {
                    root.findViewById(R.id.sign_in_button).setEnabled(true);
                }
            }
        };
    }

    /**
     * Stores the enum's name for the four listed states, for example EDITING_AVATAR becomes the
     * string "EDITING_AVATAR"; any other state leaves the bundle empty and prevState stays null.
     */
    public static SignInFragment newInstance(FTUEFragment.FTUEState previousState) {
        Bundle args = new Bundle();
        switch (previousState) {
            case INITIALIZED:
                args.putString(FTUEStateKey, FTUEFragment.FTUEState.INITIALIZED.name());
                break;

            case SHOWING_SLIDES:
                args.putString(FTUEStateKey, FTUEFragment.FTUEState.SHOWING_SLIDES.name());
                break;

            case EDITING_AVATAR:
                args.putString(FTUEStateKey, FTUEFragment.FTUEState.EDITING_AVATAR.name());
                break;

            case SIGN_IN_EXISTING:
                args.putString(FTUEStateKey, FTUEFragment.FTUEState.SIGN_IN_EXISTING.name());
                break;
        }

        SignInFragment result = new SignInFragment();
        result.setArguments(args);
        return result;
    }

    /**
     * Does nothing for a null manager; the fragment gets no arguments, so prevState is null and
     * the destroy listener is never called.
     */
    public static void show(FragmentManager manager) {
        if (manager != null) {
            SignInFragment signInFragment = new SignInFragment();
            signInFragment.show(manager, TAG);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPrefs = LanravoUserPreferences.instance(activity);
        mApi = LanravoApplicationDelegate.getApiClient();
        mUserApi = mApi.user();
        mLoginUtil = LoginUtil.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountController = AccountAuthController.getInstance(getActivity());

        final Bundle arguments = getArguments();

        // prevState is only overwritten when the argument is present.
        if (arguments != null && arguments.getString(FTUEStateKey) != null) {
            prevState = arguments.getString(FTUEStateKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        setFullscreen(true);
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        ImageView bg = (ImageView) byId(view, R.id.skz_sign_in_bg);
        // The background drawable is loaded through Picasso and fitted to the image view's size.
        Picasso.get().load(R.drawable.bg_app).fit().into(bg);

        mUsername = (EditText) byId(view, R.id.username_field);
        mPassword = (EditText) byId(view, R.id.password_field);
        Button signInButton = (Button) byId(view, R.id.sign_in_button);
        TextView forgotPassword = (TextView) byId(view, R.id.sign_in_forgot_password);
        // The underline flag is OR-ed into the existing paint flags so the other text flags are
        // kept.
        forgotPassword.getPaint().setFlags(forgotPassword.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The lambdas capture the activity and fragment manager taken when the view was created.
        signInButton.setOnClickListener(v -> loginUser(signInButton, activity, fragmentManager, v));
        forgotPassword.setOnClickListener(v -> showForgotLoginDialog(fragmentManager, v));

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as soon as the view is built.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener runs only when prevState is set and is neither "SHOWING_VIDEOS" nor
        // EDITING_AVATAR; opened from SHOWING_SLIDES it fires, from EDITING_AVATAR it does not,
        // and it runs before the superclass tears the view down.
        if (prevState != null && !prevState.equals("SHOWING_VIDEOS") && !prevState.equals(FTUEFragment.FTUEState.EDITING_AVATAR.name())) {
            if (handleSignInScreenBackListener != null) {
                handleSignInScreenBackListener.onViewDestroyListener();
            }
        }
        super.onDestroyView();
    }

    public void setListener(OnViewDestroyListener listener) {
        this.handleSignInScreenBackListener = listener;
    }

    private static void showForgotLoginDialog(FragmentManager manager, View v) {
        ForgotLoginDialog.newInstance().show(manager, "forgot_login_dialog");
    }

}
