package com.lanravo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.lanravo.R;
import com.lanravo.LanravoActionManager;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoControlCenter;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.BinaryDisabledDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SystemTimeErrorDialog;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.util.LanravoConstants;

import dagger.BindsInstance;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Inject;
import javax.inject.Scope;

/**
 * Activity which wraps display of the "binary disabled" fragment.
 *
 */
public class AppDisabledActivity extends PassThroughActivity
                                 implements ReactInstanceManager.ReactInstanceEventListener,
                                            LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, AppDisabledActivity>{

    private static final String APP_DISABLED_FRAGMENT = "AppDisabledFragment_SettingsFailed";
    private static final String BINARY_DISABLED_FRAGMENT = "BinaryDisabledFragment";
    private static final String SYSTEM_TIME_ERROR_FRAGMENT = "SystemTimeErrorFragment";
    public static final String EXTRA_MODE = "AppDisabledMode";
    public static final String EXTRA_INTEGRATION_ERROR_MESSAGE = "IntegrationErrorMessage";
    public static final String EXTRA_SERVER_ERROR_MESSAGE = "ServerErrorMessage";
    /**
     * Static, so it is shared by every instance of this class. It is set true in onCreate and
     * cleared on back, on destroy, and when the activity comes back after the system-time prompt.
     */
    private static boolean isPresented;
    /**
     * Result codes passed to setResult: 1 after back, 2 when the activity is restarted after the
     * system-time prompt was shown.
     */
    public static final int ON_BACK_PRESSED_RESULT = 1;
    public static final int SYSTEM_TIME_PROMPT_RESULT = 2;

    public static final int LOADING_OTA_FAILED_REQUEST = 4875;
    public static final int BINARY_DISABLED_ON_INTERCEPTOR_REQUEST = 4876;


    @Inject
    LanravoReactNativeController reactController;

    private String appDisabledMode;

    private Component appDisabledActivityComponent;

    @Inject
    LanravoActionManager lanravoActionManager;

    private boolean hasShownSystemTimePrompt = false;

    /**
     * Dagger subcomponent scoped to one activity instance; its builder needs the activity bound
     * before build().
     */
    @AppDisabledActivityScope
    @Subcomponent
    public interface Component extends AndroidInjector<AppDisabledActivity> {

        @Subcomponent.Builder
        interface Builder {

            @BindsInstance @NonNull
            Builder appDisabledActivity(@NonNull AppDisabledActivity appDisabledActivity);

            @NonNull
            Component build();
        }

        @Override
        void inject(@NonNull AppDisabledActivity instance);
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Scope
    @interface AppDisabledActivityScope {}

    /**
     * Method which displays the "binary disabled" Fragment.
     * @param context the Context from which the Activity is opened.
     * @param mode the reason that the app is being disabled.
     */
    public static void displayAppDisabled(final @NonNull Context context, LanravoConstants.AppDisabledMode mode) {
        // The component is built from the application context, but the activity is started from
        // the caller's. NEW_TASK lets a non-Activity context start it. The mode travels as its
        // enum name and onCreate compares names, so mode must not be null.
        final Intent binaryDisabledIntent = new Intent(LanravoApplicationDelegate.getContext(), AppDisabledActivity.class);
        binaryDisabledIntent.putExtra(EXTRA_MODE, mode.name());
        binaryDisabledIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(binaryDisabledIntent);
    }

    /**
     * Method which gets a currently attached Fragment based on a Tag.
     * @param fragmentManager the FragmentManager for which we are getting Fragments.
     * @param tag the tag of the Fragment.
     * @return the Fragment attached under that tag, or null if none was found.
     */
    @Nullable
    private Fragment getFragment(final @Nullable FragmentManager fragmentManager, final @NonNull String tag) {
        return fragmentManager != null ? fragmentManager.findFragmentByTag(tag) : null;
    }

    /**
     * Accessor for isPresented.
     * @return true if this Activity is currently presented to the User.
     */
    public static boolean isPresented() { return isPresented; }

    /**
     * Method to handle the back click from the AppDisabledFragment.
     * @param view The View which was clicked.
     */
    private void onBackClick(final @NonNull View view) {
        onBackPressed();
    }
    /**
     * Method to handle displaying the AppDisabledFragment
     * <p> this is used in settings failed error case </p>
     * @param appDisabledMode String which represents the mode the app was disabled with.
     */
    private void showAppDisabledFragment(final String appDisabledMode) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            // Looked up by tag so that a fragment already restored after recreation is not added a
            // second time.
            final Fragment appDisabledFragment = getFragment(fragmentManager, APP_DISABLED_FRAGMENT);
            if (appDisabledFragment == null) {
                final AppDisabledFragment newTargetFragment = AppDisabledFragment.newInstance(appDisabledMode, view -> onBackClick(view));
                View reactContainer = findViewById(R.id.react_container);
                // The React container shares this layout and is hidden so that only the fragment
                // shows. showLockedOutModal makes it visible again.
                reactContainer.setVisibility(View.GONE);
                fragmentManager.beginTransaction().replace(R.id.contents_container, newTargetFragment, APP_DISABLED_FRAGMENT)
                        .addToBackStack(APP_DISABLED_FRAGMENT).commit();
            }
        }
    }

    /**
     * Method to handle displaying the BinaryDisabledDialog.
     */
    private void showBinaryDisabled() {
        final DialogFragment binaryDisabledFragment = BinaryDisabledDialog.newInstance();
        binaryDisabledFragment.show(getSupportFragmentManager(), BINARY_DISABLED_FRAGMENT) ;
    }

    /**
     * Method to handle displaying an integration error.
     * @param errorMessage A devop friendly message designed to inform them of the error.
     * <p> maps to AppDisabledMode.INTEGRATION_ERROR </p>
     */
    private void showIntegrationError(final String errorMessage) {
        GeneralAlertDialog androidErrorDialog = GeneralAlertDialog.newInstance(
            getString(R.string.skz_integration_menu_alert),
                errorMessage,
                getString(R.string.skz_ok)
        );
        // Static setters on the dialog class, applied before show(); both buttons leave through
        // onBackPressed.
        GeneralAlertDialog.setShowCancelButton(false);
        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                AppDisabledActivity.this.onBackPressed();
            }

            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                AppDisabledActivity.this.onBackPressed();
            }
        });
        androidErrorDialog.show(getSupportFragmentManager());
    }

    /**
     * Shows the server locked out modal.
     * @param extras the extras from the Intent, which contain the React Native props.
     * <p> maps to AppDisabledMode.INVALID_CURRENCY </p>
     */
    private void showLockedOutModal(Bundle extras) {
        reactController.getReactInstanceManager();
        View reactContainer = findViewById(R.id.react_container);
        reactContainer.setVisibility(View.VISIBLE);
        reactController.setupReactRootView(extras);
    }

    /**
     * Method which shows the alert which closes the game when scores are returned with invalid device time
     * @param errorMessage Error message from the server
     * <p> maps to AppDisabledMode.INVALID_DEVICE_TIME </p>
     */
    private void showSystemTimePrompt(final String errorMessage) {
        final DialogFragment systemTimePrompt = SystemTimeErrorDialog.newInstance(errorMessage);
        systemTimePrompt.show(getSupportFragmentManager(), SYSTEM_TIME_ERROR_FRAGMENT);
        // Read in onRestart: once the activity is stopped and brought back after this prompt, it
        // finishes with SYSTEM_TIME_PROMPT_RESULT.
        hasShownSystemTimePrompt = true;
    }

    /**
     * Sets the back-pressed result, then logs out for an invalid currency or finishes otherwise.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the result is set here. For INVALID_CURRENCY
        // this code logs out instead of calling finish().
        setResult(ON_BACK_PRESSED_RESULT, new Intent());
        isPresented = false;
        if (appDisabledMode != null && appDisabledMode.equals(LanravoConstants.AppDisabledMode.INVALID_CURRENCY.name())) {
            lanravoActionManager.logOut(this);
        } else {
            finish();
        }
    }

    /**
     * Dagger injection runs before super.onCreate so the injected fields are set for the base
     * class. mControlCenter is then replaced by LanravoControlCenter.get().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);
        isPresented = true;
        mControlCenter = LanravoControlCenter.get();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binary_disabled);

        final Intent intent = getIntent();
        appDisabledMode = intent.getStringExtra(EXTRA_MODE);

        // A null mode shows nothing but still finishes HomeActivity below. Any unrecognised mode
        // name falls through to the settings-failed fragment.
        if (appDisabledMode != null) {
            if (appDisabledMode.equals(LanravoConstants.AppDisabledMode.BINARY_DISABLED_MODE.name())) {
                showBinaryDisabled();
            } else if (appDisabledMode.equals(LanravoConstants.AppDisabledMode.INTEGRATION_ERROR.name())) {
                showIntegrationError(intent.getStringExtra(EXTRA_INTEGRATION_ERROR_MESSAGE));
            }
            else if (appDisabledMode.equals(LanravoConstants.AppDisabledMode.INVALID_DEVICE_TIME.name())){
                showSystemTimePrompt(intent.getStringExtra(EXTRA_SERVER_ERROR_MESSAGE));
            } else if (appDisabledMode.equals(LanravoConstants.AppDisabledMode.INVALID_CURRENCY.name())) {
                // Added to the Intent before getExtras() so the React props carry the flag.
                intent.putExtra("forceRecreateReactRootView", true);
                showLockedOutModal(intent.getExtras());
            }  else {
                showAppDisabledFragment(appDisabledMode);
            }
        }

        // Runs for every mode, including null, after the UI for the mode has been requested.
        AppCompatActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity != null && !homeActivity.isDestroyed()) {
            homeActivity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPresented = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart only follows onStop, so this fires when the user returns to the activity, not
        // when the prompt first appears. The flag is reset so it fires once.
        if(hasShownSystemTimePrompt) {
            hasShownSystemTimePrompt = false;
            setResult(SYSTEM_TIME_PROMPT_RESULT, new Intent());
            finish();
            isPresented = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Fragment binaryDisabledFragment = getSupportFragmentManager().findFragmentByTag(BINARY_DISABLED_FRAGMENT);
        // An existing binary-disabled dialog is dismissed and replaced with a new instance under
        // the same tag on each resume.
        if (binaryDisabledFragment != null) {
            ((DialogFragment) binaryDisabledFragment).dismiss();
            final DialogFragment newDialog = BinaryDisabledDialog.newInstance();
            newDialog.show(getSupportFragmentManager(), BINARY_DISABLED_FRAGMENT);
        }
    }

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent appComponent, AppDisabledActivity instance) {
        // The subcomponent is bound to this instance and kept in a field for the activity's life.
        appDisabledActivityComponent = appComponent.appDisabledActivityBuilder()
                .appDisabledActivity(instance)
                .build();
        appDisabledActivityComponent.inject(this);
    }

    /**
     * Required by ReactInstanceEventListener; nothing is done when the context is ready.
     */
    @Override
    public void onReactContextInitialized(ReactContext context) {
        // do nothing
    }
}
