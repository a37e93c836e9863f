/*
 * Builds IntegrationVerification instances for Dagger. get calls the no-argument constructor and
 * then sets the context and asset manager fields through the static MembersInjector helpers. Each
 * get call creates a new instance and asks both providers for values. create and
 * newIntegrationVerification are static entry points to the same steps.
 */
package com.lanravo.util;

import android.content.Context;

import com.lanravo.storage.LanravoAssetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntegrationVerification_Factory implements Factory<IntegrationVerification> {
  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  public IntegrationVerification_Factory(Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
  }

  @Override
  public IntegrationVerification get() {
    IntegrationVerification instance = newIntegrationVerification();
    IntegrationVerification_MembersInjector.injectMContext(instance, mContextProvider.get());
    IntegrationVerification_MembersInjector.injectMAssetManager(instance, mAssetManagerProvider.get());
    return instance;
  }

  public static IntegrationVerification_Factory create(Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    return new IntegrationVerification_Factory(mContextProvider, mAssetManagerProvider);
  }

  public static IntegrationVerification newIntegrationVerification() {
    return new IntegrationVerification();
  }
}
