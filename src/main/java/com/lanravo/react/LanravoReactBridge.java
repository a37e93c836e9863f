/*
 * Owns the React Native runtime and its root view for whichever activity is current.
 * getReactInstanceManager builds one ReactInstanceManager on its first call, configured with the
 * package list from the nested PackageLoader and a JS bundle file, and registers event listeners;
 * later calls return that same instance. setupReactRootView then detaches any existing root view,
 * recreates it when the extras or FTUE state require it, starts the JS app with launch options
 * read from the intent extras, and fades it into the activity's react_container. The root view and
 * a MutableContextWrapper are kept between calls so a view can be reattached to a later activity.
 * The bridge also listens to LanravoControlCenter so it can reveal a view that was hidden while
 * launch requirements were pending.
 */
package com.lanravo.react;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import br.com.vizir.rn.paypal.PayPalPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.bitgo.randombytes.RandomBytesPackage;
import com.bolan9999.SpringScrollViewPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.cardio.RNCardIOPackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.entria.views.RNViewOverflowPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.google.gson.Gson;
import com.horcrux.svg.SvgPackage;
import com.idehub.Billing.InAppBillingBridgePackage;
import com.imagepicker.ImagePickerPackage;
import com.pw.droplet.braintree.BraintreePackage;
import com.reactlibrary.RNReactNativeHapticFeedbackPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.lanravo.R;
import com.lanravo.LanravoControlCenter;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.react.packages.ExtraDimensionsPackage;
import com.lanravo.react.packages.LanravoMainReactPackage;
import com.lanravo.react.packages.directedScroll.DirectedScrollViewPackage;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Scoped to LanravoReactNativeScope, so each controller subcomponent gets one bridge, and the
 * fields below are shared by all calls made through it.
 */
@LanravoReactNativeController.LanravoReactNativeScope
public class LanravoReactBridge implements LanravoControlCenter.RequiredSetupListener {
    /**
     * Keys in the launch-option Bundles read by the JS app, except LANRAVO_SDK and
     * LOCKED_OUT_MODAL_SCREEN, which are the component names passed to startReactApplication.
     */
    private static final String LOCKED_OUT_MODE = "lockedOutMode";
    private static final String LOCKED_OUT_MODAL_SCREEN = "LockedOutModalScreen";
    private static final String SUSPENDED_HOME_SCREEN_STATE = "suspendedHomeScreenState";
    private static final String SHOULD_WELCOME_SSO_USER = "shouldWelcomeSSOUser";
    private static final String DID_SUBMIT_SCORE = "didSubmitScore";
    private static final String LANRAVO_SDK = "LanravoSDK";
    private static final String SHOULD_LAUNCH_FTUE = "shouldLaunchFTUE";
    private static final String FTUE_TOURNAMENT = "ftueTournament";
    private static final String LANRAVO_SHELLGAME = "lanravo.android.shellgame";

    private static final String TAG = "LANRAVO_REACT_BRIDGE";
    /**
     * Entry module path handed to the builder; the bundle file itself comes from the bundleFile
     * argument.
     */
    private static final String MAIN_JS_MODULE_NAME = "index";
    private static final int LOADING_DISMISS_DELAY = 2000;
    /**
     * Request code handed to PayPalPackage when it is created; the matching results come back
     * through handlePayPalActivityResult.
     */
    public static final int PAY_PAL_REQUEST_ID = 9;

    @Inject
    Application mApplication;

    /**
     * A Provider rather than a stored Activity, so each get() re-reads the binding; callers such
     * as attachReactRootViewWithAnimation and handleDisplayLoadingIndicator check the result for
     * null.
     */
    @Inject
    @Named("Current")
    Provider<Activity> mActivity;

    @Inject
    PackageLoader mPackageLoader;

    @Inject
    PreferencesManager.UserManager mUserPreferences;

    @Inject
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    PreferencesManager.DefaultManager mDefaultPreferences;

    @Inject
    LanravoControlCenter mControlCenter;

    @Inject
    Gson mGson;

