/*
 * Signs in with the typed username and password through LoginUtil.login, showing a progress modal
 * while it runs. On success it sends logout, chat-disconnect and matchmaking-cancel events to the
 * React Native side, records the new account with AccountAuthController, requests fresh ad units,
 * and relaunches home 300 ms later. On failure it closes the progress modal and shows a toast and
 * an alert. Preferences and API handles are set in onAttach and the auth controller in onCreate,
 * so they exist before any click.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.AppLovinAdUnits;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LoginUtil;

import retrofit.LanravoError;

/**
 * Overlay dialog that signs in with a typed username and password, then relaunches home. Cancel
 * either exits Lanravo or only dismisses, depending on setExitOnCancel.
 */
public class SwitchAccounts extends OverlayDialogFragment {
    private User mCurrentUser;
    /**
     * Defaults to false, so cancel only dismisses unless setExitOnCancel(true) was called; the
     * value is read when cancel is tapped, not when the view is built.
     */
    private boolean exitOnCancel;
    private EditText username;
    private EditText password;

    private LanravoUserPreferences prefs;
    private AccountAuthController mAccountAuthController;
    private ApiClient apiClient;
    private UserApi userApi;
    private LanravoApi lanravoApi;

    /**
     * True only when the lanravo.db database file exists in the app's database directory; the file
     * is not opened.
     */
    private boolean checkDatabase(FragmentActivity activity) {
        return activity.getApplicationContext().getDatabasePath("lanravo.db").exists();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        prefs = LanravoUserPreferences.instance(activity);
        apiClient = LanravoApplicationDelegate.getApiClient();
        userApi = apiClient.user();
        lanravoApi = apiClient.api();
        mCurrentUser = prefs.getUser();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountAuthController = AccountAuthController.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Captured once here; the delayed success step restores landscape from this captured value
        // rather than reading the preference again after login.
        boolean isGameLandscape = LanravoPreferences.instance().hasLandscapeGamePresentationOrientation();
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_switch_accounts, container, false);

        username = OverlayDialogFragment.byId(root, R.id.user_login);
        password = OverlayDialogFragment.byId(root, R.id.Password);

        Button loginButton = OverlayDialogFragment.byId(root, R.id.login_button);
        Button cancelButton = OverlayDialogFragment.byId(root, R.id.cancel);

        // Captured when the view is built, so the failure callback shows its alert on this
        // manager.
        final FragmentManager fragmentManager = getFragmentManager();


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String usernameParam = username.getText().toString();
                String passwordParam = password.getText().toString();
                final FragmentActivity activity = getActivity();

                // Only the failure runnable dismisses this modal; on success it stays up until
                // home is relaunched.
                ProgressModalDialog.show(getFragmentManager());

                final LoginUtil util = LoginUtil.getInstance(getActivity());

                // The first runnable runs on a successful login and the second on failure; the two
                // boolean flags are passed through to LoginUtil unchanged.
                util.login(usernameParam, passwordParam, new Runnable() {
                    @Override
                    public void run() {
                        // Send an event to react-native-land saying that the user has logged out
                        LanravoModule.sendUserLogOutEvent();

                        LanravoModule.disconnectChat();

                        LanravoModule.sendUserLogOutCancelSyncMatchmaking();

                        // The no-argument Handler posts to the current thread's Looper, so storing
                        // the account and requesting ad units below run before the home relaunch.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isGameLandscape) {
                                    LanravoPreferences.instance(activity).setGamePresentationOrientation("landscape");
                                }
                                LoginUtil.launchHomeAfterSignInNoFtue(activity, true, true, false);
                            }
                        }, 300);


                        // Read again at this point rather than taken from mCurrentUser, which was
                        // captured at attach time before this login.
                        User currentUser = prefs.getUser();
                        mAccountAuthController.addAccount(currentUser, passwordParam);
                        // A failed request only logs; a successful one replaces the stored ad
                        // units.
                        lanravoApi.getAdUnits(new LanravoCallback<AppLovinAdUnits[]>(getActivity()) {
                            @Override
                            public void failure(LanravoError error) {
                                ContraUtils.log(getClass().getSimpleName(), "e", "Error getting AppLovin Settings");
                            }

                            @Override
                            public void success(AppLovinAdUnits[] appLovinAdUnitsList) {
                                LanravoPreferences.instance(SwitchAccounts.this.getContext()).updateAdUnits(appLovinAdUnitsList);
                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ContraUtils.log(getClass().getSimpleName(), "e", "Error getting Game Settings");
                        ProgressModalDialog.dismiss(getFragmentManager());
                        SwitchAccounts.this.placeholderToast("Failed to retrieve user data!");
                        GeneralAlertDialog.newInstance(R.string.skz_friendly_error_msg, false, true).show(fragmentManager);
                    }
                }, true, true);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the exit case
                if (exitOnCancel){
                    GameUtils.exitLanravo(getActivity());
                }else{
                    // Otherwise, just dismiss the dialog
                    dismiss();
                }
            }
        });

        // The manufacturer check ignores case; a negative y moves the window up from its gravity
        // position, e.g. a height of 2000 px gives y = -500.
        if (Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) {
            // Shift the dialog up by a quarter of the screen height
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.y = -height / 4;
            getDialog().getWindow().setAttributes(layoutParams);
        }

        return root;
    }


    /**
     * Takes effect for the next cancel tap, since the click listener reads the field at click
     * time.
     */
    public void setExitOnCancel(boolean exitOnCancel) {
        this.exitOnCancel = exitOnCancel;
    }
}
