/*
 * Fills the two @Inject fields of an already built IntegrationVerification by direct assignment,
 * which works because the fields are package-private and this class is in the same package.
 * injectMembers takes one value from each provider per call, context first.
 * IntegrationVerification_Factory also calls the static injectMContext and injectMAssetManager
 * setters on their own.
 */
package com.lanravo.util;

import android.content.Context;

import com.lanravo.storage.LanravoAssetManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntegrationVerification_MembersInjector implements MembersInjector<IntegrationVerification> {
  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  public IntegrationVerification_MembersInjector(Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
  }

  public static MembersInjector<IntegrationVerification> create(Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    return new IntegrationVerification_MembersInjector(mContextProvider, mAssetManagerProvider);
  }

  @Override
  public void injectMembers(IntegrationVerification instance) {
    injectMContext(instance, mContextProvider.get());
    injectMAssetManager(instance, mAssetManagerProvider.get());
  }

  public static void injectMContext(IntegrationVerification instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMAssetManager(IntegrationVerification instance,
      LanravoAssetManager mAssetManager) {
    instance.mAssetManager = mAssetManager;
  }
}
