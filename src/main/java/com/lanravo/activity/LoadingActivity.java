/*
 * Runs the app's startup sequence behind a loading screen, then hands off to the home or welcome
 * screen. onResume starts setupLanravo, which loads the initial settings and then chains
 * asynchronous steps through their callbacks: user creation and a settings refetch when no grant
 * is stored, then OTA config, theme, bundle, image prefetch list, images and ad units. Each step
 * ends by calling the next one. Most failures, some after up to three retries, fall through to the
 * next step, so the launch still happens. The inner ProgressBarController maps each step onto its
 * ProgressSteps percent range. The shared canLaunchNewActivity and loadFinished flags decide
 * whether the final launch runs at once or on the next onResume.
 */
package com.lanravo.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoControlCenter;
import com.lanravo.report.DeviceStateChecker;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.applovin.AppLovinManager;
import com.lanravo.model.AppLovinAdUnits;
import com.lanravo.model.OTAConfig;
import com.lanravo.model.SettingCell;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.storage.FileUpdateFailedException;
import com.lanravo.storage.FileUpdateProgressReceiver;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.ImagePrefetcher;
import com.lanravo.util.LanravoConstants;
import com.lanravo.util.LanravoStyleManager;
import com.squareup.picasso.Picasso;

import dagger.BindsInstance;
import dagger.Module;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Implements the component initializer so the activity can build its own Dagger subcomponent from
 * the app component and inject itself during onCreate.
 */
public class LoadingActivity extends LanravoInternalActivity implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LoadingActivity> {
    private final String TAG = "LoadingActivity";
    /**
     * Number of retries allowed for a retryable error before shouldRetryStep gives up and the
     * chain moves on.
     */
    private static final int MAX_RETRIES_PER_STEP = 3;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
     */
    private static LoadingActivity mLoadingActivity = null;
    /**
     * Read by onResume once loading has finished; when it is true there, AppLovinManager.onDestroy
     * runs. The ad units success path sets it to false, and the failure path leaves it unchanged.
     */
    public boolean interstitialLoaded;
    /**
     * canLaunchNewActivity is true only between onResume and onPause, and it decides whether
     * completion launches at once. hasLaunchedLanravo stops setupLanravo from running the chain a
     * second time.
     */
    private boolean canLaunchNewActivity, hasLaunchedLanravo;
    private ProgressBarController progressBarController;
    /**
     * Milliseconds between the one-percent ticks of slowSetProgressBar.
     */
    private final int QUICK_PROGRESS_TICK_MS = 10;
    /**
     * A single counter shared by every step. Success callbacks reset it to 0, and shouldRetryStep
     * either increments it or resets it when it gives up.
     */
    private int retryCount = 0;
    /**
     * True only when this run created the user, in which case shouldShowWelcomeActivity sends the
     * user to the welcome screen.
     */
    private boolean didCreateUser = false;
    /**
     * Set by completeProgressBar, after which onResume launches the next activity instead of
     * starting setup again.
     */
    public boolean loadFinished = false;

    @Subcomponent(modules = {ActivityModule.class})
    @LoadingActivityScope
    public interface Component {
        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder loadingActivity(LoadingActivity loadingActivity);

            Builder activityModule(ActivityModule module);

            Component build();
        }

