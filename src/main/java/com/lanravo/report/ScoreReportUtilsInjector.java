/*
 * Field injector for `ScoreReportUtils`. `injectMembers` fills `userApi`, `deviceUtils` and
 * `lanravoManager` on an existing instance, drawing one value from each provider per call. Its
 * static setters are also used by `ScoreReportUtilsFactory.get`, so both paths assign the same
 * fields.
 */
package com.lanravo.report;

import com.lanravo.api.UserApi;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.DeviceUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScoreReportUtilsInjector implements MembersInjector<ScoreReportUtils> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoManagerProvider;

  public ScoreReportUtilsInjector(
      Provider<UserApi> userApiProvider,
      Provider<DeviceUtils> deviceUtilsProvider,
      Provider<PreferencesManager.LanravoManager> lanravoManagerProvider) {
    this.userApiProvider = userApiProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
    this.lanravoManagerProvider = lanravoManagerProvider;
  }

  @Override
  public void injectMembers(ScoreReportUtils instance) {
    injectUserApi(instance, userApiProvider.get());
    injectDeviceUtils(instance, deviceUtilsProvider.get());
    injectLanravoManager(instance, lanravoManagerProvider.get());
  }

  /**
   * Returns the injector as its `MembersInjector` interface, wrapping the three providers.
   */
  public static MembersInjector<ScoreReportUtils> create(
      Provider<UserApi> userApiProvider,
      Provider<DeviceUtils> deviceUtilsProvider,
      Provider<PreferencesManager.LanravoManager> lanravoManagerProvider) {
    return new ScoreReportUtilsInjector(userApiProvider, deviceUtilsProvider, lanravoManagerProvider);
  }

  /**
   * Assigns the public field directly, and a null argument is stored as is.
   */
  public static void injectUserApi(ScoreReportUtils instance, UserApi userApi) {
    instance.userApi = userApi;
  }

  /**
   * Sets `deviceUtils` the same way, and it is not read anywhere in `ScoreReportUtils` as written.
   */
  public static void injectDeviceUtils(ScoreReportUtils instance, DeviceUtils deviceUtils) {
    instance.deviceUtils = deviceUtils;
  }

  /**
   * lanravoManager is package-private, so this works only from the same package.
   */
  public static void injectLanravoManager(ScoreReportUtils instance, PreferencesManager.LanravoManager lanravoManager) {
    instance.lanravoManager = lanravoManager;
  }
}
