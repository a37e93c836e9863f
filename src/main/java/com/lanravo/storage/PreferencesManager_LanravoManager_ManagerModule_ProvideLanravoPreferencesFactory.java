/*
 * Wraps ManagerModule.provideLanravoPreferences so Dagger can obtain LanravoPreferences on demand,
 * reading the Context from its provider at each request.
 */
package com.lanravo.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that supplies LanravoPreferences from the ManagerModule, building it from the
 * Context given by the provider.
 */
public final class PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory implements Factory<LanravoPreferences> {
  private final PreferencesManager.LanravoManager.ManagerModule module;

  private final Provider<Context> contextProvider;

  public PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory(
      PreferencesManager.LanravoManager.ManagerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LanravoPreferences get() {
    // Nothing is cached here: each get() calls the module again with a Context taken from the
    // provider, and a null result throws NullPointerException with the given message.
    return Preconditions.checkNotNull(
        module.provideLanravoPreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory create(
      PreferencesManager.LanravoManager.ManagerModule module,
      Provider<Context> contextProvider) {
    // Equivalent to the constructor; kept as a static entry point for generated component code.
    return new PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory(module, contextProvider);
  }

  /**
   * Static path that skips the providers and takes the module and Context directly, applying the
   * same null check.
   */
  public static LanravoPreferences proxyProvideLanravoPreferences(
      PreferencesManager.LanravoManager.ManagerModule instance,
      Context context) {
    return Preconditions.checkNotNull(
        instance.provideLanravoPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
