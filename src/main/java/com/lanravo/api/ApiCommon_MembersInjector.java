/*
 * Sets ApiCommon's four injected fields from providers, calling each provider once per
 * injectMembers call. The public static setters write the package-visible fields directly, and
 * ApiClientImpl_MembersInjector calls them for the same fields on its own instances, so field
 * injection for both types goes through these methods.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.LanravoActionManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApiCommon_MembersInjector implements MembersInjector<ApiCommon> {

  private final Provider<Context> mContextProvider;


  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  private final Provider<LanravoActionManager> mActionManagerProvider;

  /**
   * Only stores the providers; nothing is resolved until injectMembers runs.
   */
  public ApiCommon_MembersInjector(Provider<Context> mContextProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider,
      Provider<LanravoActionManager> mActionManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
    this.mActionManagerProvider = mActionManagerProvider;
  }

  public static MembersInjector<ApiCommon> create(Provider<Context> mContextProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider,
      Provider<LanravoActionManager> mActionManagerProvider) {
    return new ApiCommon_MembersInjector(mContextProvider, mDeviceUtilsProvider,
        mLocationUtilsProvider, mActionManagerProvider);
  }

  /**
   * Must complete before apiSetup, which reads mContext and mLocationUtils with no fallback; only
   * mDeviceUtils has one there.
   */
  @Override
  public void injectMembers(ApiCommon instance) {
    injectMContext(instance, mContextProvider.get());
    injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    injectMLocationUtils(instance, mLocationUtilsProvider.get());
    injectMActionManager(instance, mActionManagerProvider.get());
  }

  /**
   * Each setter overwrites its field unconditionally, null included.
   */
  public static void injectMContext(ApiCommon instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMDeviceUtils(ApiCommon instance, DeviceUtils mDeviceUtils) {
    instance.mDeviceUtils = mDeviceUtils;
  }

  public static void injectMLocationUtils(ApiCommon instance, LocationUtils mLocationUtils) {
    instance.mLocationUtils = mLocationUtils;
  }

  public static void injectMActionManager(ApiCommon instance, LanravoActionManager mActionManager) {
    instance.mActionManager = mActionManager;
  }
}
