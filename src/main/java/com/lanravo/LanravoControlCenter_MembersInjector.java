/*
 * Fills the injectable fields of LanravoControlCenter. The constructor and create() store one
 * Provider for each dependency. injectMembers calls get() once on seven of the providers and
 * writes each result into its field. The activity provider is stored as is, so the controller
 * resolves the current activity each time it uses that provider. The public static inject methods
 * each assign a single field, so callers can set fields one at a time.
 */
package com.lanravo;

import android.app.Activity;

import com.lanravo.api.LanravoApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.report.ScoreReportUtils;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.IntegrationVerification;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoControlCenter_MembersInjector implements MembersInjector<LanravoControlCenter> {
  /**
   * This provider is stored as is and is not resolved at injection time.
   */
  private final Provider<Activity> activityProvider;

  private final Provider<IntegrationVerification> integrationVerificationProvider;

  private final Provider<LanravoReactNativeController> reactControllerProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  private final Provider<ScoreReportUtils> reportScoreManagerProvider;

  private final Provider<LanravoApi> lanravoApiProvider;

  private final Provider<DeepLinkUtil> deepLinkUtilProvider;

  /**
   * Only stores the providers. Nothing is resolved until injectMembers runs.
   */
  public LanravoControlCenter_MembersInjector(
      Provider<Activity> activityProvider,
      Provider<IntegrationVerification> integrationVerificationProvider,
      Provider<LanravoReactNativeController> reactControllerProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider,
      Provider<DeviceUtils> deviceUtilsProvider,
      Provider<ScoreReportUtils> reportScoreManagerProvider,
      Provider<LanravoApi> lanravoApiProvider,
      Provider<DeepLinkUtil> deepLinkUtilProvider) {
    this.activityProvider = activityProvider;
    this.integrationVerificationProvider = integrationVerificationProvider;
    this.reactControllerProvider = reactControllerProvider;
    this.lanravoPreferencesProvider = lanravoPreferencesProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
    this.reportScoreManagerProvider = reportScoreManagerProvider;
    this.lanravoApiProvider = lanravoApiProvider;
    this.deepLinkUtilProvider = deepLinkUtilProvider;
  }

  /**
   * Same as the constructor, returned through the MembersInjector interface.
   */
  public static MembersInjector<LanravoControlCenter> create(
      Provider<Activity> activityProvider,
      Provider<IntegrationVerification> integrationVerificationProvider,
      Provider<LanravoReactNativeController> reactControllerProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider,
      Provider<DeviceUtils> deviceUtilsProvider,
      Provider<ScoreReportUtils> reportScoreManagerProvider,
      Provider<LanravoApi> lanravoApiProvider,
      Provider<DeepLinkUtil> deepLinkUtilProvider) {
    return new LanravoControlCenter_MembersInjector(
        activityProvider,
        integrationVerificationProvider,
        reactControllerProvider,
        lanravoPreferencesProvider,
        deviceUtilsProvider,
        reportScoreManagerProvider,
        lanravoApiProvider,
        deepLinkUtilProvider);
  }

  @Override
  public void injectMembers(LanravoControlCenter instance) {
    // The provider object is passed, not an Activity, so each later call to get() on it resolves
    // the current activity again.
    injectMActivity(instance, activityProvider);
    // Every call to injectMembers calls get() again on each provider, so reinjecting can replace
    // the objects already in the fields.
    injectMIntegration(instance, integrationVerificationProvider.get());
    injectMReactController(instance, reactControllerProvider.get());
    injectMLanravoPreferences(instance, lanravoPreferencesProvider.get());
    injectMDeviceUtils(instance, deviceUtilsProvider.get());
    injectMReportScoreManager(instance, reportScoreManagerProvider.get());
    injectMLanravoApi(instance, lanravoApiProvider.get());
    injectMDeepLinkUtil(instance, deepLinkUtilProvider.get());
  }

  /**
   * Writes the package-private field directly, so this class must stay in the same package as
   * LanravoControlCenter.
   */
  public static void injectMActivity(
      LanravoControlCenter instance, Provider<Activity> mActivityProvider) {
    // Stores the provider itself, so the controller's Provider<Activity> field resolves each time
    // it is used rather than fixing one activity.
    instance.activityProvider = mActivityProvider;
  }

  public static void injectMIntegration(
      LanravoControlCenter instance, IntegrationVerification mIntegration) {
    // Must be set before initialize calls verify on it.
    instance.integrationVerification = mIntegration;
  }

  public static void injectMReactController(
      LanravoControlCenter instance, LanravoReactNativeController mReactController) {
    instance.reactController = mReactController;
  }

  public static void injectMLanravoPreferences(
      LanravoControlCenter instance, PreferencesManager.LanravoManager mLanravoPreferences) {
    // lanravoPreferences supplies the settings store and the last reported match.
    instance.lanravoPreferences = mLanravoPreferences;
  }

  public static void injectMDeviceUtils(LanravoControlCenter instance, DeviceUtils mDeviceUtils) {
    instance.deviceUtils = mDeviceUtils;
  }

  public static void injectMReportScoreManager(
      LanravoControlCenter instance, ScoreReportUtils mReportScoreManager) {
    // reportScoreManager is the object that every score and abort report goes through.
    instance.reportScoreManager = mReportScoreManager;
  }

  public static void injectMLanravoApi(LanravoControlCenter instance, LanravoApi mLanravoApi) {
    // lanravoApi is the client used for the settings fetch.
    instance.lanravoApi = mLanravoApi;
  }

  public static void injectMDeepLinkUtil(
      LanravoControlCenter instance, DeepLinkUtil mDeepLinkUtil) {
    instance.deepLinkUtil = mDeepLinkUtil;
  }
}
