/*
 * Dagger factory for `ScoreReportUtils`. Each `get` builds a new instance with the package-private
 * constructor, then sets the three injected fields through the injector's static setters. Each
 * provider is asked for one value per `get`.
 */
package com.lanravo.report;

import com.lanravo.api.UserApi;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.DeviceUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScoreReportUtilsFactory implements Factory<ScoreReportUtils> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoManagerProvider;

  public ScoreReportUtilsFactory(
      Provider<UserApi> userApiProvider,
      Provider<DeviceUtils> deviceUtilsProvider,
      Provider<PreferencesManager.LanravoManager> lanravoManagerProvider) {
    this.userApiProvider = userApiProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
    this.lanravoManagerProvider = lanravoManagerProvider;
  }

  /**
   * A new instance is created on every call. Any scoping has to come from whatever wraps this
   * factory.
   */
  @Override
  public ScoreReportUtils get() {
    ScoreReportUtils instance = newInstance();
    ScoreReportUtilsInjector.injectUserApi(instance, userApiProvider.get());
    ScoreReportUtilsInjector.injectDeviceUtils(instance, deviceUtilsProvider.get());
    ScoreReportUtilsInjector.injectLanravoManager(instance, lanravoManagerProvider.get());
    return instance;
  }

  /**
   * Static creation entry point that only wraps the three providers.
   */
  public static ScoreReportUtilsFactory create(
      Provider<UserApi> userApiProvider,
      Provider<DeviceUtils> deviceUtilsProvider,
      Provider<PreferencesManager.LanravoManager> lanravoManagerProvider) {
    return new ScoreReportUtilsFactory(userApiProvider, deviceUtilsProvider, lanravoManagerProvider);
  }

  /**
   * Builds an instance without injecting anything, so its fields stay null until they are set.
   */
  public static ScoreReportUtils newInstance() {
    return new ScoreReportUtils();
  }
}