    /**
     * Context that every root view is created with; its base is swapped to the current activity on
     * each setup, so a retained view follows activity changes without being rebuilt.
     */
    private MutableContextWrapper sContextWrapper;
    /**
     * Null until the first setup, then kept across setupReactRootView calls and reattached unless
     * resetReactRootView discards it.
     */
    ReactRootView sReactRootView;
    /**
     * Built once and not replaced in this class; ControllerModule reads it to provide the current
     * ReactContext.
     */
    ReactInstanceManager mReactInstanceManager;

    @Inject
    LanravoReactBridge() { }

    /**
     * Lazy: the first call applies the packager host, builds the manager from bundleFile and
     * registers the listeners; later calls ignore both arguments and return the same manager.
     */
    ReactInstanceManager getReactInstanceManager(String bundleFile,
                                                 ReactInstanceManager.ReactInstanceEventListener eventListener) {
        if (mReactInstanceManager == null) {
            // Runs before the build so that the debug host preference is already written when the
            // manager is created.
            handleLocalPackagerOverride();
            buildReactInstanceManager(bundleFile);
            setupReactInstanceEventListener(eventListener);
        }

        return mReactInstanceManager;
    }

    /**
     * Order matters: reset detaches the old view and may discard it, init creates a view only if
     * none is left, and attach adds whichever view remains. getReactInstanceManager must have run
     * first, because a new view is started with mReactInstanceManager.
     */
    void setupReactRootView(Bundle extras) {
        resetReactRootView(extras);
        handleReactRootViewInit(extras);
        attachReactRootViewWithAnimation();
    }