        void inject(LoadingActivity loadingActivity);
    }

    /**
     * Empty module passed to the builder; it contributes no bindings.
     */
    @Module
    public class ActivityModule {

    }

    /**
     * Used for the settings refetch, the OTA version config and the ad units calls.
     */
    @javax.inject.Inject
    public LanravoApi mLanravoApi;

    /**
     * Used for user creation and the new-user check-in.
     */
    @javax.inject.Inject
    public ApiClient mApiClient;

    /**
     * Downloads the images listed in the prefetch JSON and reports per-image progress.
     */
    @javax.inject.Inject
    public ImagePrefetcher mImagePrefetcher;

    /**
     * Runs the theme, bundle and image list downloads and supplies the prefetch JSON string.
     */
    @Inject
    LanravoReactNativeController mLanravoReactNativeController;

    private Component mLoadingActivityComponent;

    public LoadingActivity() {
        hasLaunchedLanravo = false;
    }

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, LoadingActivity loadingActivity) {
        // Builds the subcomponent from the app component with this activity bound to it, then
        // injects the fields. When called from onCreate, the parameter and this are the same
        // object.
        mLoadingActivityComponent = component.loadingActivityBuilder()
                .loadingActivity(loadingActivity)
                .activityModule(new ActivityModule())
                .build();
        mLoadingActivityComponent.inject(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // LOADING_OTA_FAILED_REQUEST is the request code used by launchErrorActivity. The system
        // time result and the interceptor's request lead to the same exit-or-retry choice.
        if (requestCode == AppDisabledActivity.LOADING_OTA_FAILED_REQUEST
                || resultCode == AppDisabledActivity.SYSTEM_TIME_PROMPT_RESULT
                || requestCode == AppDisabledActivity.BINARY_DISABLED_ON_INTERCEPTOR_REQUEST) {
            // Exits when exiting is allowed; otherwise the whole setup runs again after 200 ms.
            if (LanravoPreferences.instance(this).isExitAllowed()) {
                GameUtils.exitLanravo(this);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retrySetupLanravo();
                    }
                }, 200);
            }
        }
    }

    /**
     * hasLaunchedLanravo must be cleared, or setupLanravo returns at once and nothing runs.
     */
    private void retrySetupLanravo() {
        hasLaunchedLanravo = false;
        // Progress restarts from zero, so the slow animations climb through every step range
        // again.
        progressBarController.progressBar.setProgress(0);
        setupLanravo();
    }

    /**
     * Only file update failures with a code of 400 or above, and Retrofit network errors, count as
     * retryable. Example with MAX_RETRIES_PER_STEP at 3: three such failures in a row return true
     * and leave retryCount at 3, and the fourth returns false and resets it to 0. Any other error
     * also returns false and resets the counter.
     */
    private boolean shouldRetryStep(Exception e) {
        boolean shouldRetryError = false;
        if ((e instanceof FileUpdateFailedException && ((FileUpdateFailedException) e).getCode() >= 400) ||
                (e instanceof RetrofitError && ((RetrofitError) e).getKind() == RetrofitError.Kind.NETWORK)) {
            shouldRetryError = true;
        }
        if (shouldRetryError && retryCount < MAX_RETRIES_PER_STEP) {
            retryCount++;
            return true;
        } else {
            retryCount = 0;
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of running the default back handling, so the
        // back key does not end loading.
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dagger setup and injection run before super.onCreate, so the injected fields are ready
        // before the layout and progress controls are built.
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);

        super.onCreate(savedInstanceState);

        // Set the content of the activity
        setContentView(R.layout.fragment_loading_activity);

        setupBackground();
        setupFont();
        // The controller looks up its views in its constructor, so it must be created after
        // setContentView.
        progressBarController = new ProgressBarController(this);
        progressBarController.setProgressBar(0);
        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ContraUtils.log(TAG, "d", "onCreate finished");
        // Marks the start of the OTA flow. The matching completion events are tracked by the
        // theme, bundle, image and completeProgressBar steps.
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("OTA_START");
        mLoadingActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoadingActivity = null;
    }

    private void setupBackground() {
        ImageView imageView = findViewById(R.id.loading_background_image);
        // The style manager may return either a Drawable or a Uri. A Uri is loaded into the image
        // by Picasso, and any other value leaves the image unchanged.
        Object background = LanravoStyleManager.getBackground(this);
        if (background instanceof Drawable) {
            if (imageView != null) {
                imageView.setBackground((Drawable) background);
            }
        } else if (background instanceof Uri) {
            if (imageView != null) {
                Picasso.get().load((Uri) background).into(imageView);
            }
        }

        ImageView backgroundOpacity = findViewById(R.id.loading_opacity);
        // Keeps the overlay partly see-through over the background image.
        backgroundOpacity.setAlpha(0.75f);
    }

    private void setupFont() {
        TextView lanravoText = findViewById(R.id.loading_lanravo_text);
        TextView poweredBy = findViewById(R.id.loading_powered_text);

        // Both text views share one typeface loaded from the bundled font asset.
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fonts/SuiGeneris.ttf");
        lanravoText.setTypeface(typeface);
        poweredBy.setTypeface(typeface);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If completion arrives while the activity is paused, it only sets loadFinished, and the
        // launch waits for onResume.
        canLaunchNewActivity = false;
    }

    private void checkInNewUser() {
        // Check-in for the new user that the chain does not wait for. Success and failure are only
        // logged and do not hold back startup.
        mApiClient.user().userCheckin(LanravoUserPreferences.instance(this).getUser().getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(null, false, false) {
            @Override
            public void success(Response response) {
                ContraUtils.log(TAG, "i", "userCheckin success");
            }

            @Override
            public void failure(LanravoError e) {
                ContraUtils.log(TAG, "e", "userCheckin failure: " + e.getMessage());
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        canLaunchNewActivity = true;

        // Loading already finished while the activity was paused, so this launches now rather than
        // repeating setup.
        if (loadFinished) {
            new Handler().postDelayed(this::launchNextActivityOnResume, 100);
            if (interstitialLoaded) {
                AppLovinManager.onDestroy();
            }
        } else {
            final ViewGroup container = findViewById(R.id.container);

            // Fades the container in only when it starts hidden, over 300 ms after a 500 ms delay.
            if (container.getAlpha() == 0f) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(container, "alpha", 1f);
                anim.setDuration(300).setStartDelay(500);
                anim.start();
            }

            // Start the setup after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupLanravo();
                }
            }, 200);
        }
    }

    /**
     * Runs every startup step in turn: settings, an optional user creation, OTA config, theme,
     * bundle, image list, images, ad units, then launch. onResume can call this again after each
     * pause, and the hasLaunchedLanravo guard keeps the chain to a single run.
     */
    private void setupLanravo() {
        if (hasLaunchedLanravo) {
            return;
        }

        // Update the device state first
        DeviceStateChecker.updateDeviceState(LanravoPreferences.instance(LoadingActivity.this), LoadingActivity.this, false);

        // The control center is created before get() is read, and initialize reports back through
        // the listener below.
        LanravoControlCenter.create(LoadingActivity.this);
        LanravoControlCenter control = LanravoControlCenter.get();

        // Moves the bar off zero while the initial settings load.
        progressBarController.slowSetProgressBar(1, QUICK_PROGRESS_TICK_MS, null);
        control.initialize(LoadingActivity.this, new LanravoControlCenter.InitializationListener() {
            @Override
            public void onError(String message, LanravoConstants.AppDisabledMode disableMode) {
                ContraUtils.log(TAG, "e", String.format("onError: %s", message));
                // Initial settings errors go to the error screen, except for the two modes that
                // launchErrorActivity ignores.
                launchErrorActivity(disableMode, message);
            }

            @Override
            public void onSuccess() {
                ContraUtils.log(TAG, "d", "Initial Settings Success");
                // Runs once the settings are in, before either branch, so both branches start from
                // the same service and preference state.
                initializeServicesAndPrefs();
                // A stored grant means a user is logged in, so account creation is skipped and the
                // chain goes to OTA config at 9%. Otherwise a user is created, and settings are
                // refetched before OTA config.
                if (isUserLoggedIn()) {
                    ContraUtils.log(TAG, "d", "User is currently logged in, going to OTA download");
                    didCreateUser = false;
                    progressBarController.slowSetProgressBar(ProgressSteps.INITIAL_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
                    fetchOtaConfig();
                } else {
                    ContraUtils.log(TAG, "d", "No user currently logged in, creating a new user account");
                    progressBarController.slowSetProgressBar(ProgressSteps.INITIAL_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
                    createNewUser();
                }
            }
        });

        // Set right after initialize is called, so a later onResume or delayed post returns early
        // until retrySetupLanravo clears it.
        hasLaunchedLanravo = true;
    }

    private void launchErrorActivity(LanravoConstants.AppDisabledMode disableMode, String message) {
        // For these two modes no error screen is started, and the chain stops here.
        if (disableMode == LanravoConstants.AppDisabledMode.BINARY_DISABLED_MODE || disableMode == LanravoConstants.AppDisabledMode.INVALID_DEVICE_TIME) {
            return;
        }
        Intent errorIntent = new Intent(this, AppDisabledActivity.class);
        // The mode is sent as its enum name, and the message is attached only for integration
        // errors.
        errorIntent.putExtra("AppDisabledMode", disableMode.name());
        if (disableMode == LanravoConstants.AppDisabledMode.INTEGRATION_ERROR) {
            errorIntent.putExtra("IntegrationErrorMessage", message);
        }
        // The result comes back to onActivityResult under this request code, where it either
        // exits or runs setup again.
        startActivityForResult(errorIntent, AppDisabledActivity.LOADING_OTA_FAILED_REQUEST);
    }

    private boolean isUserLoggedIn() {
        // Any non-null grant counts as logged in.
        return LanravoPreferences.instance(this).getGrant() != null;
    }

    private void createNewUser() {
        // The callback from createNewUserCallback either continues the chain or calls this method
        // again to retry.
        mApiClient.createUserAndLogIn(createNewUserCallback(), LoadingActivity.this);
    }

    private void refetchSettingsForNewUser() {
        // A failure does not block startup: once retries run out, the bar still moves to this
        // step's end and the OTA config is fetched.
        mLanravoApi.getSettings(new Callback<SettingCell[]>() {
            @Override
            public void success(SettingCell[] settingCells, Response response) {
                ContraUtils.log(TAG, "d", "Successfully fetched settings for new user account");
                retryCount = 0;
                LanravoPreferences.instance(LoadingActivity.this).updateSettings(settingCells);
                progressBarController.slowSetProgressBar(ProgressSteps.NEW_USER_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
                fetchOtaConfig();
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "d", "Error fetching settings for new user account: " + error.getMessage());
                if (shouldRetryStep(error)) {
                    refetchSettingsForNewUser();
                } else {
                    progressBarController.slowSetProgressBar(ProgressSteps.NEW_USER_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
                    fetchOtaConfig();
                }
            }
        });
    }

    /**
     * Fetches the OTA config, then runs the download sequence:
     * <p>
     * downloadThemeAndMoveToNextStep()
     * downloadOtaAndMoveToNextStep()
     * downloadImagePrefetchListAndMoveToNextStep()
     */
    private void fetchOtaConfig() {
        // When startup downloads are bypassed for a first-time user, or the packaged bundle is
        // forced, the theme, bundle and image steps are all skipped. The bar animates to 99 and
        // the ad units are fetched.
        if (shouldBypassStartupDownloadsForFTUE() || shouldForcePackagedOtaBundle()) {
            progressBarController.slowSetProgressBar(ProgressSteps.IMAGES.end, QUICK_PROGRESS_TICK_MS, this::getAdUnitsAndLaunch);
            return;
        }

        ContraUtils.log(TAG, "d", "Fetching OTA version config");
        mLanravoApi.getOTAVersionConfig(new Callback<OTAConfig>() {
            @Override
            public void success(OTAConfig otaConfig, Response response) {
                retryCount = 0;
                LanravoPreferences.instance(LoadingActivity.this).setOtaConfig(otaConfig);
                ContraUtils.log(TAG, "d", "OTA version config fetched, proceed to theme updates.");
                startOtaDownloads();
            }

            @Override
            public void failure(RetrofitError error) {
                // There is no retry for this call, and retryCount is left as it was.
                ContraUtils.log(TAG, "w", "Failed to fetch OTA config: " + error.getMessage());
                // proceed as if we had the Ota Config and attempt downloads.
                startOtaDownloads();
            }
        });
    }

    private void startOtaDownloads() {
        // Animates to the config step end (39) before starting the theme step.
        progressBarController.slowSetProgressBar(ProgressSteps.OTA_CONFIG.end, QUICK_PROGRESS_TICK_MS, this::downloadThemeAndMoveToNextStep);
    }

    private void downloadThemeAndMoveToNextStep() {
        // When theme loading is off or bypassed, the bar animates to 49 and the chain goes on to
        // the bundle step.
        if (!shouldDownloadTheme()) {
            progressBarController.slowSetProgressBar(ProgressSteps.THEME.end, QUICK_PROGRESS_TICK_MS, this::downloadOtaAndMoveToNextStep);
            return;
        }

        // Download percents map into the theme range. Example: 50% gives 40 + 50 * 9 / 100 = 44
        // with integer division.
        mLanravoReactNativeController.updateThemeWithProgress(new FileUpdateProgressReceiver(new FileUpdateProgressReceiver.Callback() {
            @Override
            public void onProgress(int progress) {
                ContraUtils.log(TAG, "d", "Theme download progress " + progress);
                progressBarController.incrementProgress(ProgressSteps.THEME, progress);
            }

            @Override
            public void onCompleted(boolean success) {

                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("OTA_THEME_LOAD_COMPLETE");
                ContraUtils.log(TAG, "d", "Theme download completed");
                retryCount = 0;
                downloadOtaAndMoveToNextStep();
            }

            @Override
            public void onError(Exception e) {
                ContraUtils.log(TAG, "d", "Theme download error: " + e.getMessage());
                // A retryable error restarts this same step. Otherwise the bar moves to 49 and the
                // bundle step follows.
                if (shouldRetryStep(e)) {
                    downloadThemeAndMoveToNextStep();
                } else {
                    progressBarController.slowSetProgressBar(ProgressSteps.THEME.end, QUICK_PROGRESS_TICK_MS, this::proceedToOtaStep);
                }
            }

            // Inside the anonymous class, this refers to the callback object, so this named method
            // lets this::proceedToOtaStep reach the activity's bundle step.
            private void proceedToOtaStep() {
                downloadOtaAndMoveToNextStep();
            }
        }));
    }

    private void downloadOtaAndMoveToNextStep() {
        // When the bundle is skipped, the bar animates to 74 and the chain goes to the image list
        // step.
        if (!shouldDownloadBundle()) {
            progressBarController.slowSetProgressBar(ProgressSteps.OTA.end, QUICK_PROGRESS_TICK_MS, this::downloadImagePrefetchListAndMoveToNextStep);
            return;
        }

        // Download percents map into the OTA range. Example: 50% gives 50 + 50 * 24 / 100 = 62.
        mLanravoReactNativeController.updateOtaPackageWithProgress(new FileUpdateProgressReceiver(new FileUpdateProgressReceiver.Callback() {
            @Override
            public void onProgress(int progress) {
                ContraUtils.log(TAG, "d", "OTA download progress " + progress);
                progressBarController.incrementProgress(ProgressSteps.OTA, progress);
            }

            @Override
            public void onCompleted(boolean success) {
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("OTA_VERSION_LOAD_COMPLETE");
                retryCount = 0;
                ContraUtils.log(TAG, "d", "OTA download completed");
                downloadImagePrefetchListAndMoveToNextStep();
            }

            @Override
            public void onError(Exception e) {
                ContraUtils.log(TAG, "d", "OTA download error: " + e.getMessage());
                // After retries run out, the chain moves straight to the image list without
                // animating the bar to this step's end.
                if (shouldRetryStep(e)) {
                    downloadOtaAndMoveToNextStep();
                } else {
                    downloadImagePrefetchListAndMoveToNextStep();
                }
            }
        }));
    }

    private void downloadImagePrefetchListAndMoveToNextStep() {
        // When image loading is off or bypassed, the bar animates to 99 and the ad units are
        // fetched.
        if (!shouldDownloadImages()) {
            progressBarController.slowSetProgressBar(ProgressSteps.IMAGES.end, QUICK_PROGRESS_TICK_MS, this::getAdUnitsAndLaunch);
            return;
        }

        mLanravoReactNativeController.updateImagePrefetchListWithProgress(new FileUpdateProgressReceiver(new FileUpdateProgressReceiver.Callback() {
            // Progress of the list download is not shown; the images range is filled per image
            // later.
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCompleted(boolean success) {
                ContraUtils.log(TAG, "d", "Image Prefetch List download completed");
                retryCount = 0;
                prefetchImagesAndMoveToNextStep();
            }

            @Override
            public void onError(Exception e) {
                ContraUtils.log(TAG, "e", "Image Prefetch List download error: " + e.getMessage());
                // The prefetch runs even after a failed list download, using whatever list the
                // controller returns.
                if (shouldRetryStep(e)) {
                    downloadImagePrefetchListAndMoveToNextStep();
                } else {
                    prefetchImagesAndMoveToNextStep();
                }
            }
        }));
    }

    private void prefetchImagesAndMoveToNextStep() {
        // onInitialize resets the image counter before the per-image ticks. Example with 8 images,
        // after 2 have finished: 75 + 2 * 24 / 8 = 81.
        mImagePrefetcher.prefetchImages(mLanravoReactNativeController.getImagePrefetchJsonString(), this, new ImagePrefetcher.Callback() {
            @Override
            public void onInitialize(int totalImageCount) {
                progressBarController.setTotalImageCount(totalImageCount);
            }

            @Override
            public void onImageDownloaded() {
                progressBarController.incrementProgress(ProgressSteps.IMAGES, 0);
            }

            @Override
            public void onCompletion() {
                ContraUtils.log(TAG, "d", "Image prefetching success: ");

                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("OTA_IMAGE_LOAD_COMPLETE");
                getAdUnitsAndLaunch();
            }

            @Override
            public void onError(Exception e) {
                ContraUtils.log(TAG, "e", " Image prefetching failed: " + e.getMessage());
                // Success and failure both move on to the ad units step.
                getAdUnitsAndLaunch();
            }
        });
    }

    private void getAdUnitsAndLaunch() {
        // Both outcomes finish the bar. Only success stores the units, starts AppLovin and clears
        // interstitialLoaded.
        mLanravoApi.getAdUnits(new LanravoCallback<AppLovinAdUnits[]>(this, false, false) {
            @Override
            public void success(AppLovinAdUnits[] appLovinAdUnits) {

                ContraUtils.log(TAG, "d", "AppLovin ad units fetched.");
                LanravoPreferences.instance(LoadingActivity.this).updateAdUnits(appLovinAdUnits);
                AppLovinManager.initializeAppLovinIfNeeded(LoadingActivity.this.getContext(), mLanravoReactNativeController);

                completeProgressBar(false, false);
            }

            @Override
            public void failure(LanravoError error) {
                ContraUtils.log(TAG, "d", "Error getting AppLovin settings: " + error.getMessage());
                completeProgressBar(false);
            }
        });
    }

    /**
     * Records whether an interstitial loaded before finishing; the one-argument form leaves the
     * flag unchanged.
     */
    private void completeProgressBar(boolean destroyAppLovin, boolean hasLoadedInterstitial) {
        interstitialLoaded = hasLoadedInterstitial;
        completeProgressBar(destroyAppLovin);
    }

    private void completeProgressBar(boolean destroyAppLovin) {
        // Jumps straight to 100. setProgressBar accepts the full 0 to 100 range, whereas
        // stepProgress stops below 100.
        progressBarController.setProgressBar(100);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("OTA_COMPLETE");
        loadFinished = true;

        // Only launch while resumed; otherwise onResume launches the next activity
        if (canLaunchNewActivity) {
            new Handler().postDelayed(this::launchNextActivityAfterComplete, 100);
            // AppLovin teardown happens only on the immediate launch path, and every caller in
            // this class passes false.
            if (destroyAppLovin) {
                AppLovinManager.onDestroy();
            }
        }
    }

    /**
     * The completion path and the resume path each have a named wrapper, and both run the same
     * launch.
     */
    private void launchNextActivityAfterComplete() {
        launchNextActivity();
    }

    private void launchNextActivityOnResume() {
        launchNextActivity();
    }

    /**
     * Returns the activity itself, for use where an anonymous callback needs a Context.
     */
    private Context getContext() {
        return this;
    }

    private void launchNextActivity() {
        // This is the last step
        ReactStyleManagerModule.refreshStyles();
        // Any bad variable code forces the welcome screen and is passed on as startup errors.
        final ArrayList<String> badCodes = AppUtils.checkVariables(this);
        final boolean isEmulated = AppUtils.isEmulator();
        Class activityToLaunch = HomeActivity.class;
        ContraUtils.log(TAG, "d", "OTA complete");

        if (shouldShowWelcomeActivity() || badCodes.size() > 0) {
            activityToLaunch = WelcomeActivity.class;
        }
        Intent firstLaunchIntent = new Intent(this, activityToLaunch);
        if (activityToLaunch == HomeActivity.class) {
            // Only the home screen gets this flag.
            firstLaunchIntent.putExtra("SHOULD_CHECK_WELCOME_BACK", true);
        }

        if (badCodes.size() > 0) {
            firstLaunchIntent.putStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS, badCodes);
        }
        if (isEmulated) {
            firstLaunchIntent.putExtra(WelcomeActivity.EMULATOR_ERROR, "Emulated");
        }

        // The loading screen finishes before the next activity starts, so it is not left behind
        // that activity.
        finish();
        startActivityForResult(firstLaunchIntent, Lanravo.START_LANRAVO_CODE);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        // Check deep link
        Intent intent = this.getIntent();
        // Deep links and push payloads from the launching intent are handed on only when the home
        // screen is the target.
        if (canProcessDeepLink(activityToLaunch, intent)) {
            LanravoControlCenter.get().processDeepLinkIntent(intent);
        }
    }

    public static boolean canProcessDeepLink(Class activityToLaunch, Intent intent) {
        // Compares simple class names while ignoring case. An intent with neither data nor a
        // pushMessageBundle extra is not treated as a deep link.
        return activityToLaunch.getSimpleName().equalsIgnoreCase(HomeActivity.class.getSimpleName()) &&
                intent != null &&
                (intent.getData() != null || intent.hasExtra("pushMessageBundle"));
    }

    /**
     * Used by createNewUser. On success it marks the user as created this run, clears seen-FTUE,
     * checks in, animates to 19 and refetches settings. On failure, once retries run out, the
     * error screen opens in no-network mode.
     */
    protected LanravoCallback createNewUserCallback() {
        return new LanravoCallback(this, false, false) {
            @Override
            public void success(Object o) {
                ContraUtils.log(TAG, "d", "Created new user account, fetching settings for pre-segmentation");
                didCreateUser = true;
                LanravoUserPreferences.instance(LoadingActivity.this).setSeenFTUE(false);
                checkInNewUser();
                progressBarController.slowSetProgressBar(ProgressSteps.CREATE_USER.end, QUICK_PROGRESS_TICK_MS, null);
                refetchSettingsForNewUser();
            }

            @Override
            public void failure(LanravoError error) {
                ContraUtils.log(TAG, "d", "Error creating new user account: " + error.getMessage());
                if (shouldRetryStep(error)) {
                    createNewUser();
                } else {
                    launchErrorActivity(LanravoConstants.AppDisabledMode.NO_NETWORK_MODE, null);
                }
            }
        };
    }

    private boolean shouldShowWelcomeActivity() {
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(this);
        // The welcome screen shows on a first launch before FTUE, or whenever this run created the
        // user.
        return (!userPreferences.hasSeenFTUE() && userPreferences.isFirstLaunch()) || didCreateUser;
    }

    /**
     * Runs from the initial settings success before either branch. It marks the app as in the
     * foreground, makes sure tracking is set up, stores the launch prefs, checks abort states and
     * cancels the unfinished game notification.
     */
    private void initializeServicesAndPrefs() {
        // Starting the session back up
        Lanravo.mIsLanravoActivityInForeground = true;
        // Just in case it wasn't already initialized
        TrackManager.initTracker(getApplicationContext());
        // Store initial prefs we know for this launch
        handleLaunchPrefs(this);

        // Check if we have any abort reasons
        AbortObserver.getInstance().checkForAbortedStates(this);

        LanravoControlCenter.get().cancelUnfinishedGameNotification(this);
        final ArrayList<String> badCodes = AppUtils.checkVariables(this);
        // The environment and app code version checks run only when no bad variable codes were
        // found. launchNextActivity calls checkVariables again to choose the welcome screen.
        if (badCodes.size() == 0) {
            AppUtils.checkEnvironment(this);
            AppUtils.checkAppCodeVersion(this);
        }

        // Send the previous device orientation
        LanravoApplicationDelegate.getDeviceUtils().sendPreviousOrientation();
    }

    /**
     * Records the last known server URL, game ID and a fixed version code string for this launch,
     * and clears the presentation orientation.
     */
    private void handleLaunchPrefs(Activity activity) {
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance(activity);
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(activity);

        lanravoPreferences.setCurrentPresentationOrientation(null);
        lanravoPreferences.setLastKnownServerUrl(lanravoPreferences.getServerUrl());
        lanravoPreferences.setLastKnownGameId(lanravoPreferences.getGameId());
        lanravoPreferences.setLastKnownVersionCode("28.0.17");

        // A skip-FTUE setting of YES, in any letter case, marks FTUE as seen, which also turns off
        // the FTUE download bypass.
        if (lanravoPreferences.getSkipFTUE().equalsIgnoreCase("YES")) {
            userPreferences.setSeenFTUE(true);
        }
    }

    /**
     * All four conditions must hold: bundle loading is on, a config is required, a bundle URL is
     * present, and there is no FTUE bypass.
     */
    private boolean shouldDownloadBundle() {
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance(this);
        boolean loadBundle = lanravoPreferences.isOtaLoadBundleEnabled();
        boolean configLoadChecks = lanravoPreferences.isOtaConfigRequired() && lanravoPreferences.getOtaConfigBundleUrl() != null;

        return loadBundle && configLoadChecks && !shouldBypassStartupDownloadsForFTUE();
    }

    private boolean shouldDownloadImages() {
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance(this);
        return lanravoPreferences.isOtaLoadImagesEnabled() && !shouldBypassStartupDownloadsForFTUE();
    }

    private boolean shouldDownloadTheme() {
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance(this);
        return lanravoPreferences.isOtaLoadThemeEnabled() && !shouldBypassStartupDownloadsForFTUE();
    }

    /**
     * The bypass applies only while the user has not seen FTUE and the setting asks for it, so it
     * never applies after FTUE.
     */
    private boolean shouldBypassStartupDownloadsForFTUE() {
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(this);
        LanravoPreferences preferences = LanravoPreferences.instance(this);
        return !userPreferences.hasSeenFTUE() && preferences.shouldBypassStartupDownloadsForFTUE();
    }

    private boolean shouldForcePackagedOtaBundle() {
        LanravoPreferences preferences = LanravoPreferences.instance(this);
        return preferences.shouldForcePackagedOtaBundle();
    }

    public static LoadingActivity getInstance() {
        return mLoadingActivity;
    }

    @Override
    public void navigateTo(Fragment fragment) {
        ContraUtils.log(TAG, "d", String.format("navigateTo(%s) -> NULL OP", fragment.getClass().getSimpleName()));
    }

    /**
     * Drives the loading bar and its percent label. setProgressBar jumps to a value,
     * slowSetProgressBar animates in 1% ticks, and incrementProgress maps a step's own progress
     * into that step's ProgressSteps range.
     */
    private class ProgressBarController {
        private ProgressBar progressBar;
        private TextView progress;
        private LoadingActivity activity;
        /**
         * Number of images finished since the last setTotalImageCount, used to fill the images
         * range.
         */
        private int currentImageCount;
        private int totalImageCount;

        ProgressBarController(LoadingActivity activity) {
            this.activity = activity;
            setupProgressBar();
        }

        /**
         * Callers in this class pass THEME and OTA with a 0 to 100 percent, and IMAGES with 0,
         * where each call counts one more finished image.
         */
        private void incrementProgress(ProgressSteps step, int stepPercent) {
            switch (step) {
                case OTA_CONFIG:
                    setProgressBar(ProgressSteps.OTA_CONFIG.end);
                    break;
                case THEME:
                    setProgressBar(ProgressSteps.THEME.start + (stepPercent * ProgressSteps.THEME.duration / 100));
                    break;
                case OTA:
                    setProgressBar(ProgressSteps.OTA.start + (stepPercent * ProgressSteps.OTA.duration / 100));
                    break;
                case IMAGES:
                    currentImageCount++;
                    setProgressBar(ProgressSteps.IMAGES.start + (currentImageCount * ProgressSteps.IMAGES.duration / totalImageCount));
                    break;
                case INITIAL_SETTINGS:
                    setProgressBar(ProgressSteps.INITIAL_SETTINGS.end);
                    break;
                case CREATE_USER:
                    setProgressBar(ProgressSteps.CREATE_USER.end);
                case NEW_USER_SETTINGS:
                    setProgressBar(LoadingActivity.ProgressSteps.NEW_USER_SETTINGS.end);
                    break;
            }
        }

        private void setProgressBar(int newProgress) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Values outside 0 to 100 are dropped rather than clamped.
                    if (newProgress > 100 || newProgress < 0) {
                        return;
                    }
                    progressBar.setProgress(newProgress);
                    progress.setText(newProgress + "%");
                }
            });
        }

        private void setTotalImageCount(int imageCount) {
            this.totalImageCount = imageCount;
            currentImageCount = 0;
        }

        private void setupProgressBar() {
            progress = activity.findViewById(R.id.loading_progress);
            progressBar = activity.findViewById(R.id.loading_progress_bar);
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        }

        /**
         * On the main thread, steps the bar up by 1% every delay ms until stepProgress returns
         * false, then runs the callback once if one is given. Example from 30 with target 39 and a
         * 10 ms delay: ten ticks set 31 through 40, and the eleventh, at about 110 ms, stops and
         * runs the callback.
         */
        private void slowSetProgressBar(final int target, final int delay, final Runnable callback) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (stepProgress(target)) {
                                new Handler().postDelayed(this, delay);
                            } else {
                                if (callback != null) {
                                    callback.run();
                                }
                            }
                        }
                    }, delay);
                }
            });
        }

        /**
         * Stops once the bar is past target, so it settles at target + 1. It also never sets 100,
         * so a target of 99 ends at 99.
         */
        private boolean stepProgress(int target) {
            if (progressBar.getProgress() > target) {
                return false;
            }
            int nextProgress = progressBar.getProgress() + 1;
            if (nextProgress >= 100) return false;
            progressBar.setProgress(nextProgress);
            progress.setText(nextProgress + "%");
            return true;
        }
    }

    /**
     * Percent range for each startup step. Duration is end - start, which is 9 for the short steps
     * and 24 for OTA and IMAGES.
     */
    enum ProgressSteps {
        INITIAL_SETTINGS(0, 9),
        CREATE_USER(10, 19),
        NEW_USER_SETTINGS(20, 29),
        OTA_CONFIG(30, 39),
        THEME(40, 49),
        OTA(50, 74),
        IMAGES(75, 99);

        int start;
        int end;
        int duration;

        ProgressSteps(int start, int end) {
            this.start = start;
            this.end = end;
            this.duration = end - start;
        }
    }

    /**
     * Dagger scope placed on the subcomponent, so scoped bindings are shared within one
     * LoadingActivity component.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface LoadingActivityScope {
    }
}
