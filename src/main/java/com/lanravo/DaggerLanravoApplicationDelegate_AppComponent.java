/*
 * Wires the application's object graph. A root component keeps one lazily created, cached provider
 * for each shared service and hands out nested builders for the activities, the React Native
 * controller, the asset, theme and preference managers, the native module, the versus module and
 * the API client. Builder collects the application module and the application, and build() runs
 * initialize(), which chains each provider to the providers it depends on. inject() then fills the
 * delegate's fields. Each nested component is an inner class, so it reads the root's providers and
 * shares their cached instances, adding only its own local providers. A nested builder only exists
 * once the root component has been built, and each caller passes its own instance to inject().
 */
package com.lanravo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.lanravo.report.ScoreReportUtils;
import com.lanravo.report.ScoreReportUtilsFactory;
import com.lanravo.activity.AppDisabledActivity;
import com.lanravo.activity.AppDisabledActivity_MembersInjector;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.DeepLinkDispatcherActivity_MembersInjector;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.LoadingActivity_MembersInjector;
import com.lanravo.activity.LanravoInternalActivity_MembersInjector;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.WelcomeActivity_MembersInjector;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.activity.home.HomeActivityControllerImpl_Factory;
import com.lanravo.activity.home.HomeActivity_MembersInjector;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiClientImpl;
import com.lanravo.api.ApiClientImpl_MembersInjector;
import com.lanravo.api.ApiCommon_MembersInjector;
import com.lanravo.api.ApiTransactions;
import com.lanravo.api.ApiTransactions_Factory;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoInterceptor;
import com.lanravo.api.LanravoInterceptor_ETagInterceptor_Factory;
import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoOTAPackage_Factory;
import com.lanravo.react.LanravoReactBridge;
import com.lanravo.react.LanravoReactBridge_Factory;
import com.lanravo.react.LanravoReactBridge_PackageLoader_Factory;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactNativeControllerImpl;
import com.lanravo.react.LanravoReactNativeControllerImpl_MembersInjector;
import com.lanravo.react.LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory;
import com.lanravo.react.LanravoReactNativeController_ControllerModule_ProvideReactContextFactory;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.modules.ReactVersusManagerModule_MembersInjector;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.react.modules.LanravoModule_MembersInjector;
import com.lanravo.react.modules.LanravoModule_ProviderModule_ProvideConnectivityManagerFactory;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.PreferencesManagerImpl;
import com.lanravo.storage.PreferencesManagerImpl_DefaultManagerImpl_MembersInjector;
import com.lanravo.storage.PreferencesManagerImpl_LanravoManagerImpl_MembersInjector;
import com.lanravo.storage.PreferencesManagerImpl_UserManagerImpl_MembersInjector;
import com.lanravo.storage.PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory;
import com.lanravo.storage.PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory;
import com.lanravo.storage.PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoAssetManagerImpl;
import com.lanravo.storage.LanravoAssetManagerImpl_MembersInjector;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.NetworkConnectivityManager;
import com.lanravo.sync.NetworkConnectivityManager_Factory;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.ConcurrencyUtil;
import com.lanravo.util.ConcurrencyUtil_Factory;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.DeviceUtils_Factory;
import com.lanravo.util.ImagePrefetcher;
import com.lanravo.util.ImagePrefetcher_Factory;
import com.lanravo.util.ImageUtils;
import com.lanravo.util.ImageUtils_Factory;
import com.lanravo.util.IntegrationVerification;
import com.lanravo.util.IntegrationVerification_Factory;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.LocationUtils_Factory;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.PermissionUtils_Factory;
import com.lanravo.util.XmlParseHelper_Factory;
import com.lanravo.util.deeplink.DeepLinkUtil;
import com.lanravo.util.deeplink.DeepLinkUtil_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Implements every accessor of AppComponent. The constructor is private, so instances come only
 * from builder() followed by Builder.build(). Every provider field is assigned once, in
 * initialize(), and is read afterwards by the root and by every nested component.
 */
public final class DaggerLanravoApplicationDelegate_AppComponent implements LanravoApplicationDelegate.AppComponent {
  /**
   * Wraps this component itself so that module provide methods taking the component receive the
   * already-constructed instance. It is assigned first in initialize() because several later
   * factories capture it.
   */
  private Provider<LanravoApplicationDelegate.AppComponent> componentProvider;

  private Provider<LanravoReactNativeController> reactControllerProvider;

  private Provider<LanravoAssetManager> assetManagerProvider;

  private Provider<PreferencesManager.DefaultManager> defaultPreferencesManagerProvider;

  private Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider;

  private Provider<PreferencesManager.UserManager> userPreferencesManagerProvider;

  /**
   * Kept as a bare factory rather than wrapped in DoubleCheck, so every get() asks the module
   * again instead of returning a cached result. SCC_ComponentImpl also hands this factory object
   * itself to the control center.
   */
  private LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory
      currentActivityFactory;

  /**
   * Cached through DoubleCheck. It is passed to most factories in initialize() and to every nested
   * component that needs a Context, so all of them share one instance.
   */
  private Provider<Context> contextProvider;

  private Provider<PermissionUtils> permissionUtilsProvider;

  private Provider<ImageUtils> imageUtilsProvider;

  private Provider<ApiClient> apiClientProvider;

  private Provider<UserApi> userApiProvider;

  private Provider<DeviceUtils> deviceUtilsProvider;

  private Provider<ScoreReportUtils> reportScoreManagerProvider;

  private Provider<LocationUtils> locationUtilsProvider;

  private Provider<CognitoTrackManager> cognitoTrackManagerProvider;

  private Provider<LanravoInterceptor.ETagInterceptor> etagInterceptorProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<CrashlyticsUtils> crashlyticsUtilsProvider;

  private Provider<DeepLinkUtil> deepLinkUtilProvider;

  private Provider<IntegrationVerification> integrationVerificationProvider;

  private Provider<LanravoApi> lanravoApiProvider;

  private Provider<LanravoControlCenter> controlCenterProvider;

  /**
   * Raw Provider type with no type argument. Its get() result is cast to HomeActivity.Controller
   * where HA_ComponentImpl injects it.
   */
  private Provider homeActivityControllerProvider;

  private Provider<HomeActivity.CognitoLifecycleOwner> cognitoLifecycleOwnerProvider;

  private Provider<LanravoActionManager> actionManagerProvider;

  private Provider<ImagePrefetcher> imagePrefetcherProvider;

  private Provider<ConcurrencyUtil> concurrencyUtilProvider;

  private Provider<Gson> gsonProvider;

  /**
   * Not wrapped in DoubleCheck, so each get() from DeepLinkUtil's factory goes back to the module
   * instead of reusing an earlier result.
   */
  private LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory
      homeActivityFactory;

  /**
   * Bare factory, like the other two module factories held without DoubleCheck. SRNC_ComponentImpl
   * reads it when it builds the React bridge, and no provider in the root uses it.
   */
  private LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory
      applicationFactory;

  /**
   * Entry point for building the graph. Both lanravoApplicationModule() and application() must be
   * called before build(), or build() throws IllegalStateException.
   */
  public static LanravoApplicationDelegate.AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Each call returns a new nested builder. The component it builds keeps a reference to this
   * root, so it reuses the root's cached services and only creates its own local providers.
   */
  @Override
  public ApiClient.Component.Builder apiClientBuilder() {
    return new AC_ComponentBuilder();
  }

  @Override
  public AppDisabledActivity.Component.Builder appDisabledActivityBuilder() {
    return new ADA_ComponentBuilder();
  }

