/*
 * Copies dependencies into a LanravoModule instance's fields for Dagger. The component builds it
 * through create with eleven Providers, and injectMembers later resolves each Provider and assigns
 * the result. Because resolution is deferred, whether a field gets a shared or a fresh object
 * depends on how each Provider is bound, not on this class. Each public static inject method is a
 * single field assignment and can be called on its own to set one field.
 */
package com.lanravo.react.modules;

import com.lanravo.LanravoActionManager;
import com.lanravo.report.ScoreReportUtils;
import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.sync.NetworkConnectivityManager;
import com.lanravo.util.ConcurrencyUtil;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for LanravoModule; fills each injected field from its Provider.
 */
public final class LanravoModule_MembersInjector implements MembersInjector<LanravoModule> {
  /**
   * Providers are held unresolved; get() is called only inside injectMembers, once per provider
   * for each injected instance.
   */
  private final Provider<UserApi> mUserApiProvider;

  private final Provider<LanravoReactNativeController> mReactControllerProvider;

  private final Provider<CrashlyticsUtils> mCrashlyticsUtilsProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<ScoreReportUtils> mReportScoreManagerProvider;

  private final Provider<NetworkConnectivityManager> mNetworkConnectivityManagerProvider;

  private final Provider<ConcurrencyUtil> mConcurrencyUtilProvider;

  private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<LanravoActionManager> mLanravoActionManagerProvider;

  /**
   * Each parameter has a distinct Provider type argument, so a call with typed Providers in the
   * wrong order fails to compile instead of injecting the wrong object.
   */
  public LanravoModule_MembersInjector(Provider<UserApi> mUserApiProvider,
      Provider<LanravoReactNativeController> mReactControllerProvider,
      Provider<CrashlyticsUtils> mCrashlyticsUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<ScoreReportUtils> mReportScoreManagerProvider,
      Provider<NetworkConnectivityManager> mNetworkConnectivityManagerProvider,
      Provider<ConcurrencyUtil> mConcurrencyUtilProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<LanravoActionManager> mLanravoActionManagerProvider) {
    this.mUserApiProvider = mUserApiProvider;
    this.mReactControllerProvider = mReactControllerProvider;
    this.mCrashlyticsUtilsProvider = mCrashlyticsUtilsProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mReportScoreManagerProvider = mReportScoreManagerProvider;
    this.mNetworkConnectivityManagerProvider = mNetworkConnectivityManagerProvider;
    this.mConcurrencyUtilProvider = mConcurrencyUtilProvider;
    this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mLanravoActionManagerProvider = mLanravoActionManagerProvider;
  }

  /**
   * Static factory with the constructor's parameter order; it adds no checks, so a null Provider
   * only surfaces when injectMembers calls get() on it.
   */
  public static MembersInjector<LanravoModule> create(Provider<UserApi> mUserApiProvider,
      Provider<LanravoReactNativeController> mReactControllerProvider,
      Provider<CrashlyticsUtils> mCrashlyticsUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<ScoreReportUtils> mReportScoreManagerProvider,
      Provider<NetworkConnectivityManager> mNetworkConnectivityManagerProvider,
      Provider<ConcurrencyUtil> mConcurrencyUtilProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<LanravoActionManager> mLanravoActionManagerProvider) {
    return new LanravoModule_MembersInjector(
        mUserApiProvider, 
        mReactControllerProvider, 
        mCrashlyticsUtilsProvider, 
        mLocationUtilsProvider, 
        mDeviceUtilsProvider, 
        mReportScoreManagerProvider, 
        mNetworkConnectivityManagerProvider, 
        mConcurrencyUtilProvider, 
        mDeepLinkUtilProvider, 
        mLanravoPreferencesProvider, 
        mLanravoActionManagerProvider);
  }

  /**
   * The static injectors write the fields directly, so those fields in LanravoModule must be
   * visible to this package and not private.
   */
  public static void injectMConcurrencyUtil(LanravoModule instance, ConcurrencyUtil mConcurrencyUtil) {
    // Overwrites whatever the field held and passes a null value through unchanged; a null
    // instance throws NullPointerException.
    instance.mConcurrencyUtil = mConcurrencyUtil;
  }

  public static void injectMCrashlyticsUtils(LanravoModule instance, CrashlyticsUtils mCrashlyticsUtils) {
    instance.mCrashlyticsUtils = mCrashlyticsUtils;
  }

  public static void injectMDeepLinkUtil(LanravoModule instance, DeepLinkUtil mDeepLinkUtil) {
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }

  public static void injectMDeviceUtils(LanravoModule instance, DeviceUtils mDeviceUtils) {
    instance.mDeviceUtils = mDeviceUtils;
  }

  public static void injectMLocationUtils(LanravoModule instance, LocationUtils mLocationUtils) {
    instance.mLocationUtils = mLocationUtils;
  }

  public static void injectMNetworkConnectivityManager(LanravoModule instance,
      NetworkConnectivityManager mNetworkConnectivityManager) {
    instance.mNetworkConnectivityManager = mNetworkConnectivityManager;
  }

  public static void injectMReactController(LanravoModule instance,
      LanravoReactNativeController mReactController) {
    instance.mReactController = mReactController;
  }

  public static void injectMReportScoreManager(LanravoModule instance,
      ScoreReportUtils mReportScoreManager) {
    instance.mReportScoreManager = mReportScoreManager;
  }

  public static void injectMLanravoActionManager(LanravoModule instance,
      LanravoActionManager mLanravoActionManager) {
    instance.mLanravoActionManager = mLanravoActionManager;
  }

  public static void injectMLanravoPreferences(LanravoModule instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }

  public static void injectMUserApi(LanravoModule instance, UserApi mUserApi) {
    instance.mUserApi = mUserApi;
  }

  /**
   * Resolves and assigns in a fixed order, user API first and action manager last; if a Provider
   * throws, the fields set before it stay set, the later ones keep their previous values, and the
   * exception propagates.
   */
  @Override
  public void injectMembers(LanravoModule instance) {
    // Calling injectMembers again on the same instance resolves every Provider again and replaces
    // all eleven fields.
    injectMUserApi(instance, mUserApiProvider.get());
    injectMReactController(instance, mReactControllerProvider.get());
    injectMCrashlyticsUtils(instance, mCrashlyticsUtilsProvider.get());
    injectMLocationUtils(instance, mLocationUtilsProvider.get());
    injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    injectMReportScoreManager(instance, mReportScoreManagerProvider.get());
    injectMNetworkConnectivityManager(instance, mNetworkConnectivityManagerProvider.get());
    injectMConcurrencyUtil(instance, mConcurrencyUtilProvider.get());
    injectMDeepLinkUtil(instance, mDeepLinkUtilProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
    injectMLanravoActionManager(instance, mLanravoActionManagerProvider.get());
  }
}
