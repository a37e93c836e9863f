/*
 * Builds ApiTransactions objects for Dagger: get() creates a fresh instance and fills its four
 * inherited ApiCommon members from the held providers. create() wraps the providers in a factory,
 * and newApiTransactions() returns a bare, uninjected object.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.LanravoActionManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiTransactions_Factory implements Factory<ApiTransactions> {
  private final Provider<Context> mContextProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  private final Provider<LanravoActionManager> mActionManagerProvider;

  public ApiTransactions_Factory(
      Provider<Context> mContextProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<LanravoActionManager> mActionManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
    this.mActionManagerProvider = mActionManagerProvider;
  }

  @Override
  public ApiTransactions get() {
    // Each call makes a new object and asks every provider again, so nothing is cached here;
    // whether the providers return shared objects depends on how they were bound.
    ApiTransactions instance = new ApiTransactions();
    ApiCommon_MembersInjector.injectMContext(instance, mContextProvider.get());
    ApiCommon_MembersInjector.injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    ApiCommon_MembersInjector.injectMLocationUtils(instance, mLocationUtilsProvider.get());
    ApiCommon_MembersInjector.injectMActionManager(instance, mActionManagerProvider.get());
    return instance;
  }

  public static ApiTransactions_Factory create(
      Provider<Context> mContextProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<LanravoActionManager> mActionManagerProvider) {
    return new ApiTransactions_Factory(
        mContextProvider, mDeviceUtilsProvider, mLocationUtilsProvider, mActionManagerProvider);
  }

  /**
   * Skips member injection, so the context, device, location and action-manager members stay
   * unset.
   */
  public static ApiTransactions newApiTransactions() {
    return new ApiTransactions();
  }
}