  @Override
  public LanravoAssetManager.Component.Builder assetManagerBuilder() {
    return new SAM_ComponentBuilder();
  }

  @Override
  public LanravoControlCenter.Component.Builder controlCenterBuilder() {
    return new SCC_ComponentBuilder();
  }

  @Override
  public DeepLinkDispatcherActivity.Component.Builder deepLinkActivityBuilder() {
    return new DLDA_ComponentBuilder();
  }

  @Override
  public PreferencesManager.DefaultManager.Component.Builder defaultPreferencesManagerBuilder() {
    return new DM_ComponentBuilder();
  }

  @Override
  public HomeActivity.Component.Builder homeActivityBuilder() {
    return new HA_ComponentBuilder();
  }

  /**
   * Fills the delegate's fields from the root providers. The first inject() call is where most
   * shared services are actually created, because each DoubleCheck provider builds its instance on
   * its first get().
   */
  @Override
  public void inject(LanravoApplicationDelegate application) {
    injectDelegate(application);
  }

  @Override
  public LoadingActivity.Component.Builder loadingActivityBuilder() {
    return new LA_ComponentBuilder();
  }

  @Override
  public ReactVersusManagerModule.Component.Builder reactVersusModuleBuilder() {
    return new RVMM_ComponentBuilder();
  }

  @Override
  public LanravoModule.Component.Builder lanravoModuleBuilder() {
    return new SM_ComponentBuilder();
  }

  @Override
  public PreferencesManager.LanravoManager.Component.Builder lanravoPreferencesManagerBuilder() {
    return new SM2_ComponentBuilder();
  }

  @Override
  public LanravoReactNativeController.Component.Builder lanravoReactNativeBuilder() {
    return new SRNC_ComponentBuilder();
  }

  @Override
  public LanravoAssetManager.ThemeManager.Component.Builder themeBuilder() {
    return new TM_ComponentBuilder();
  }

  @Override
  public PreferencesManager.UserManager.Component.Builder userPreferencesManagerBuilder() {
    return new UM_ComponentBuilder();
  }

  @Override
  public WelcomeActivity.Component.Builder welcomeActivityBuilder() {
    return new WA_ComponentBuilder();
  }

