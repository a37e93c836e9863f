/*
 * Adapts Retrofit's two-argument callback to a simpler success/failure pair and, on failure,
 * chooses at most one UI reaction before passing the error on. Constructors capture a
 * FragmentManager and application Context. Without a manager, or once it is destroyed, no UI is
 * shown and only the subclass hook runs.
 */
package com.lanravo.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.storage.LanravoPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * When this callback is provided a valid FragmentActivity, it will handle the process of automatically
 * displaying an error message for Http errors received.
 * A 403 PERMISSION_DENIED response shows the app disabled screen.
 * In case of conversion error or a missing grant, it will prompt the user with a sign in dialog.
 * The error is always passed on to LanravoCallback.failure.
 */
public abstract class LanravoCallback<T> implements Callback<T> {

    private final boolean allowSignOn;
    private final Context applicationContext;
    private final FragmentManager fragmentManager;
    private final boolean showDefaultErrorDialog;
    // 403 Http error returned by the server.
    private final int LANRAVO_APP_BLOCK_HTTP_ERROR = 403;

    /**
     * Defaults to showing the error dialog and allowing sign-on.
     */
    public LanravoCallback(FragmentActivity fragmentActivity) {
        this(fragmentActivity, true);
    }

    public LanravoCallback(FragmentActivity fragmentActivity, boolean showDefaultErrorDialog) {
        this(fragmentActivity, showDefaultErrorDialog, true);
    }

    public LanravoCallback(FragmentActivity fragmentActivity, boolean showDefaultErrorDialog,
            boolean allowSignOn) {
        // A null activity leaves both context and manager null, which later disables every UI
        // branch in failure().
        if (fragmentActivity != null) {
            this.applicationContext = fragmentActivity.getApplicationContext();
            this.fragmentManager = fragmentActivity.getSupportFragmentManager();
        }
        else {
            this.applicationContext = null;
            this.fragmentManager = null;
        }
        this.showDefaultErrorDialog = showDefaultErrorDialog;
        this.allowSignOn = allowSignOn;
    }

    public LanravoCallback(Context context, FragmentManager fragmentManager,
            boolean showDefaultErrorDialog, boolean allowSignOn) {
        this.applicationContext = context;
        this.fragmentManager = fragmentManager;
        this.showDefaultErrorDialog = showDefaultErrorDialog;
        this.allowSignOn = allowSignOn;
    }

    /**
     * Runs after any UI has been queued, with the RetrofitError wrapped in a LanravoError.
     */
    public abstract void failure(LanravoError error);

    @Override
    public void failure(RetrofitError retrofitError) {
        final com.lanravo.model.Error errorFromRetrofitError = GeneralAlertDialog
                .errorFromRetrofitError(retrofitError);
        // Network failures carry no response, so this can be null, and the 403 branch checks for
        // that first.
        Response response = retrofitError.getResponse();
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            LanravoPreferences sharedPreferences = LanravoPreferences
                    .instance(applicationContext);
            // Both the 403 status and the PERMISSION_DENIED error name must match; a 403 with any
            // other name falls through to the sign-on and dialog checks.
            if (response != null && errorFromRetrofitError != null
                    && response.getStatus() == LANRAVO_APP_BLOCK_HTTP_ERROR
                    && "PERMISSION_DENIED".equals(errorFromRetrofitError.name)) {
                // App group has been disabled.
                fragmentManager.beginTransaction()
                        .add(new AppDisabledFragment(), "appDisabledFragment")
                        .commitAllowingStateLoss();
            }
            else if (allowSignOn && (RetrofitError.Kind.CONVERSION.equals(retrofitError.getKind())
                    || sharedPreferences.getGrant() == null)) {
                // Reached when sign-on is allowed and either the body could not be parsed or no
                // grant is stored; for example, a CONVERSION error still lands here even with a
                // stored grant.
                SwitchAccounts switchAccounts = new SwitchAccounts();
                switchAccounts.setExitOnCancel(true);
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, at the risk of it being dropped on restore.
                fragmentManager.beginTransaction().add(switchAccounts, "dialog")
                        .commitAllowingStateLoss();
            }
            else if (showDefaultErrorDialog
                    && !LanravoApplicationDelegate.getReportScoreUtils().isSubmitting()) {
                // The generic alert is skipped while a score submission is in progress.
                GeneralAlertDialog.newInstance(retrofitError).show(fragmentManager);
            }
        }
        // Called on every path, including when the manager was null or destroyed.
        failure(new LanravoError(retrofitError));
    }

    public boolean shouldAllowSignOn() {
        return allowSignOn;
    }

    public boolean shouldShowDefaultErrorDialog() {
        return showDefaultErrorDialog;
    }

    public abstract void success(T t);

    @Override
    public void success(T t, Response response) {
        // The raw Response is dropped; subclasses see only the parsed body.
        success(t);
    }
}
