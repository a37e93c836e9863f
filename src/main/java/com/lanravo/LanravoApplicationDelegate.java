/*
 * Keeps one process-wide delegate that builds a Dagger AppComponent, injects its own fields from
 * it and hands those objects out through static getters. initDagger must run first: it creates the
 * delegate, builds the component, records the fresh-install state and registers the calling
 * activity, and most getters throw NullPointerException until then. Activities report themselves
 * through registerDaggerActivity and unregisterDaggerActivity, and the inner module reads the
 * stored activities and the application straight from the enclosing delegate.
 * forceRefreshComponent builds a new component with a new module and injects every field again.
 */
package com.lanravo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.report.ScoreReportUtils;
import com.lanravo.activity.AppDisabledActivity;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiClientImpl;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoInterceptor;
import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactNativeControllerImpl;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.PreferencesManagerImpl;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoAssetManagerImpl;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.tracking.CognitoTrackManagerImpl;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.ImageUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.Rx.RxJavaHelper;
import com.lanravo.util.Rx.RxSchedulerProviderImpl;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.BindsInstance;
import dagger.Component;
import dagger.Provides;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class LanravoApplicationDelegate {
    /**
     * Set by the first initDagger call and never cleared; every static getter reads through it.
     */
    static LanravoApplicationDelegate instance;
    @Inject
    ApiClient apiClient;
    /**
     * Replaced by forceRefreshComponent, so a reference taken earlier from getComponent can differ
     * from the current one.
     */
    AppComponent component;
    @Inject
    LanravoReactNativeController reactController;
    @Inject
    LanravoAssetManager assetManager;
    /**
     * The last activity registered; it is cleared only when that same activity unregisters, and it
     * stays null until the first registration.
     */
    Activity currentActivity;
    Application application;
    /**
     * Latest WelcomeActivity and HomeActivity registered; the module hands these out unscoped
     * through provideWelcomeActivity and provideHomeActivity.
     */
    WelcomeActivity welcomeActivity;
    HomeActivity homeActivity;
    @Inject
    PreferencesManager.DefaultManager defaultPreferencesManager;
    @Inject
    PreferencesManager.LanravoManager lanravoPreferencesManager;
    @Inject
    PreferencesManager.UserManager userPreferencesManager;
    @Inject
    PermissionUtils permissionUtils;
    @Inject
    ImageUtils imageUtils;
    @Inject
    ScoreReportUtils reportScoreManager;
    @Inject
    CognitoTrackManager cognitoTrackManager;
    @Inject
    OkHttpClient okHttpClient;
    @Inject
    CrashlyticsUtils crashlyticsUtils;
    @Inject
    DeviceUtils deviceUtils;
    @Inject
    DeepLinkUtil deepLinkUtil;
    @Inject
    LocationUtils locationUtils;

    /**
     * Stores only the application; initDagger registers the activity itself afterwards through
     * updateActivity.
     */
    LanravoApplicationDelegate(Activity activity) {
        application = activity.getApplication();
    }

    /**
     * With savable true, the activity becomes currentActivity and also fills the HomeActivity or
     * WelcomeActivity slot if it is one. With savable false, the typed slot is set to null
     * whatever instance it held, while currentActivity is cleared only if it is this exact
     * activity. For example, registering Home A, then Home B, then unregistering A leaves
     * homeActivity null and currentActivity B.
     */
    private void updateActivity(Activity activity, boolean savable) {
        if (activity instanceof HomeActivity)
            homeActivity = savable ? (HomeActivity) activity : null;
        else if (activity instanceof WelcomeActivity)
            welcomeActivity = savable ? (WelcomeActivity) activity : null;
        if (savable) currentActivity = activity;
        else if (currentActivity == activity) currentActivity = null;
    }

    public static void forceRefreshComponent() {
        instance.component = null;
        instance.initComponent();
    }

    /**
     * Returns null before initDagger; otherwise it calls refreshAuth on every call before
     * returning the client.
     */
    public static ApiClient getApiClient() {
        if (instance == null) return null;
        instance.apiClient.refreshAuth();

        return instance.apiClient;
    }

    public static LanravoAssetManager getAssetManager() {
        return instance == null ? null : instance.assetManager;
    }

    /**
     * Unlike getApiClient, getAssetManager, getOkHttpClient and getLanravoPreferencesManager, this
     * getter and the others like it throw NullPointerException when instance is null.
     */
    public static CognitoTrackManager getCognitoTrackManager() {
        return instance.cognitoTrackManager;
    }

    /**
     * Throws NullPointerException before initDagger; the result changes after
     * forceRefreshComponent.
     */
    public static AppComponent getComponent() {
        return instance.component;
    }

    public static Context getContext() {
        return instance.application.getApplicationContext();
    }

    public static CrashlyticsUtils getCrashlyticsUtils() {
        return instance.crashlyticsUtils;
    }

    public static DeepLinkUtil getDeepLinkUtil() {
        return instance.deepLinkUtil;
    }

    public static PreferencesManager.DefaultManager getDefaultPreferencesManager() {
        return instance.defaultPreferencesManager;
    }

    public static DeviceUtils getDeviceUtils() {
        return instance.deviceUtils;
    }

    public static ImageUtils getImageUtils() {
        return instance.imageUtils;
    }

    public static LocationUtils getLocationUtils() {
        return instance.locationUtils;
    }

    public static OkHttpClient getOkHttpClient() {
        return instance == null ? null : instance.okHttpClient;
    }

    public static PermissionUtils getPermissionUtils() {
        return instance.permissionUtils;
    }

    public static LanravoReactNativeController getReactController() {
        return instance.reactController;
    }

    public static ScoreReportUtils getReportScoreUtils() {
        return instance.reportScoreManager;
    }

    public static PreferencesManager.LanravoManager getLanravoPreferencesManager() {
        return instance == null ? null : instance.lanravoPreferencesManager;
    }

    public static PreferencesManager.UserManager getUserPreferencesManager() {
        return instance.userPreferencesManager;
    }

    public static void initDagger(Activity activity) {
        // Only the first call builds the delegate. Later calls go straight to registering the
        // activity, so the application taken from the first activity is kept.
        if (instance == null) {
            instance = new LanravoApplicationDelegate(activity);
            // Must come before the next line, because lanravoPreferencesManager stays null until
            // initComponent injects it.
            instance.initComponent();
            instance.lanravoPreferencesManager.updateIsFreshInstall(instance.application, instance.application.getPackageName());
        }
        // Runs on every call, including the first, so the calling activity becomes
        // currentActivity.
        instance.updateActivity(activity, true);
    }

    /**
     * This method and unregisterDaggerActivity both throw NullPointerException if they are called
     * before initDagger.
     */
    public static void registerDaggerActivity(Activity activity) {
        instance.updateActivity(activity, true);
    }

    public static void unregisterDaggerActivity(Activity activity) {
        instance.updateActivity(activity, false);
    }

    private void initComponent() {
        component = DaggerLanravoApplicationDelegate_AppComponent.builder()
                .application(this).lanravoApplicationModule(new LanravoApplicationModule())
                .build();
        component.inject(this);
    }

    @Singleton
    @Component(modules = {LanravoApplicationModule.class})
    public interface AppComponent {
        ApiClient.Component.Builder apiClientBuilder();

        LoadingActivity.Component.Builder loadingActivityBuilder();
        WelcomeActivity.Component.Builder welcomeActivityBuilder();
        HomeActivity.Component.Builder homeActivityBuilder();
        LanravoReactNativeController.Component.Builder lanravoReactNativeBuilder();
        AppDisabledActivity.Component.Builder appDisabledActivityBuilder();
        DeepLinkDispatcherActivity.Component.Builder deepLinkActivityBuilder();

        LanravoModule.Component.Builder lanravoModuleBuilder();
        ReactVersusManagerModule.Component.Builder reactVersusModuleBuilder();

        LanravoAssetManager.ThemeManager.Component.Builder themeBuilder();
        LanravoAssetManager.Component.Builder assetManagerBuilder();
        PreferencesManager.LanravoManager.Component.Builder lanravoPreferencesManagerBuilder();
        PreferencesManager.DefaultManager.Component.Builder defaultPreferencesManagerBuilder();
        PreferencesManager.UserManager.Component.Builder userPreferencesManagerBuilder();

        void inject(LanravoApplicationDelegate delegate);

        LanravoControlCenter.Component.Builder controlCenterBuilder();

        // The module must be supplied because it is an inner class tied to this delegate, so the
        // component cannot create it on its own.
        @Component.Builder
        interface Builder {

            @BindsInstance
            Builder application(LanravoApplicationDelegate app);

            Builder lanravoApplicationModule(LanravoApplicationModule module);

            AppComponent build();
        }
    }

    /**
     * Generic hook shaped as inject(parent, target), matching the inject(component, self) calls
     * made on the implementations in the module.
     */
    public interface LanravoComponentInitializer<P, T> {
        void inject(P p, T t);
    }

    /**
     * Non-static inner class: its providers read currentActivity, application, welcomeActivity,
     * homeActivity and crashlyticsUtils from the enclosing delegate. Its two cache fields last
     * only as long as this module instance, which forceRefreshComponent replaces.
     */
    @dagger.Module(subcomponents = {
            WelcomeActivity.Component.class,
            HomeActivity.Component.class,

            PreferencesManager.DefaultManager.Component.class,
            PreferencesManager.LanravoManager.Component.class,
            PreferencesManager.UserManager.Component.class,

            LanravoAssetManager.Component.class,
            LanravoAssetManager.ThemeManager.Component.class,

            LanravoReactNativeController.Component.class,
    })
    class LanravoApplicationModule {
        // 10 * 1024 * 1024 = 10,485,760 bytes, the cap for the HTTP disk cache.
        private final static int CACHE_SIZE_BYTES = 10 * 1024 * 1024;
        private LanravoControlCenter controlCenter;
        private CognitoTrackManager cognitoTrackManager;

        // Scoped once per component and also cached in controlCenter; create is called before get
        // because get then reads back the instance that create set up.
        @Provides
        @Singleton
        LanravoControlCenter provideControlCenter(Context context) {
            if (controlCenter == null) {
                LanravoControlCenter.create(context);
                controlCenter = LanravoControlCenter.get();
            }
            return controlCenter;
        }

        // Unscoped, so each request reads currentActivity at that moment and receives null if no
        // activity is registered.
        @Provides
        @Named("Current")
        Activity provideCurrentActivity() {
            return LanravoApplicationDelegate.this.currentActivity;
        }

        @Provides
        Application provideApplication() {
            return LanravoApplicationDelegate.this.application;
        }

        @Provides
        @Singleton
        Context provideContext() {
            return LanravoApplicationDelegate.this.application.getApplicationContext();
        }

        // Reuses the delegate's crashlyticsUtils field when it is already set, so after
        // forceRefreshComponent the same object is handed out and CrashlyticsUtils.instance() is
        // not called again.
        @Provides
        @Singleton
        CrashlyticsUtils provideCrashlyticsUtils() {
            if (LanravoApplicationDelegate.this.crashlyticsUtils == null)
                LanravoApplicationDelegate.this.crashlyticsUtils = CrashlyticsUtils.instance();
            return LanravoApplicationDelegate.this.crashlyticsUtils;
        }

        @Provides
        @Singleton
        Gson provideGson() {
            return new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
        }

        @Provides
        @Singleton
        RxJavaHelper.RxSchedulerProvider provideRxSchedulerProvider() {
            return new RxSchedulerProviderImpl();
        }

        @Provides
        @Singleton
        LanravoAssetManager provideAssetManager(AppComponent component) {
            LanravoAssetManagerImpl assetManager = new LanravoAssetManagerImpl();
            assetManager.inject(component, assetManager);
            return assetManager;
        }

        @Provides
        @Singleton
        LanravoAssetManager.ThemeManager provideThemeManager(AppComponent component) {
            LanravoAssetManagerImpl.ThemeManagerImpl themeManager = new LanravoAssetManagerImpl.ThemeManagerImpl();
            themeManager.inject(component, themeManager);
            return themeManager;
        }

        @Provides
        @Singleton
        PreferencesManager.LanravoManager provideLanravoPreferencesManager(AppComponent component) {
            PreferencesManagerImpl.LanravoManagerImpl lanravoManager = new PreferencesManagerImpl.LanravoManagerImpl();
            lanravoManager.inject(component, lanravoManager);
            return lanravoManager;
        }

        @Provides
        @Singleton
        PreferencesManager.UserManager provideUserPreferencesManager(AppComponent component) {
            PreferencesManagerImpl.UserManagerImpl userManager = new PreferencesManagerImpl.UserManagerImpl();
            userManager.inject(component, userManager);
            return userManager;
        }

        @Provides
        @Singleton
        PreferencesManager.DefaultManager provideDefaultPreferencesManager(AppComponent component) {
            PreferencesManagerImpl.DefaultManagerImpl defaultManager = new PreferencesManagerImpl.DefaultManagerImpl();
            defaultManager.inject(component, defaultManager);
            return defaultManager;
        }

        @Provides
        @Singleton
        CognitoTrackManager provideCognitoTrackManager(Context context,
                                                       LocationUtils locationUtils,
                                                       PreferencesManager.LanravoManager lanravoPreferencesManager,
                                                       PreferencesManager.UserManager userPreferencesManager,
                                                       DeviceUtils deviceUtils) {
            if (cognitoTrackManager == null)
                cognitoTrackManager = new CognitoTrackManagerImpl(context, locationUtils,
                        lanravoPreferencesManager, userPreferencesManager, deviceUtils);
            return cognitoTrackManager;
        }

        @Provides
        @Singleton
        HomeActivity.CognitoLifecycleOwner provideCognitoLifecycleOwner(Context context,
                                                                        LocationUtils locationUtils,
                                                                        PreferencesManager.LanravoManager lanravoPreferencesManager,
                                                                        PreferencesManager.UserManager userPreferencesManager,
                                                                        DeviceUtils deviceUtils) {
            if (cognitoTrackManager == null)
                cognitoTrackManager = new CognitoTrackManagerImpl(context, locationUtils,
                        lanravoPreferencesManager, userPreferencesManager, deviceUtils);
            return cognitoTrackManager;
        }

        @Provides
        @Singleton
        LanravoReactNativeController provideReactController(AppComponent component) {
            LanravoReactNativeControllerImpl reactController = new LanravoReactNativeControllerImpl();
            reactController.inject(component, reactController);
            return reactController;
        }

        @Provides
        @Singleton
        ApiClient provideApiClient(AppComponent component) {
            ApiClientImpl apiClient = new ApiClientImpl();
            apiClient.inject(component, apiClient);
            apiClient.init();
            return apiClient;
        }

        @Provides
        @Singleton
        LanravoApi provideLanravoApi(ApiClient apiClient) {
            return apiClient.api();
        }

        @Provides
        @Singleton
        UserApi provideUserApi(ApiClient apiClient) {
            return apiClient.user();
        }

        // Unscoped, so it returns whatever welcomeActivity holds at request time; that is null
        // when none is registered or after it unregisters.
        @Provides
        WelcomeActivity provideWelcomeActivity() {
            return LanravoApplicationDelegate.this.welcomeActivity;
        }

        @Provides
        HomeActivity provideHomeActivity() {
            return LanravoApplicationDelegate.this.homeActivity;
        }

        @Provides
        @Singleton
        OkHttpClient provideOkHttpClient(Context context, LanravoInterceptor.ETagInterceptor interceptor) {
            return new OkHttpClient.Builder()
                    .cache(new Cache(context.getCacheDir(), CACHE_SIZE_BYTES))
                    .addInterceptor(interceptor)
                    .build();
        }
    }
}