  /**
   * Only Builder.build() reaches this, and only after both required values have been checked as
   * non-null.
   */
  private DaggerLanravoApplicationDelegate_AppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Each DoubleCheck wrapper creates its instance on the first get() and returns that same
   * instance afterwards, with a guard against concurrent first calls. A factory receives the
   * provider objects held in the fields at the moment create() runs. A field must therefore be
   * assigned before any factory that takes it; moving an assignment below its first use would pass
   * a still-null field into that factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // InstanceFactory returns this same object on every get(), so it is not wrapped in
    // DoubleCheck.
    this.componentProvider =
        InstanceFactory.<LanravoApplicationDelegate.AppComponent>create(this);
    // Wrapped in DoubleCheck, so the delegate, HomeActivity, LoadingActivity, AppDisabledActivity,
    // LanravoModule and the control center all receive the same controller instance.
    this.reactControllerProvider =
        DoubleCheck.<LanravoReactNativeController>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory.create(
                builder.lanravoApplicationModule, componentProvider));
    // Also read later by the ETag interceptor, IntegrationVerification and the OTA package in
    // SRNC_ComponentImpl. All of them share this single cached manager.
    this.assetManagerProvider =
        DoubleCheck.<LanravoAssetManager>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory.create(
                builder.lanravoApplicationModule, componentProvider));
    this.defaultPreferencesManagerProvider =
        DoubleCheck.<PreferencesManager.DefaultManager>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory
                .create(builder.lanravoApplicationModule, componentProvider));
    this.lanravoPreferencesManagerProvider =
        DoubleCheck.<PreferencesManager.LanravoManager>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory
                .create(builder.lanravoApplicationModule, componentProvider));
    this.userPreferencesManagerProvider =
        DoubleCheck.<PreferencesManager.UserManager>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserPreferencesManagerFactory
                .create(builder.lanravoApplicationModule, componentProvider));
    // Left unscoped, so PermissionUtils, ImageUtils, DeviceUtils and the other consumers receive a
    // fresh answer from the module each time they call get() on it.
    this.currentActivityFactory =
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory.create(
            builder.lanravoApplicationModule);
    this.contextProvider =
        DoubleCheck.<Context>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory.create(
                builder.lanravoApplicationModule));
    // Needs the lanravo preferences manager and the context, so it must stay below both of those
    // assignments.
    this.permissionUtilsProvider =
        DoubleCheck.<PermissionUtils>provider(
            PermissionUtils_Factory.create(
                currentActivityFactory, contextProvider, lanravoPreferencesManagerProvider));
    this.imageUtilsProvider =
        DoubleCheck.<ImageUtils>provider(
            ImageUtils_Factory.create(currentActivityFactory));
    // The module receives the component provider alongside the module. Creating the client is
    // deferred until the first get(), which is reached through injectDelegate or through UserApi
    // and LanravoApi.
    this.apiClientProvider =
        DoubleCheck.<ApiClient>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory.create(
                builder.lanravoApplicationModule, componentProvider));
    // Depends on apiClientProvider, so the first get() here also creates the ApiClient if nothing
    // has asked for it yet.
    this.userApiProvider =
        DoubleCheck.<UserApi>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory.create(
                builder.lanravoApplicationModule, apiClientProvider));
    // Placed after currentActivityFactory, contextProvider and lanravoPreferencesManagerProvider,
    // since all three are captured by create().
    this.deviceUtilsProvider =
        DoubleCheck.<DeviceUtils>provider(
            DeviceUtils_Factory.create(
                contextProvider, currentActivityFactory, lanravoPreferencesManagerProvider));
    // The first get() cascades. It creates UserApi, and through it the ApiClient, plus DeviceUtils
    // and the lanravo preferences manager, unless they are already cached.
    this.reportScoreManagerProvider =
        DoubleCheck.<ScoreReportUtils>provider(
            ScoreReportUtilsFactory.create(
                userApiProvider, deviceUtilsProvider, lanravoPreferencesManagerProvider));
    // Must come after permissionUtilsProvider, which it captures. The cognito, lifecycle, API
    // transaction, versus and native module wiring all read this same cached LocationUtils.
    this.locationUtilsProvider =
        DoubleCheck.<LocationUtils>provider(
            LocationUtils_Factory.create(
                contextProvider, lanravoPreferencesManagerProvider, permissionUtilsProvider));
    // Takes five dependency providers besides the module. cognitoLifecycleOwnerProvider below
    // takes the same five, but caches its own separate instance.
    this.cognitoTrackManagerProvider =
        DoubleCheck.<CognitoTrackManager>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory.create(
                builder.lanravoApplicationModule,
                contextProvider,
                locationUtilsProvider,
                lanravoPreferencesManagerProvider,
                userPreferencesManagerProvider,
                deviceUtilsProvider));
    // The interceptor and the OkHttp client below share the same lanravo preferences and asset
    // manager instances, because both go through the cached root providers.
    this.etagInterceptorProvider =
        DoubleCheck.<LanravoInterceptor.ETagInterceptor>provider(
            LanravoInterceptor_ETagInterceptor_Factory.create(
                lanravoPreferencesManagerProvider, assetManagerProvider));
    // Passes the ETag interceptor provider, not an instance. The interceptor is therefore created
    // only when the module's provide method calls get() on it, on the first request for the
    // client.
    this.okHttpClientProvider =
        DoubleCheck.<OkHttpClient>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory.create(
                builder.lanravoApplicationModule, contextProvider, etagInterceptorProvider));
    this.crashlyticsUtilsProvider =
        DoubleCheck.<CrashlyticsUtils>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideCrashlyticsUtilsFactory.create(
                builder.lanravoApplicationModule));
    // Bare factory read by DeepLinkUtil only. Being unscoped, it yields the module's current
    // answer on every get().
    this.homeActivityFactory =
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory.create(
            builder.lanravoApplicationModule);
    // Placed after homeActivityFactory and userPreferencesManagerProvider, which it captures. The
    // delegate, HomeActivity, the deep link activity, LanravoModule and the control center share
    // this one cached instance.
    this.deepLinkUtilProvider =
        DoubleCheck.<DeepLinkUtil>provider(
            DeepLinkUtil_Factory.create(
                homeActivityFactory,
                contextProvider,
                lanravoPreferencesManagerProvider,
                userPreferencesManagerProvider));
    this.integrationVerificationProvider =
        DoubleCheck.<IntegrationVerification>provider(
            IntegrationVerification_Factory.create(contextProvider, assetManagerProvider));
    // Shares apiClientProvider with UserApi, so both APIs sit on top of one ApiClient instance.
    this.lanravoApiProvider =
        DoubleCheck.<LanravoApi>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory.create(
                builder.lanravoApplicationModule, apiClientProvider));
    // The module builds the control center from the context alone. Its other dependencies are set
    // separately when a LanravoControlCenter is passed to SCC_ComponentImpl.inject().
    this.controlCenterProvider =
        DoubleCheck.<LanravoControlCenter>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory.create(
                builder.lanravoApplicationModule, contextProvider));
    // Created after reactControllerProvider, the only dependency it captures. Its raw type is why
    // HA_ComponentImpl casts the result.
    this.homeActivityControllerProvider =
        DoubleCheck.provider(HomeActivityControllerImpl_Factory.create(reactControllerProvider));
    // Same dependency list as cognitoTrackManagerProvider, but a separate provider with its own
    // cached instance. Changing one provider's inputs does not change the other's.
    this.cognitoLifecycleOwnerProvider =
        DoubleCheck.<HomeActivity.CognitoLifecycleOwner>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoLifecycleFactory.create(
                builder.lanravoApplicationModule,
                contextProvider,
                locationUtilsProvider,
                lanravoPreferencesManagerProvider,
                userPreferencesManagerProvider,
                deviceUtilsProvider));
    // Has no dependencies. It is still cached, so HomeActivity, AppDisabledActivity, LanravoModule
    // and the API components all share one action manager.
    this.actionManagerProvider =
        DoubleCheck.<LanravoActionManager>provider(LanravoActionManager_Factory.create());
    this.imagePrefetcherProvider =
        DoubleCheck.<ImagePrefetcher>provider(ImagePrefetcher_Factory.create());
    this.concurrencyUtilProvider =
        DoubleCheck.<ConcurrencyUtil>provider(ConcurrencyUtil_Factory.create());
    this.applicationFactory =
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory.create(
            builder.lanravoApplicationModule);
    // Read only by the React bridge in SRNC_ComponentImpl, so it is created the first time a
    // bridge is needed.
    this.gsonProvider =
        DoubleCheck.<Gson>provider(
            LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory.create(
                builder.lanravoApplicationModule));
  }

  /**
   * The order of the get() calls sets the creation order. For example, reaching
   * reportScoreManagerProvider after permissionUtilsProvider means UserApi and the ApiClient are
   * first built at that step, unless another thread or caller already did so. Each inject method
   * sets one field and returns the same instance.
   */
  private LanravoApplicationDelegate injectDelegate(LanravoApplicationDelegate instance) {
    LanravoApplicationDelegate_MembersInjector.injectMLanravoReactNativeController(
        instance, reactControllerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMLanravoAssetManager(
        instance, assetManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMDefaultPreferencesManager(
        instance, defaultPreferencesManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMLanravoPreferencesManager(
        instance, lanravoPreferencesManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMUserPreferencesManager(
        instance, userPreferencesManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMPermissionUtils(
        instance, permissionUtilsProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMImageUtils(
        instance, imageUtilsProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMReportScoreManager(
        instance, reportScoreManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMCognitoTrackManager(
        instance, cognitoTrackManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMApiClient(
        instance, apiClientProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMOkHttpClient(
        instance, okHttpClientProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMCrashlyticsUtils(
        instance, crashlyticsUtilsProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMDeviceUtils(
        instance, deviceUtilsProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMDeepLinkUtil(
        instance, deepLinkUtilProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMLocationUtils(
        instance, locationUtilsProvider.get());
    return instance;
  }

  /**
   * Collects the two values build() requires. Each setter rejects null immediately, and build()
   * rejects a missing value, checking the module first.
   */
  private static final class Builder implements LanravoApplicationDelegate.AppComponent.Builder {
    private LanravoApplicationDelegate.LanravoApplicationModule lanravoApplicationModule;

    private LanravoApplicationDelegate application;

    private Builder() {}

    @Override
    public LanravoApplicationDelegate.AppComponent build() {
      // Without the module, none of the module factories in initialize() could be created, so
      // construction stops here with the module's class name in the message.
      if (lanravoApplicationModule == null) {
        throw new IllegalStateException(
            LanravoApplicationDelegate.LanravoApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (application == null) {
        throw new IllegalStateException(
            LanravoApplicationDelegate.class.getCanonicalName() + " must be set");
      }
      return new DaggerLanravoApplicationDelegate_AppComponent(this);
    }

    @Override
    public Builder lanravoApplicationModule(
        LanravoApplicationDelegate.LanravoApplicationModule lanravoApplicationModule) {
      // Preconditions.checkNotNull throws a NullPointerException at this call, so a null never
      // reaches build().
      this.lanravoApplicationModule = Preconditions.checkNotNull(lanravoApplicationModule);
      return this;
    }

    @Override
    public Builder application(LanravoApplicationDelegate application) {
      this.application = Preconditions.checkNotNull(application);
      return this;
    }
  }

  /**
   * Only the activity is required. build() throws IllegalStateException naming WelcomeActivity if
   * welcomeActivity() was never called.
   */
  private final class WA_ComponentBuilder implements WelcomeActivity.Component.Builder {
    private WelcomeActivity welcomeActivity;

    @Override
    public WelcomeActivity.Component build() {
      if (welcomeActivity == null) {
        throw new IllegalStateException(WelcomeActivity.class.getCanonicalName() + " must be set");
      }
      return new WA_ComponentImpl(this);
    }

    /**
     * Returns this builder without storing the module. WA_ComponentImpl takes everything it
     * injects from the root providers.
     */
    @Override
    public WA_ComponentBuilder activityModule(
        WelcomeActivity.ActivityModule activityModule) {
      return this;
    }

    @Override
    public WA_ComponentBuilder welcomeActivity(WelcomeActivity activity) {
      this.welcomeActivity = Preconditions.checkNotNull(activity);
      return this;
    }
  }

  private final class WA_ComponentImpl implements WelcomeActivity.Component {
    private WA_ComponentImpl(WA_ComponentBuilder builder) {}

    @Override
    public void inject(WelcomeActivity activity) {
      injectActivity(activity);
    }

    /**
     * Sets the three fields shared by every internal activity first (permissions, control center,
     * lanravo preferences), then the crash reporting helper specific to WelcomeActivity.
     */
    private WelcomeActivity injectActivity(WelcomeActivity instance) {
      LanravoInternalActivity_MembersInjector.injectMPermissions(
          instance, permissionUtilsProvider.get());
      LanravoInternalActivity_MembersInjector.injectMControlCenter(
          instance, controlCenterProvider.get());
      LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(
          instance, lanravoPreferencesManagerProvider.get());
      WelcomeActivity_MembersInjector.injectMCrashlyticsUtils(
          instance, crashlyticsUtilsProvider.get());
      return instance;
    }
  }

  /**
   * Same pattern as the welcome builder. build() requires the HomeActivity, and the activity
   * module argument is accepted and not kept.
   */
  private final class HA_ComponentBuilder implements HomeActivity.Component.Builder {
    private HomeActivity homeActivity;

    @Override
    public HomeActivity.Component build() {
      if (homeActivity == null) {
        throw new IllegalStateException(HomeActivity.class.getCanonicalName() + " must be set");
      }
      return new HA_ComponentImpl(this);
    }

    @Override
    public HA_ComponentBuilder activityModule(HomeActivity.ActivityModule activityModule) {
      return this;
    }

    @Override
    public HA_ComponentBuilder homeActivity(HomeActivity activity) {
      this.homeActivity = Preconditions.checkNotNull(activity);
      return this;
    }
  }

  private final class HA_ComponentImpl implements HomeActivity.Component {
    private HA_ComponentImpl(HA_ComponentBuilder builder) {}

    @Override
    public void inject(HomeActivity activity) {
      injectActivity(activity);
    }

    /**
     * HomeActivity receives the lanravo preferences manager twice, once through the base injector
     * and once through its own, and both receive the same cached instance. permissionUtilsProvider
     * is likewise injected once for the base class and once for the HomeActivity field.
     */
    private HomeActivity injectActivity(HomeActivity instance) {
      LanravoInternalActivity_MembersInjector.injectMPermissions(
          instance, permissionUtilsProvider.get());
      LanravoInternalActivity_MembersInjector.injectMControlCenter(
          instance, controlCenterProvider.get());
      LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(
          instance, lanravoPreferencesManagerProvider.get());
      // The cast is needed because homeActivityControllerProvider is a raw Provider. It succeeds
      // only while HomeActivityControllerImpl, which that factory builds, is a
      // HomeActivity.Controller.
      HomeActivity_MembersInjector.injectMController(
          instance, (HomeActivity.Controller) homeActivityControllerProvider.get());
      HomeActivity_MembersInjector.injectMUserApi(
          instance, userApiProvider.get());
      HomeActivity_MembersInjector.injectMLanravoApi(
          instance, lanravoApiProvider.get());
      HomeActivity_MembersInjector.injectMLanravoPreferences(
          instance, lanravoPreferencesManagerProvider.get());
      HomeActivity_MembersInjector.injectMCognitoLifecycleOwner(
          instance, cognitoLifecycleOwnerProvider.get());
      HomeActivity_MembersInjector.injectMCrashlyticsUtils(
          instance, crashlyticsUtilsProvider.get());
      HomeActivity_MembersInjector.injectMLanravoActionManager(
          instance, actionManagerProvider.get());
      HomeActivity_MembersInjector.injectMDeepLinkUtil(instance, deepLinkUtilProvider.get());
      HomeActivity_MembersInjector.injectMReactController(
          instance, reactControllerProvider.get());
      HomeActivity_MembersInjector.injectPermissionUtils(
          instance, permissionUtilsProvider.get());
      return instance;
    }
  }

  /**
   * Requires the activity before build(). Like the other activity builders, it returns itself from
   * the module setter without storing the argument.
   */
  private final class DLDA_ComponentBuilder
      implements DeepLinkDispatcherActivity.Component.Builder {
    private DeepLinkDispatcherActivity deepLinkActivity;

    @Override
    public DeepLinkDispatcherActivity.Component build() {
      if (deepLinkActivity == null) {
        throw new IllegalStateException(
            DeepLinkDispatcherActivity.class.getCanonicalName() + " must be set");
      }
      return new DLDA_ComponentImpl(this);
    }

    @Override
    public DLDA_ComponentBuilder activityModule(
        DeepLinkDispatcherActivity.ActivityModule deepLinkActivityModule) {
      return this;
    }

    @Override
    public DLDA_ComponentBuilder deepLinkActivity(DeepLinkDispatcherActivity activity) {
      this.deepLinkActivity = Preconditions.checkNotNull(activity);
      return this;
    }
  }

  private final class DLDA_ComponentImpl
      implements DeepLinkDispatcherActivity.Component {
    private DLDA_ComponentImpl(DLDA_ComponentBuilder builder) {}

    @Override
    public void inject(DeepLinkDispatcherActivity activity) {
      injectActivity(activity);
    }

    /**
     * After the three base activity fields, the only specific dependency is the shared
     * DeepLinkUtil, which holds the unscoped home activity factory.
     */
    private DeepLinkDispatcherActivity injectActivity(DeepLinkDispatcherActivity instance) {
      LanravoInternalActivity_MembersInjector.injectMPermissions(
          instance, permissionUtilsProvider.get());
      LanravoInternalActivity_MembersInjector.injectMControlCenter(
          instance, controlCenterProvider.get());
      LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(
          instance, lanravoPreferencesManagerProvider.get());
      DeepLinkDispatcherActivity_MembersInjector.injectMDeepLinkUtil(
          instance, deepLinkUtilProvider.get());
      return instance;
    }
  }

  /**
   * build() throws if loadingActivity() was not called. The module argument is not kept.
   */
  private final class LA_ComponentBuilder implements LoadingActivity.Component.Builder {
    private LoadingActivity loadingActivity;

    @Override
    public LoadingActivity.Component build() {
      if (loadingActivity == null) {
        throw new IllegalStateException(LoadingActivity.class.getCanonicalName() + " must be set");
      }
      return new LA_ComponentImpl(this);
    }

    @Override
    public LA_ComponentBuilder activityModule(
        LoadingActivity.ActivityModule activityModule) {
      return this;
    }

    @Override
    public LA_ComponentBuilder loadingActivity(LoadingActivity activity) {
      this.loadingActivity = Preconditions.checkNotNull(activity);
      return this;
    }
  }

  private final class LA_ComponentImpl implements LoadingActivity.Component {
    private LA_ComponentImpl(LA_ComponentBuilder builder) {}

    @Override
    public void inject(LoadingActivity activity) {
      injectActivity(activity);
    }

    /**
     * Injecting a LoadingActivity pulls in the React controller, the image prefetcher, LanravoApi
     * and the ApiClient. Any of these not yet created is built during this call.
     */
    private LoadingActivity injectActivity(LoadingActivity instance) {
      LanravoInternalActivity_MembersInjector.injectMPermissions(
          instance, permissionUtilsProvider.get());
      LanravoInternalActivity_MembersInjector.injectMControlCenter(
          instance, controlCenterProvider.get());
      LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(
          instance, lanravoPreferencesManagerProvider.get());
      LoadingActivity_MembersInjector.injectMLanravoReactNativeController(
          instance, reactControllerProvider.get());
      LoadingActivity_MembersInjector.injectMImagePrefetcher(
          instance, imagePrefetcherProvider.get());
      LoadingActivity_MembersInjector.injectMLanravoApi(
          instance, lanravoApiProvider.get());
      LoadingActivity_MembersInjector.injectMApiClient(
          instance, apiClientProvider.get());
      return instance;
    }
  }

  /**
   * Has no module setter. Only the activity is required before build().
   */
  private final class ADA_ComponentBuilder implements AppDisabledActivity.Component.Builder {
    private AppDisabledActivity appDisabledActivity;

    @Override
    public AppDisabledActivity.Component build() {
      if (appDisabledActivity == null) {
        throw new IllegalStateException(
            AppDisabledActivity.class.getCanonicalName() + " must be set");
      }
      return new ADA_ComponentImpl(this);
    }

    @Override
    public ADA_ComponentBuilder appDisabledActivity(AppDisabledActivity activity) {
      this.appDisabledActivity = Preconditions.checkNotNull(activity);
      return this;
    }
  }

  private final class ADA_ComponentImpl implements AppDisabledActivity.Component {
    private ADA_ComponentImpl(ADA_ComponentBuilder builder) {}

    @Override
    public void inject(AppDisabledActivity activity) {
      injectActivity(activity);
    }

    /**
     * Besides the base fields, it sets the shared React controller and action manager through
     * AppDisabledActivity's own injector.
     */
    private AppDisabledActivity injectActivity(AppDisabledActivity instance) {
      LanravoInternalActivity_MembersInjector.injectMPermissions(
          instance, permissionUtilsProvider.get());
      LanravoInternalActivity_MembersInjector.injectMControlCenter(
          instance, controlCenterProvider.get());
      LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(
          instance, lanravoPreferencesManagerProvider.get());
      AppDisabledActivity_MembersInjector.injectReactController(
          instance, reactControllerProvider.get());
      AppDisabledActivity_MembersInjector.injectLanravoActionManager(
          instance, actionManagerProvider.get());
      return instance;
    }
  }

  /**
   * Both values are required. build() checks apiClient before clientModule, so when both are
   * missing the message names ApiClient.
   */
  private final class AC_ComponentBuilder implements ApiClient.Component.Builder {
    private ApiClient.ClientModule clientModule;

    private ApiClient apiClient;

    @Override
    public ApiClient.Component build() {
      if (apiClient == null) {
        throw new IllegalStateException(ApiClient.class.getCanonicalName() + " must be set");
      }
      if (clientModule == null) {
        throw new IllegalStateException(ApiClient.ClientModule.class.getCanonicalName() + " must be set");
      }
      return new AC_ComponentImpl(this);
    }

    @Override
    public AC_ComponentBuilder clientModule(ApiClient.ClientModule clientModule) {
      this.clientModule = Preconditions.checkNotNull(clientModule);
      return this;
    }

    @Override
    public AC_ComponentBuilder apiClient(ApiClient apiClient) {
      this.apiClient = Preconditions.checkNotNull(apiClient);
      return this;
    }
  }

  /**
   * Holds one API transactions provider per built component. Each build() of apiClientBuilder()
   * yields a component with its own ApiTransactions cache, while the context, device, location and
   * action manager providers stay shared with the root.
   */
  private final class AC_ComponentImpl implements ApiClient.Component {
    private Provider<ApiTransactions> apiTransactionsProvider;

    private AC_ComponentImpl(AC_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AC_ComponentBuilder builder) {

      // Built from root providers only, so the builder's clientModule and apiClient are not read
      // here.
      this.apiTransactionsProvider =
          DoubleCheck.<ApiTransactions>provider(
              ApiTransactions_Factory.create(
                  contextProvider, deviceUtilsProvider, locationUtilsProvider, actionManagerProvider));
    }

    @Override
    public void inject(ApiClientImpl apiClient) {
      injectClient(apiClient);
    }

    /**
     * Sets the four ApiCommon fields before ApiClientImpl's own field. The get() on
     * apiTransactionsProvider creates the transactions object on the first injection through this
     * component instance.
     */
    private ApiClientImpl injectClient(ApiClientImpl instance) {
      ApiCommon_MembersInjector.injectMContext(instance, contextProvider.get());
      ApiCommon_MembersInjector.injectMDeviceUtils(instance, deviceUtilsProvider.get());
      ApiCommon_MembersInjector.injectMLocationUtils(instance, locationUtilsProvider.get());
      ApiCommon_MembersInjector.injectMActionManager(instance, actionManagerProvider.get());
      ApiClientImpl_MembersInjector.injectMApiTransactions(
          instance, apiTransactionsProvider.get());
      return instance;
    }
  }

  /**
   * Requires the controller and a module passed through controllerModule(). build() also fills
   * controllerModule with a new ControllerModule when that field is empty.
   */
  private final class SRNC_ComponentBuilder
      implements LanravoReactNativeController.Component.Builder {
    // Module the providers are built from; created on demand.
    private LanravoReactNativeController.ControllerModule controllerModule;

    private LanravoReactNativeController lanravoReactNativeController;

    // Module handed in through controllerModule(); required before build().
    private LanravoReactNativeController.ControllerModule suppliedControllerModule;

    /**
     * The null checks run after the default module is created, so a missing controller still
     * throws even though controllerModule has been filled.
     */
    @Override
    public LanravoReactNativeController.Component build() {
      if (controllerModule == null) {
        controllerModule =
            new LanravoReactNativeController.ControllerModule();
      }
      if (lanravoReactNativeController == null) {
        throw new IllegalStateException(
            LanravoReactNativeController.class.getCanonicalName() + " must be set");
      }
      if (suppliedControllerModule == null) {
        throw new IllegalStateException(
            LanravoReactNativeController.ControllerModule.class.getCanonicalName()
                + " must be set");
      }
      return new SRNC_ComponentImpl(this);
    }

    @Override
    public SRNC_ComponentBuilder controllerModule(
        LanravoReactNativeController.ControllerModule controllerModule) {
      this.suppliedControllerModule = Preconditions.checkNotNull(controllerModule);
      return this;
    }

    @Override
    public SRNC_ComponentBuilder lanravoReactNativeController(
        LanravoReactNativeController lanravoReactNativeController) {
      this.lanravoReactNativeController = Preconditions.checkNotNull(lanravoReactNativeController);
      return this;
    }
  }

  /**
   * Each build() of lanravoReactNativeBuilder() creates a new set of these providers. The bridge,
   * package loader, OTA package and emitter are cached per component instance, not across the
   * application.
   */
  private final class SRNC_ComponentImpl implements LanravoReactNativeController.Component {
    private Provider packageLoaderProvider;

    private Provider<LanravoReactBridge> lanravoReactBridgeProvider;

    private Provider lanravoOTAPackageProvider;

    private
        LanravoReactNativeController_ControllerModule_ProvideReactContextFactory
        provideReactContextProvider;

    private Provider<LanravoReactNativeControllerImpl.ReactEmitterImpl> reactEmitterImplProvider;

    private SRNC_ComponentImpl(SRNC_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SRNC_ComponentBuilder builder) {

      // Assigned before the bridge because LanravoReactBridge_Factory captures
      // packageLoaderProvider. A raw Provider is used here, as it is for the OTA package.
      this.packageLoaderProvider =
          DoubleCheck.provider(
              LanravoReactBridge_PackageLoader_Factory.create(
                  contextProvider, lanravoPreferencesManagerProvider, currentActivityFactory));
      // Combines three unscoped root factories (application, current activity) and five cached
      // root providers with the local package loader. It is cached, so the React context factory
      // below always reads this one bridge.
      this.lanravoReactBridgeProvider =
          DoubleCheck.<LanravoReactBridge>provider(
              LanravoReactBridge_Factory.create(
                  applicationFactory,
                  controlCenterProvider,
                  currentActivityFactory,
                  defaultPreferencesManagerProvider,
                  lanravoPreferencesManagerProvider,
                  userPreferencesManagerProvider,
                  packageLoaderProvider,
                  gsonProvider));
      // Built lazily. The cognito track manager it captures is first created here if nothing else
      // has requested it.
      this.lanravoOTAPackageProvider =
          DoubleCheck.provider(
              LanravoOTAPackage_Factory.create(
                  lanravoPreferencesManagerProvider,
                  currentActivityFactory,
                  contextProvider,
                  assetManagerProvider,
                  cognitoTrackManagerProvider));
      // Reads builder.controllerModule, which build() guarantees is non-null, and the bridge
      // provider above. It is left unscoped, so each get() asks the module again for the React
      // context.
      this.provideReactContextProvider =
          LanravoReactNativeController_ControllerModule_ProvideReactContextFactory.create(
              builder.controllerModule, lanravoReactBridgeProvider);
      // The emitter itself is cached after its first creation, so it keeps whatever React context
      // the factory returned at that moment.
      this.reactEmitterImplProvider =
          DoubleCheck.<LanravoReactNativeControllerImpl.ReactEmitterImpl>provider(
              LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory.create(provideReactContextProvider));
    }

    @Override
    public void inject(LanravoReactNativeControllerImpl controller) {
      injectController(controller);
    }

    /**
     * Sets the bridge, OTA package, lanravo preferences and emitter in this order. The first call
     * creates the bridge before the emitter's get() needs it through the context factory.
     */
    private LanravoReactNativeControllerImpl injectController(
        LanravoReactNativeControllerImpl instance) {
      LanravoReactNativeControllerImpl_MembersInjector.injectMReactBridge(
          instance, lanravoReactBridgeProvider.get());
      LanravoReactNativeControllerImpl_MembersInjector.injectMPackage(
          instance, lanravoOTAPackageProvider.get());
      LanravoReactNativeControllerImpl_MembersInjector.injectMLanravoPreferences(
          instance, lanravoPreferencesManagerProvider.get());
      LanravoReactNativeControllerImpl_MembersInjector.injectMReactEmitter(
          instance, reactEmitterImplProvider.get());
      return instance;
    }
  }

  /**
   * Requires the versus module instance. The provider module setter returns this builder without
   * storing its argument.
   */
  private final class RVMM_ComponentBuilder
      implements ReactVersusManagerModule.Component.Builder {
    private ReactVersusManagerModule reactVersusManagerModule;

    @Override
    public ReactVersusManagerModule.Component build() {
      if (reactVersusManagerModule == null) {
        throw new IllegalStateException(
            ReactVersusManagerModule.class.getCanonicalName() + " must be set");
      }
      return new RVMM_ComponentImpl(this);
    }

    @Override
    public RVMM_ComponentBuilder providerModule(ReactVersusManagerModule.ProviderModule providerModule) {
      return this;
    }

    @Override
    public RVMM_ComponentBuilder ReactVersusModule(
        ReactVersusManagerModule reactVersusManagerModule) {
      this.reactVersusManagerModule = Preconditions.checkNotNull(reactVersusManagerModule);
      return this;
    }
  }

  private final class RVMM_ComponentImpl implements ReactVersusManagerModule.Component {
    private RVMM_ComponentImpl(RVMM_ComponentBuilder builder) {}

    @Override
    public void inject(ReactVersusManagerModule module) {
      injectModule(module);
    }

    /**
     * Every value comes from root providers. Injecting the versus module can therefore create the
     * score report utilities, and with them UserApi and the ApiClient, if they were not built
     * earlier.
     */
    private ReactVersusManagerModule injectModule(ReactVersusManagerModule instance) {
      ReactVersusManagerModule_MembersInjector.injectMContext(instance, contextProvider.get());
      ReactVersusManagerModule_MembersInjector.injectMLocationUtils(
          instance, locationUtilsProvider.get());
      ReactVersusManagerModule_MembersInjector.injectMPermissionUtils(
          instance, permissionUtilsProvider.get());
      ReactVersusManagerModule_MembersInjector.injectMReportScoreManager(
          instance, reportScoreManagerProvider.get());
      ReactVersusManagerModule_MembersInjector.injectMLanravoPreferences(
          instance, lanravoPreferencesManagerProvider.get());
      return instance;
    }
  }

  /**
   * Both the asset manager and the module are required. The manager is checked first.
   */
  private final class SAM_ComponentBuilder implements LanravoAssetManager.Component.Builder {
    private LanravoAssetManager.ManagerModule managerModule;

    private LanravoAssetManager lanravoAssetManager;

    @Override
    public LanravoAssetManager.Component build() {
      if (lanravoAssetManager == null) {
        throw new IllegalStateException(
            LanravoAssetManager.class.getCanonicalName() + " must be set");
      }
      if (managerModule == null) {
        throw new IllegalStateException(
            LanravoAssetManager.ManagerModule.class.getCanonicalName() + " must be set");
      }
      return new SAM_ComponentImpl(this);
    }

    @Override
    public SAM_ComponentBuilder managerModule(LanravoAssetManager.ManagerModule managerModule) {
      this.managerModule = Preconditions.checkNotNull(managerModule);
      return this;
    }

    @Override
    public SAM_ComponentBuilder lanravoAssetManager(LanravoAssetManager lanravoAssetManager) {
      this.lanravoAssetManager = Preconditions.checkNotNull(lanravoAssetManager);
      return this;
    }
  }

  private final class SAM_ComponentImpl implements LanravoAssetManager.Component {
    private SAM_ComponentImpl(SAM_ComponentBuilder builder) {}

    @Override
    public void inject(LanravoAssetManagerImpl manager) {
      injectAssetManager(manager);
    }

    /**
     * Only the context and a parse helper are injected. The manager's root-level instance comes
     * from the application module, so this call fills in a manager that the module already handed
     * out or is creating.
     */
    private LanravoAssetManagerImpl injectAssetManager(LanravoAssetManagerImpl instance) {
      LanravoAssetManagerImpl_MembersInjector.injectMContext(
          instance, contextProvider.get());
      // Calls the helper factory directly rather than through a cached provider, so each injection
      // gets its own XmlParseHelper.
      LanravoAssetManagerImpl_MembersInjector.injectMXmlParseHelper(
          instance, XmlParseHelper_Factory.newXmlParseHelper());
      return instance;
    }
  }

  /**
   * Requires both the theme manager and its module. The manager is checked first.
   */
  private final class TM_ComponentBuilder implements LanravoAssetManager.ThemeManager.Component.Builder {
    private LanravoAssetManager.ThemeManager.ManagerModule managerModule;

    private LanravoAssetManager.ThemeManager themeManager;

    @Override
    public LanravoAssetManager.ThemeManager.Component build() {
      if (themeManager == null) {
        throw new IllegalStateException(
            LanravoAssetManager.ThemeManager.class.getCanonicalName() + " must be set");
      }
      if (managerModule == null) {
        throw new IllegalStateException(
            LanravoAssetManager.ThemeManager.ManagerModule.class.getCanonicalName() + " must be set");
      }
      return new TM_ComponentImpl(this);
    }

    @Override
    public TM_ComponentBuilder managerModule(LanravoAssetManager.ThemeManager.ManagerModule managerModule) {
      this.managerModule = Preconditions.checkNotNull(managerModule);
      return this;
    }

    @Override
    public TM_ComponentBuilder themeManager(LanravoAssetManager.ThemeManager themeManager) {
      this.themeManager = Preconditions.checkNotNull(themeManager);
      return this;
    }
  }

  /**
   * inject() sets nothing on the ThemeManagerImpl it receives.
   */
  private final class TM_ComponentImpl implements LanravoAssetManager.ThemeManager.Component {
    private TM_ComponentImpl(TM_ComponentBuilder builder) {}

    @Override
    public void inject(LanravoAssetManagerImpl.ThemeManagerImpl manager) {}
  }

  /**
   * build() creates defaultManagerModule when it is empty, then requires the manager and the
   * module passed to managerModule(), throwing IllegalStateException naming whichever is missing
   * first.
   */
  private final class DM_ComponentBuilder
      implements PreferencesManager.DefaultManager.Component.Builder {
    private PreferencesManager.DefaultManager.ManagerModule managerModule;

    private com.lanravo.storage.PreferencesManager.DefaultManager defaultManager;

    private com.lanravo.storage.PreferencesManager.DefaultManager.ManagerModule
        defaultManagerModule;

    @Override
    public PreferencesManager.DefaultManager.Component build() {
      if (defaultManagerModule == null) {
        defaultManagerModule =
            new PreferencesManager.DefaultManager.ManagerModule();
      }
      if (defaultManager == null) {
        throw new IllegalStateException(
            PreferencesManager.DefaultManager.class.getCanonicalName() + " must be set");
      }
      if (managerModule == null) {
        throw new IllegalStateException(
            PreferencesManager.DefaultManager.ManagerModule.class.getCanonicalName()
                + " must be set");
      }
      return new DM_ComponentImpl(this);
    }

    @Override
    public DM_ComponentBuilder managerModule(PreferencesManager.DefaultManager.ManagerModule managerModule) {
      this.managerModule = Preconditions.checkNotNull(managerModule);
      return this;
    }

    @Override
    public DM_ComponentBuilder defaultManager(
        PreferencesManager.DefaultManager defaultManager) {
      this.defaultManager = Preconditions.checkNotNull(defaultManager);
      return this;
    }
  }

  /**
   * One SharedPreferences provider per built component. Two DefaultManagerImpl instances injected
   * through separate components each get their own cached result from the module.
   */
  private final class DM_ComponentImpl implements PreferencesManager.DefaultManager.Component {
    private Provider<SharedPreferences> provideDefaultPreferencesProvider;

    private DM_ComponentImpl(DM_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final DM_ComponentBuilder builder) {

      // Reads builder.defaultManagerModule, which build() always fills, together with the root
      // context provider.
      this.provideDefaultPreferencesProvider =
          DoubleCheck.<SharedPreferences>provider(
              PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory.create(
                  builder.defaultManagerModule, contextProvider));
    }

    @Override
    public void inject(PreferencesManagerImpl.DefaultManagerImpl defaultManager) {
      injectDefaultManager(defaultManager);
    }

    /**
     * The only field injected is the default SharedPreferences. The first inject through this
     * component creates it.
     */
    private PreferencesManagerImpl.DefaultManagerImpl injectDefaultManager(
        PreferencesManagerImpl.DefaultManagerImpl instance) {
      PreferencesManagerImpl_DefaultManagerImpl_MembersInjector.injectMDefaultPreferences(
          instance, provideDefaultPreferencesProvider.get());
      return instance;
    }
  }

  /**
   * Both values are required, and the provider module is checked first. Unlike the versus builder,
   * the provider module is stored because initialize() reads it.
   */
  private final class SM_ComponentBuilder implements LanravoModule.Component.Builder {
    private LanravoModule.ProviderModule providerModule;

    private LanravoModule lanravoModule;

    @Override
    public LanravoModule.Component build() {
      if (providerModule == null) {
        throw new IllegalStateException(
            LanravoModule.ProviderModule.class.getCanonicalName() + " must be set");
      }
      if (lanravoModule == null) {
        throw new IllegalStateException(
            LanravoModule.class.getCanonicalName() + " must be set");
      }
      return new SM_ComponentImpl(this);
    }

    @Override
    public SM_ComponentBuilder providerModule(LanravoModule.ProviderModule providerModule) {
      this.providerModule = Preconditions.checkNotNull(providerModule);
      return this;
    }

    @Override
    public SM_ComponentBuilder lanravoModule(LanravoModule lanravoModule) {
      this.lanravoModule = Preconditions.checkNotNull(lanravoModule);
      return this;
    }
  }

  /**
   * Adds two local providers on top of the root ones. A new NetworkConnectivityManager is cached
   * for each built component, while everything else the module receives is shared.
   */
  private final class SM_ComponentImpl implements LanravoModule.Component {
    private Provider<ConnectivityManager> provideConnectivityManagerProvider;

    private Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

    private SM_ComponentImpl(SM_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SM_ComponentBuilder builder) {

      // Uses builder.providerModule, which build() requires, together with the root context
      // provider. Cached for the lifetime of this component instance.
      this.provideConnectivityManagerProvider =
          DoubleCheck.<ConnectivityManager>provider(
              LanravoModule_ProviderModule_ProvideConnectivityManagerFactory.create(
                  builder.providerModule, contextProvider));
      // Must follow the connectivity manager assignment because its factory captures
      // provideConnectivityManagerProvider.
      this.networkConnectivityManagerProvider =
          DoubleCheck.<NetworkConnectivityManager>provider(
              NetworkConnectivityManager_Factory.create(
                  provideConnectivityManagerProvider, lanravoPreferencesManagerProvider));
    }

    @Override
    public void inject(LanravoModule lanravoModule) {
      injectModule(lanravoModule);
    }

    /**
     * Sets eleven fields, mixing root singletons with the local network connectivity manager.
     * Injecting a LanravoModule can therefore trigger creation of UserApi, the ApiClient, the
     * React controller and the deep link utilities if none of them exist yet.
     */
    private LanravoModule injectModule(LanravoModule instance) {
      LanravoModule_MembersInjector.injectMUserApi(instance, userApiProvider.get());
      LanravoModule_MembersInjector.injectMReactController(instance, reactControllerProvider.get());
      LanravoModule_MembersInjector.injectMCrashlyticsUtils(
          instance, crashlyticsUtilsProvider.get());
      LanravoModule_MembersInjector.injectMLocationUtils(instance, locationUtilsProvider.get());
      LanravoModule_MembersInjector.injectMDeviceUtils(instance, deviceUtilsProvider.get());
      LanravoModule_MembersInjector.injectMReportScoreManager(
          instance, reportScoreManagerProvider.get());
      LanravoModule_MembersInjector.injectMNetworkConnectivityManager(
          instance, networkConnectivityManagerProvider.get());
      LanravoModule_MembersInjector.injectMConcurrencyUtil(instance, concurrencyUtilProvider.get());
      LanravoModule_MembersInjector.injectMDeepLinkUtil(instance, deepLinkUtilProvider.get());
      LanravoModule_MembersInjector.injectMLanravoPreferences(
          instance, lanravoPreferencesManagerProvider.get());
      LanravoModule_MembersInjector.injectMLanravoActionManager(
          instance, actionManagerProvider.get());
      return instance;
    }
  }

  /**
   * Same shape as the default preferences builder. The manager and the managerModule() argument
   * are required, and lanravoManagerModule is created when absent.
   */
  private final class SM2_ComponentBuilder
      implements PreferencesManager.LanravoManager.Component.Builder {
    private PreferencesManager.LanravoManager.ManagerModule managerModule;

    private com.lanravo.storage.PreferencesManager.LanravoManager lanravoManager;

    private com.lanravo.storage.PreferencesManager.LanravoManager.ManagerModule
        lanravoManagerModule;

    @Override
    public PreferencesManager.LanravoManager.Component build() {
      if (lanravoManagerModule == null) {
        lanravoManagerModule =
            new PreferencesManager.LanravoManager.ManagerModule();
      }
      if (lanravoManager == null) {
        throw new IllegalStateException(
            PreferencesManager.LanravoManager.class.getCanonicalName() + " must be set");
      }
      if (managerModule == null) {
        throw new IllegalStateException(
            PreferencesManager.LanravoManager.ManagerModule.class.getCanonicalName()
                + " must be set");
      }
      return new SM2_ComponentImpl(this);
    }

    @Override
    public SM2_ComponentBuilder managerModule(PreferencesManager.LanravoManager.ManagerModule managerModule) {
      this.managerModule = Preconditions.checkNotNull(managerModule);
      return this;
    }

    @Override
    public SM2_ComponentBuilder lanravoManager(PreferencesManager.LanravoManager lanravoManager) {
      this.lanravoManager = Preconditions.checkNotNull(lanravoManager);
      return this;
    }
  }

  /**
   * One cached LanravoPreferences per built component. Separate LanravoManagerImpl injections
   * through separate components each receive their own instance from the module.
   */
  private final class SM2_ComponentImpl implements PreferencesManager.LanravoManager.Component {
    private Provider<LanravoPreferences> lanravoPreferencesProvider;

    private SM2_ComponentImpl(SM2_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SM2_ComponentBuilder builder) {

      // Reads lanravoManagerModule, which build() always fills.
      this.lanravoPreferencesProvider =
          DoubleCheck.<LanravoPreferences>provider(
              PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory.create(
                  builder.lanravoManagerModule, contextProvider));
    }

    @Override
    public void inject(PreferencesManagerImpl.LanravoManagerImpl lanravoManager) {
      injectLanravoManager(lanravoManager);
    }

    /**
     * Injects only the preferences object. The first get() here runs the module's provide method
     * with the root context.
     */
    private PreferencesManagerImpl.LanravoManagerImpl injectLanravoManager(
        PreferencesManagerImpl.LanravoManagerImpl instance) {
      PreferencesManagerImpl_LanravoManagerImpl_MembersInjector.injectMLanravoPreferences(
          instance, lanravoPreferencesProvider.get());
      return instance;
    }
  }

  /**
   * build() fills userManagerModule when it is empty, then requires the user manager and the
   * module passed to managerModule(), checking the manager first.
   */
  private final class UM_ComponentBuilder
      implements PreferencesManager.UserManager.Component.Builder {
    private PreferencesManager.UserManager.ManagerModule managerModule;

    private com.lanravo.storage.PreferencesManager.UserManager userManager;

    private com.lanravo.storage.PreferencesManager.UserManager.ManagerModule
        userManagerModule;

    @Override
    public PreferencesManager.UserManager.Component build() {
      if (userManagerModule == null) {
        userManagerModule =
            new PreferencesManager.UserManager.ManagerModule();
      }
      if (userManager == null) {
        throw new IllegalStateException(
            PreferencesManager.UserManager.class.getCanonicalName() + " must be set");
      }
      if (managerModule == null) {
        throw new IllegalStateException(
            PreferencesManager.UserManager.ManagerModule.class.getCanonicalName() + " must be set");
      }
      return new UM_ComponentImpl(this);
    }

    @Override
    public UM_ComponentBuilder managerModule(PreferencesManager.UserManager.ManagerModule managerModule) {
      this.managerModule = Preconditions.checkNotNull(managerModule);
      return this;
    }

    @Override
    public UM_ComponentBuilder userManager(PreferencesManager.UserManager userManager) {
      this.userManager = Preconditions.checkNotNull(userManager);
      return this;
    }
  }

  /**
   * Mirrors the default and lanravo preference components: a single cached LanravoUserPreferences
   * per built component, from the module and the root context.
   */
  private final class UM_ComponentImpl implements PreferencesManager.UserManager.Component {
    private Provider<LanravoUserPreferences> provideUserPreferencesProvider;

    private UM_ComponentImpl(UM_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final UM_ComponentBuilder builder) {

      // Reads builder.userManagerModule, which build() always fills, so the factory never receives
      // a null module from this path.
      this.provideUserPreferencesProvider =
          DoubleCheck.<LanravoUserPreferences>provider(
              PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory.create(
                  builder.userManagerModule, contextProvider));
    }

    @Override
    public void inject(PreferencesManagerImpl.UserManagerImpl userManager) {
      injectUserManager(userManager);
    }

    private PreferencesManagerImpl.UserManagerImpl injectUserManager(
        PreferencesManagerImpl.UserManagerImpl instance) {
      PreferencesManagerImpl_UserManagerImpl_MembersInjector.injectMUserPreferences(
          instance, provideUserPreferencesProvider.get());
      return instance;
    }
  }

  /**
   * Requires only the control center. The control module setter returns this builder without
   * storing its argument.
   */
  private final class SCC_ComponentBuilder implements LanravoControlCenter.Component.Builder {
    private LanravoControlCenter lanravoControlCenter;

    @Override
    public LanravoControlCenter.Component build() {
      if (lanravoControlCenter == null) {
        throw new IllegalStateException(
            LanravoControlCenter.class.getCanonicalName() + " must be set");
      }
      return new SCC_ComponentImpl(this);
    }

    @Override
    public SCC_ComponentBuilder controlModule(LanravoControlCenter.ControlModule controlModule) {
      return this;
    }

    @Override
    public SCC_ComponentBuilder controlCenter(LanravoControlCenter lanravoControlCenter) {
      this.lanravoControlCenter = Preconditions.checkNotNull(lanravoControlCenter);
      return this;
    }
  }

  private final class SCC_ComponentImpl implements LanravoControlCenter.Component {
    private SCC_ComponentImpl(SCC_ComponentBuilder builder) {}

    @Override
    public void inject(LanravoControlCenter controlCenter) {
      injectCenter(controlCenter);
    }

    /**
     * Sets the current activity source first, then the integration check, React controller,
     * lanravo preferences, device utilities, score reporting, LanravoApi and deep link utilities,
     * all from root providers.
     */
    private LanravoControlCenter injectCenter(LanravoControlCenter instance) {
      // Passes the factory object itself, not a value from get(), so the control center can ask
      // for the current activity whenever it needs it instead of holding one fixed activity.
      LanravoControlCenter_MembersInjector.injectMActivity(
          instance, currentActivityFactory);
      // The first injection creates IntegrationVerification, together with the asset manager if
      // that was not yet cached.
      LanravoControlCenter_MembersInjector.injectMIntegration(
          instance, integrationVerificationProvider.get());
      LanravoControlCenter_MembersInjector.injectMReactController(
          instance, reactControllerProvider.get());
      LanravoControlCenter_MembersInjector.injectMLanravoPreferences(
          instance, lanravoPreferencesManagerProvider.get());
      LanravoControlCenter_MembersInjector.injectMDeviceUtils(
          instance, deviceUtilsProvider.get());
      // Reaching the score report utilities here may build UserApi and the ApiClient if no earlier
      // injection did.
      LanravoControlCenter_MembersInjector.injectMReportScoreManager(
          instance, reportScoreManagerProvider.get());
      LanravoControlCenter_MembersInjector.injectMLanravoApi(
          instance, lanravoApiProvider.get());
      LanravoControlCenter_MembersInjector.injectMDeepLinkUtil(
          instance, deepLinkUtilProvider.get());
      return instance;
    }
  }
}
