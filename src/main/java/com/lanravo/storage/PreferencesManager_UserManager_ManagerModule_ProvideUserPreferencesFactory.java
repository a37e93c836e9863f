/*
 * Wraps UserManager ManagerModule.provideUserPreferences so Dagger can obtain
 * LanravoUserPreferences on demand, reading the Context from its provider at each request.
 */
package com.lanravo.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that supplies LanravoUserPreferences from the UserManager ManagerModule, building
 * it from the Context given by the provider.
 */
public final class PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory implements Factory<LanravoUserPreferences> {
  private final PreferencesManager.UserManager.ManagerModule module;

  private final Provider<Context> contextProvider;

  public PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory(
      PreferencesManager.UserManager.ManagerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LanravoUserPreferences get() {
    // Nothing is cached here: each get() calls the module again with a Context taken from the
    // provider, and a null result throws NullPointerException with the given message.
    return Preconditions.checkNotNull(
        module.provideUserPreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory create(
      PreferencesManager.UserManager.ManagerModule module,
      Provider<Context> contextProvider) {
    // Equivalent to the constructor; kept as a static entry point for generated component code.
    return new PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory(module, contextProvider);
  }

  /**
   * Static path that skips the providers and takes the module and Context directly, applying the
   * same null check.
   */
  public static LanravoUserPreferences proxyProvideUserPreferences(
      PreferencesManager.UserManager.ManagerModule instance,
      Context context) {
    return Preconditions.checkNotNull(
        instance.provideUserPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