    /**
     * PayPal and billing results, and PayPal context updates, go to PackageLoader's static package
     * references and are ignored when those packages are gone.
     */
    void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
        mPackageLoader.handlePayPalActivityResult(requestCode, resultCode, data);
    }

    void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
        mPackageLoader.onBillingPackageActivityResult(requestCode, resultCode, data);
    }

    void updatePayPalContext(Activity newContext) {
        mPackageLoader.updatePayPalContext(newContext);
    }

    private void buildReactInstanceManager(String bundleFile) {
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder();

        handleBuilderConfig(builder, bundleFile);

        mReactInstanceManager = builder.build();
    }

    /**
     * Called once launch requirements are met, to reveal a root view that was hidden while they
     * were pending and to dismiss the loading dialog.
     */
    @Override
    public void onRequirementsComplete() {
        // The bridge registers as a listener only in toggleReactRootViewPendingRequirements, right
        // after the view is created there.
        sReactRootView.setVisibility(View.VISIBLE);
        final Activity activity = mActivity.get();
        if (activity instanceof AppCompatActivity) {
            ProgressModalDialog.dismiss(((AppCompatActivity) activity).getSupportFragmentManager());
        }
    }

    /**
     * Returns without attaching when there is no current activity. Assumes the layout contains
     * react_container and that resetReactRootView has already removed the view from any parent,
     * since addView needs a child without a parent.
     */
    private void attachReactRootViewWithAnimation() {
        final Activity activity = mActivity.get();
        if (activity == null) return;

        // The view starts fully transparent and animates its alpha to 1 over 1000 ms. Visibility
        // is separate from alpha, so a view set INVISIBLE by
        // toggleReactRootViewPendingRequirements stays hidden after the fade.
        sReactRootView.setAlpha(0f);
        ViewGroup reactContainer = activity.findViewById(R.id.react_container);
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        reactContainer.addView(sReactRootView, params);

        ObjectAnimator animator = ObjectAnimator.ofFloat(sReactRootView, "alpha", 1f);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Returns null for null extras, so startReactApplication then gets no launch options. Example:
     * plow_type matching SUBMIT_SCORE, BEGIN_FTUE_MATCH true and FTUE_TOURNAMENT "t1" give
     * didSubmitScore and suspendedHomeScreenState true, shouldLaunchFTUE true and ftueTournament
     * "t1".
     */
    private Bundle getLaunchOptions(Bundle extras) {
        if (extras == null) return null;

        // Both sides are compared as text, so the extra matches whether it was stored as a number
        // or as a string with the same characters.
        boolean didSubmitScore =
                String.valueOf(LanravoConstants.SUBMIT_SCORE).equals(String.valueOf(extras.get("plow_type")));

        boolean suspendedHomeScreenState =
                String.valueOf(LanravoConstants.SUBMIT_SCORE).equals(String.valueOf(extras.get("plow_type")));

        final boolean shouldWelcomeSSOUser = extras.getBoolean("LAUNCH_SSO", false);

        final boolean shouldLaunchFTUE = extras.getBoolean("BEGIN_FTUE_MATCH", false);

        String emptyFtueTournamentId = "";
        // The tournament id is read only when the FTUE flag is set and defaults to an empty
        // string; it is put into the options only in that case.
        final String ftueTournamentId = shouldLaunchFTUE ? extras.getString("FTUE_TOURNAMENT", emptyFtueTournamentId) : emptyFtueTournamentId;

        Bundle launchOptions = new Bundle();
        // The current user is passed to JS as a Gson JSON string under initialUser.
        launchOptions.putString("initialUser", mGson.toJson(mUserPreferences.getUser()));
        launchOptions.putBoolean("shouldAllowExit", mLanravoPreferences.isExitAllowed());
        launchOptions.putBoolean(SUSPENDED_HOME_SCREEN_STATE, suspendedHomeScreenState);
        launchOptions.putBoolean(DID_SUBMIT_SCORE, didSubmitScore);
        launchOptions.putBoolean(SHOULD_WELCOME_SSO_USER, shouldWelcomeSSOUser);
        launchOptions.putBoolean(SHOULD_LAUNCH_FTUE, shouldLaunchFTUE);

        if (shouldLaunchFTUE) {
            launchOptions.putString(FTUE_TOURNAMENT, ftueTournamentId);
        }

        return launchOptions;
    }

    private void handleBuilderConfig(ReactInstanceManagerBuilder builder, String bundleFile) {
        // Developer support follows useDeveloperSupport, which returns false, and the manager
        // starts in the BEFORE_RESUME lifecycle state.
        builder.setApplication(mApplication)
                .setJSMainModulePath(MAIN_JS_MODULE_NAME)
                .setUseDeveloperSupport(useDeveloperSupport())
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);

        // getPackages creates new instances of every package on each call, apart from the PayPal
        // and dimension packages it reuses while their references are alive.
        for (ReactPackage reactPackage : mPackageLoader.getPackages()) {
            builder.addPackage(reactPackage);
        }

        // isUsingLocalPackager requires developer support, so while useDeveloperSupport returns
        // false the bundle file is always set.
        if (!isUsingLocalPackager()) {
            builder.setJSBundleFile(bundleFile);
        }
    }

    /**
     * The dialog shows only for AppCompatActivity. After 2000 ms it is dismissed only if launch
     * requirements are met; otherwise it stays up until onRequirementsComplete.
     */
    private void handleDisplayLoadingIndicator() {
        final Activity activity = mActivity.get();

        if (activity == null || !(activity instanceof AppCompatActivity)) return;

        final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        // The Runnable captures this activity, so the delayed dismiss targets this activity's
        // fragment manager even if another activity has become current.
        ProgressModalDialog.show(appCompatActivity.getSupportFragmentManager());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mControlCenter.hasLaunchRequirements()) {
                    ProgressModalDialog.dismiss(appCompatActivity.getSupportFragmentManager());
                }
            }
        }, LOADING_DISMISS_DELAY);
    }

    private void handleLocalPackagerOverride() {
        // Writes the stored IP when the local packager preference is on and null otherwise; this
        // happens only once, before the first build.
        String host = null;
        String localPackagerIp = mLanravoPreferences.getLocalPackagerIp();
        boolean localPackagerEnabled = mLanravoPreferences.useLocalPackager();
        if (localPackagerEnabled) {
            host = localPackagerIp;
        }
        mDefaultPreferences.setDebugHttpHost(host);
    }

    private void handleReactRootViewInit(Bundle extras) {
        // Runs on every setup, including when the view is reused, so the retained view's context
        // points at the current activity.
        swapContextWrapperForNewActivity();

        // A reused view skips the loading dialog and the requirements check, so its visibility
        // stays whatever it was before.
        if (sReactRootView == null) {
            handleDisplayLoadingIndicator();

            // A non-empty AppDisabledMode extra starts the LockedOutModalScreen app with only that
            // mode, in place of the normal launch options; this path does not wait on launch
            // requirements.
            final String lockedOutMode = extras != null ? extras.getString("AppDisabledMode") : null;

            if (TextUtils.isEmpty(lockedOutMode)) {
                final Bundle launchOptions = getLaunchOptions(extras);
                sReactRootView = new ReactRootView(sContextWrapper);
                sReactRootView.startReactApplication(mReactInstanceManager, LANRAVO_SDK, launchOptions);
                // Only the normal SDK app is hidden while launch requirements are pending.
                toggleReactRootViewPendingRequirements();
            } else {
                final Bundle lockedOutLaunchOptions = new Bundle();
                lockedOutLaunchOptions.putString(LOCKED_OUT_MODE, lockedOutMode);
                sReactRootView = new ReactRootView(sContextWrapper);
                sReactRootView.startReactApplication(mReactInstanceManager,
                        LOCKED_OUT_MODAL_SCREEN, lockedOutLaunchOptions);
            }
        }
    }

    /**
     * True until both FTUE tutorials are marked as seen; while it is true, every setup recreates
     * the root view.
     */
    private boolean isInFTUESequence() {
        return !mLanravoPreferences.hasSeenFTUEPlayTabTutorial() ||
                !mLanravoPreferences.hasSeenFTUEMatchStreamTutorial();
    }

    private boolean isSSOLaunch(Bundle extras) {
        return extras != null && extras.getBoolean("USER_DID_LOGIN", false);
    }

    private boolean isUsingLocalPackager() {
        return useDeveloperSupport() && mLanravoPreferences.useLocalPackager();
    }

    /**
     * Always detaches the retained view from its parent. It is unmounted and dropped, which forces
     * a fresh app start with new launch options, when the extras mark an SSO login, the FTUE is
     * unfinished or forceRecreateReactRootView is true; otherwise it is kept for reuse.
     */
    private void resetReactRootView(Bundle extras) {
        if (sReactRootView != null) {
            if (sReactRootView.getParent() != null) {
                ViewGroup parent = (ViewGroup)sReactRootView.getParent();
                parent.removeView(sReactRootView);
            }
            if (isSSOLaunch(extras) || isInFTUESequence()
                    || extras != null && extras.getBoolean("forceRecreateReactRootView")) {
                sReactRootView.unmountReactApplication();
                sReactRootView = null;
            }
        }
    }

    /**
     * Both listeners are added inside one try block. The current activity is cast to a listener,
     * and if it is not one, the ClassCastException is logged after the first listener has already
     * been registered.
     */
    private void setupReactInstanceEventListener(ReactInstanceManager.ReactInstanceEventListener listener) {
        if (mReactInstanceManager == null) return;

        try {
            mReactInstanceManager.addReactInstanceEventListener(listener);
            mReactInstanceManager.addReactInstanceEventListener((ReactInstanceManager.ReactInstanceEventListener) mActivity.get());
        } catch (ClassCastException e) {
            ContraUtils.log(TAG, "e", e, "error on setupReactInstanceEventListener");
        } catch (NullPointerException e) {
            ContraUtils.log(TAG, "e", e, "error on setupReactInstanceEventListener");
        }
    }

    private void swapContextWrapperForNewActivity() {
        Activity activity = mActivity.get();
        // The wrapper is created once and only rebased afterwards, so views built earlier keep the
        // same Context object.
        if (sContextWrapper == null) {
            sContextWrapper = new MutableContextWrapper(activity);
        } else {
            sContextWrapper.setBaseContext(activity);
        }
    }

    private void toggleReactRootViewPendingRequirements() {
        // While requirements are pending, the view is hidden and this bridge waits for
        // onRequirementsComplete to show it.
        if (!mControlCenter.hasLaunchRequirements()) {
            mControlCenter.addRequirementsListener(this);
            sReactRootView.setVisibility(View.INVISIBLE);
        } else {
            sReactRootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fixed at false; it controls developer support on the builder, the local packager check and
     * the controller's useDeveloperSupport.
     */
    boolean useDeveloperSupport() {
        return false;
    }

    @LanravoReactNativeController.LanravoReactNativeScope
    static class PackageLoader {

        @Inject
        @Named("Current")
        Provider<Activity> mActivity;

        @Inject
        PreferencesManager.LanravoManager mLanravoPreferences;

        @Inject
        Context mContext;

        /**
         * Static, so these references are shared by every PackageLoader; weak, so once a package
         * is no longer otherwise reachable, get() returns null and results meant for it are
         * ignored.
         */
        static WeakReference<InAppBillingBridgePackage> sBillingPackage;
        static WeakReference<PayPalPackage> sPayPalPackage;
        static WeakReference<ExtraDimensionsPackage> sExtraDimensionsPackage;

        @Inject
        PackageLoader() { }

        private List<ReactPackage> getPackages() {
            List<ReactPackage> reactPackages =
                    new ArrayList<>(Arrays.asList(
                            new MainReactPackage(),
                            new LanravoMainReactPackage(),
                            new AsyncStoragePackage(),
                            new RNCViewPagerPackage(),
                            new ARTPackage(),
                            new DirectedScrollViewPackage(),
                            new LinearGradientPackage(),
                            new ImagePickerPackage(),
                            new RandomBytesPackage(),
                            new FastImageViewPackage(),
                            new RNViewOverflowPackage(),
                            new LottiePackage(),
                            new SpringScrollViewPackage(),
                            new RNReactNativeHapticFeedbackPackage(),
                            new SvgPackage(),
                            new RNCWebViewPackage(),
                            new RNCardIOPackage(),
                            new com.cmcewen.blurview.BlurViewPackage(),
                            new BraintreePackage(),
                            new ReactVideoPackage()
                    ));

            // The billing package is added only when the virtual-currency-only preference is set,
            // and a new one is created on each call.
            if (mLanravoPreferences.isVirtualCurrencyOnly()) {
                sBillingPackage = new WeakReference<>(new InAppBillingBridgePackage());
                reactPackages.add(sBillingPackage.get());
            }

            // PayPal and dimension packages are created with the activity current at that time,
            // and again only once their referent has been cleared.
            if (sPayPalPackage == null || sPayPalPackage.get() == null) {
                sPayPalPackage = new WeakReference<>(new PayPalPackage(mActivity.get(), PAY_PAL_REQUEST_ID));
            }

            if (sExtraDimensionsPackage == null || sExtraDimensionsPackage.get() == null){
               sExtraDimensionsPackage = new WeakReference<>(new ExtraDimensionsPackage(mActivity.get()));
            }

            // The weak references alone do not keep these packages alive; the returned list and
            // whatever holds on to it do.
            reactPackages.add(sPayPalPackage.get());
            reactPackages.add(sExtraDimensionsPackage.get());

            return reactPackages;
        }

        /**
         * Returns quietly when no PayPal package was ever created or it has been collected.
         */
        private void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
            final PayPalPackage payPalPackage = sPayPalPackage != null
                    ? sPayPalPackage.get() : null;

            if (payPalPackage == null) return;

            payPalPackage.handleActivityResult(requestCode, resultCode, data);
        }

        private void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
            final InAppBillingBridgePackage billingPackage = sBillingPackage != null
                    ? sBillingPackage.get() : null;

            if (billingPackage == null) return;

            billingPackage.onActivityResult(requestCode, resultCode,  data);
        }

        /**
         * Points an existing PayPal package at a new activity without rebuilding the package list.
         */
        private void updatePayPalContext(Activity newContext) {
            final PayPalPackage payPalPackage = sPayPalPackage != null
                    ? sPayPalPackage.get() : null;

            if (payPalPackage == null) return;

            payPalPackage.updateContext(newContext);
        }
    }
}
