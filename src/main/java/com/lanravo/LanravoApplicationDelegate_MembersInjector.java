/*
 * Fills the @Inject fields of a LanravoApplicationDelegate from fifteen providers. The constructor
 * and create only store the providers; nothing is built until injectMembers calls get() on each
 * one in a fixed order. Each result is written through the matching static injectM setter. Those
 * setters assign the delegate's package-private fields directly, which works because both classes
 * are in com.lanravo, and they can also be called alone with a ready value.
 */
package com.lanravo;

import com.lanravo.report.ScoreReportUtils;
import com.lanravo.api.ApiClient;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.ImageUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class LanravoApplicationDelegate_MembersInjector implements MembersInjector<LanravoApplicationDelegate> {
  /**
   * Providers are held instead of their values, so each injectMembers call asks them again: a
   * scoped provider returns the same object, an unscoped one a new one.
   */
  private final Provider<LanravoReactNativeController> reactControllerProvider;

  private final Provider<LanravoAssetManager> assetManagerProvider;

  private final Provider<PreferencesManager.DefaultManager> defaultPreferencesManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider;

  private final Provider<PreferencesManager.UserManager> userPreferencesManagerProvider;

  private final Provider<PermissionUtils> permissionUtilsProvider;

  private final Provider<ImageUtils> imageUtilsProvider;

  private final Provider<ScoreReportUtils> reportScoreManagerProvider;

  private final Provider<CognitoTrackManager> cognitoTrackManagerProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<CrashlyticsUtils> crashlyticsUtilsProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  private final Provider<DeepLinkUtil> deepLinkUtilProvider;

  private final Provider<LocationUtils> locationUtilsProvider;

  /**
   * Only stores the providers; no provider is called, so creating the injector builds nothing in
   * the graph.
   */
  public LanravoApplicationDelegate_MembersInjector(
      Provider<LanravoReactNativeController> reactControllerProvider,
      Provider<LanravoAssetManager> assetManagerProvider,
      Provider<PreferencesManager.DefaultManager> defaultPreferencesManagerProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider,
      Provider<PreferencesManager.UserManager> userPreferencesManagerProvider,
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<ImageUtils> imageUtilsProvider,
      Provider<ScoreReportUtils> reportScoreManagerProvider,
      Provider<CognitoTrackManager> cognitoTrackManagerProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<CrashlyticsUtils> crashlyticsUtilsProvider,
      Provider<DeviceUtils> deviceUtilsProvider,
      Provider<DeepLinkUtil> deepLinkUtilProvider,
      Provider<LocationUtils> locationUtilsProvider) {
    this.reactControllerProvider = reactControllerProvider;
    this.assetManagerProvider = assetManagerProvider;
    this.defaultPreferencesManagerProvider = defaultPreferencesManagerProvider;
    this.lanravoPreferencesManagerProvider = lanravoPreferencesManagerProvider;
    this.userPreferencesManagerProvider = userPreferencesManagerProvider;
    this.permissionUtilsProvider = permissionUtilsProvider;
    this.imageUtilsProvider = imageUtilsProvider;
    this.reportScoreManagerProvider = reportScoreManagerProvider;
    this.cognitoTrackManagerProvider = cognitoTrackManagerProvider;
    this.apiClientProvider = apiClientProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.crashlyticsUtilsProvider = crashlyticsUtilsProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
    this.deepLinkUtilProvider = deepLinkUtilProvider;
    this.locationUtilsProvider = locationUtilsProvider;
  }

  /**
   * Forwards the providers unchanged, and in the same order, to the constructor.
   */
  public static MembersInjector<LanravoApplicationDelegate> create(
      Provider<LanravoReactNativeController> reactControllerProvider,
      Provider<LanravoAssetManager> assetManagerProvider,
      Provider<PreferencesManager.DefaultManager> defaultPreferencesManagerProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider,
      Provider<PreferencesManager.UserManager> userPreferencesManagerProvider,
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<ImageUtils> imageUtilsProvider,
      Provider<ScoreReportUtils> reportScoreManagerProvider,
      Provider<CognitoTrackManager> cognitoTrackManagerProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<CrashlyticsUtils> crashlyticsUtilsProvider,
      Provider<DeviceUtils> deviceUtilsProvider,
      Provider<DeepLinkUtil> deepLinkUtilProvider,
      Provider<LocationUtils> locationUtilsProvider) {
    return new LanravoApplicationDelegate_MembersInjector(
        reactControllerProvider,
        assetManagerProvider,
        defaultPreferencesManagerProvider,
        lanravoPreferencesManagerProvider,
        userPreferencesManagerProvider,
        permissionUtilsProvider,
        imageUtilsProvider,
        reportScoreManagerProvider,
        cognitoTrackManagerProvider,
        apiClientProvider,
        okHttpClientProvider,
        crashlyticsUtilsProvider,
        deviceUtilsProvider,
        deepLinkUtilProvider,
        locationUtilsProvider);
  }

  /**
   * Each injectM setter writes one field with no null check, so a null from its caller is stored
   * as is, and a later call overwrites the earlier value.
   */
  public static void injectMApiClient(LanravoApplicationDelegate instance, ApiClient apiClient) {
    instance.apiClient = apiClient;
  }

  public static void injectMCognitoTrackManager(
      LanravoApplicationDelegate instance, CognitoTrackManager cognitoTrackManager) {
    instance.cognitoTrackManager = cognitoTrackManager;
  }

  public static void injectMCrashlyticsUtils(
      LanravoApplicationDelegate instance, CrashlyticsUtils crashlyticsUtils) {
    instance.crashlyticsUtils = crashlyticsUtils;
  }

  public static void injectMDeepLinkUtil(
      LanravoApplicationDelegate instance, DeepLinkUtil deepLinkUtil) {
    instance.deepLinkUtil = deepLinkUtil;
  }

  public static void injectMDefaultPreferencesManager(
      LanravoApplicationDelegate instance, PreferencesManager.DefaultManager defaultPreferencesManager) {
    instance.defaultPreferencesManager = defaultPreferencesManager;
  }

  public static void injectMDeviceUtils(
      LanravoApplicationDelegate instance, DeviceUtils deviceUtils) {
    instance.deviceUtils = deviceUtils;
  }

  public static void injectMImageUtils(
      LanravoApplicationDelegate instance, ImageUtils imageUtils) {
    instance.imageUtils = imageUtils;
  }

  public static void injectMLocationUtils(
      LanravoApplicationDelegate instance, LocationUtils locationUtils) {
    instance.locationUtils = locationUtils;
  }

  public static void injectMOkHttpClient(
      LanravoApplicationDelegate instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  public static void injectMPermissionUtils(
      LanravoApplicationDelegate instance, PermissionUtils permissionUtils) {
    instance.permissionUtils = permissionUtils;
  }

  public static void injectMReportScoreManager(
      LanravoApplicationDelegate instance, ScoreReportUtils reportScoreManager) {
    instance.reportScoreManager = reportScoreManager;
  }

  public static void injectMLanravoAssetManager(
      LanravoApplicationDelegate instance, LanravoAssetManager assetManager) {
    instance.assetManager = assetManager;
  }

  public static void injectMLanravoPreferencesManager(
      LanravoApplicationDelegate instance, PreferencesManager.LanravoManager lanravoPreferencesManager) {
    instance.lanravoPreferencesManager = lanravoPreferencesManager;
  }

  public static void injectMLanravoReactNativeController(
      LanravoApplicationDelegate instance, LanravoReactNativeController reactController) {
    instance.reactController = reactController;
  }

  public static void injectMUserPreferencesManager(
      LanravoApplicationDelegate instance, PreferencesManager.UserManager userPreferencesManager) {
    instance.userPreferencesManager = userPreferencesManager;
  }

  /**
   * Fields are filled in the order below. If any get() throws, the fields set before it keep their
   * new values and the rest keep what they held: null on the first injection, or the old
   * component's objects after forceRefreshComponent.
   */
  @Override
  public void injectMembers(LanravoApplicationDelegate instance) {
    injectMLanravoReactNativeController(instance, reactControllerProvider.get());
    injectMLanravoAssetManager(instance, assetManagerProvider.get());
    injectMDefaultPreferencesManager(instance, defaultPreferencesManagerProvider.get());
    // initDagger calls updateIsFreshInstall on this field right after injection, so it must be
    // filled by the time injectMembers returns.
    injectMLanravoPreferencesManager(instance, lanravoPreferencesManagerProvider.get());
    injectMUserPreferencesManager(instance, userPreferencesManagerProvider.get());
    injectMPermissionUtils(instance, permissionUtilsProvider.get());
    injectMImageUtils(instance, imageUtilsProvider.get());
    injectMReportScoreManager(instance, reportScoreManagerProvider.get());
    // Resolves to the same object as the HomeActivity.CognitoLifecycleOwner binding, because the
    // module keeps one shared instance for both.
    injectMCognitoTrackManager(instance, cognitoTrackManagerProvider.get());
    // Building the client runs its init inside the module; the delegate's getApiClient later calls
    // refreshAuth on this same field.
    injectMApiClient(instance, apiClientProvider.get());
    // The client stored here carries the 10 MiB disk cache and the ETag interceptor set up in the
    // module.
    injectMOkHttpClient(instance, okHttpClientProvider.get());
    // On the first injection the delegate's crashlyticsUtils is still null, so the module calls
    // CrashlyticsUtils.instance() and this line writes that object back into the same field. After
    // a refresh the field is already set, and the module returns it unchanged.
    injectMCrashlyticsUtils(instance, crashlyticsUtilsProvider.get());
    injectMDeviceUtils(instance, deviceUtilsProvider.get());
    injectMDeepLinkUtil(instance, deepLinkUtilProvider.get());
    injectMLocationUtils(instance, locationUtilsProvider.get());
  }
}
