/*
 * Fills the injected fields of an ApiClientImpl from five providers, calling each provider's get()
 * once per injectMembers call. The four fields declared on ApiCommon are set through
 * ApiCommon_MembersInjector's static setters, and only the ApiTransactions field is written by
 * this class itself.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.LanravoActionManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApiClientImpl_MembersInjector implements MembersInjector<ApiClientImpl> {

  private final Provider<Context> mContextProvider;


  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  private final Provider<LanravoActionManager> mActionManagerProvider;

  private final Provider<ApiTransactions> mApiTransactionsProvider;

  public ApiClientImpl_MembersInjector(Provider<Context> mContextProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider,
      Provider<LanravoActionManager> mActionManagerProvider,
      Provider<ApiTransactions> mApiTransactionsProvider) {
    this.mContextProvider = mContextProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
    this.mActionManagerProvider = mActionManagerProvider;
    this.mApiTransactionsProvider = mApiTransactionsProvider;
  }

  /**
   * Static factory with the same effect as the constructor; it stores the providers and resolves
   * none of them.
   */
  public static MembersInjector<ApiClientImpl> create(Provider<Context> mContextProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider,
      Provider<LanravoActionManager> mActionManagerProvider,
      Provider<ApiTransactions> mApiTransactionsProvider) {
    return new ApiClientImpl_MembersInjector(mContextProvider, mDeviceUtilsProvider,
        mLocationUtilsProvider, mActionManagerProvider, mApiTransactionsProvider);
  }

  @Override
  public void injectMembers(ApiClientImpl instance) {
    // Superclass fields reuse ApiCommon's setters, so the assignment of those four fields lives in
    // one place for both types.
    ApiCommon_MembersInjector.injectMContext(instance, mContextProvider.get());
    ApiCommon_MembersInjector.injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    ApiCommon_MembersInjector.injectMLocationUtils(instance, mLocationUtilsProvider.get());
    ApiCommon_MembersInjector.injectMActionManager(instance, mActionManagerProvider.get());
    injectMApiTransactions(instance, mApiTransactionsProvider.get());
  }

  /**
   * Writes the field directly, so the field must stay visible to this package; any value, null
   * included, overwrites the field.
   */
  public static void injectMApiTransactions(ApiClientImpl instance,
      ApiTransactions mApiTransactions) {
    instance.mApiTransactions = mApiTransactions;
  }
}
