/*
 * Dagger factory for the field-injected ETagInterceptor. Each get() call builds a separate
 * interceptor and fills its preferences-manager and asset-manager fields from the two providers.
 * create and the constructor only store the providers, so nothing is fetched until get() runs.
 */
package com.lanravo.api;

import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds an ETagInterceptor and then sets its fields from the providers, since the class uses
 * field injection.
 */
public final class LanravoInterceptor_ETagInterceptor_Factory
    implements Factory<LanravoInterceptor.ETagInterceptor> {
  private final Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  public LanravoInterceptor_ETagInterceptor_Factory(
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    this.mLanravoManagerProvider = mLanravoManagerProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
  }

  @Override
  public LanravoInterceptor.ETagInterceptor get() {
    // Between construction and the two assignments below, both fields are null, so the instance is
    // not ready until get() returns it.
    LanravoInterceptor.ETagInterceptor instance = newETagInterceptor();
    instance.mLanravoManager = mLanravoManagerProvider.get();
    instance.mAssetManager = mAssetManagerProvider.get();
    return instance;
  }

  public static LanravoInterceptor_ETagInterceptor_Factory create(
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    return new LanravoInterceptor_ETagInterceptor_Factory(mLanravoManagerProvider, mAssetManagerProvider);
  }

  /**
   * Static helper that can be used without a factory instance. It leaves both fields unset.
   */
  public static LanravoInterceptor.ETagInterceptor newETagInterceptor() {
    return new LanravoInterceptor.ETagInterceptor();
  }
}
