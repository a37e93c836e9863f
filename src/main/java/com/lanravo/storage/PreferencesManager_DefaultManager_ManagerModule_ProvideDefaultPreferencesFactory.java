/*
 * Each get() reads the Context from its provider and calls the module's provideDefaultPreferences
 * again, so nothing is reused unless the provider wrapping this factory caches the result.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that supplies the app's default SharedPreferences from the DefaultManager's
 * ManagerModule, using the Context given by the provider.
 */
public final class PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory implements Factory<SharedPreferences> {
  private final PreferencesManager.DefaultManager.ManagerModule module;

  private final Provider<Context> contextProvider;

  public PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory(
      PreferencesManager.DefaultManager.ManagerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // A null from the module becomes a NullPointerException carrying this message, so a missing
    // preferences object fails here rather than at first use.
    return Preconditions.checkNotNull(
        module.provideDefaultPreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory create(
      PreferencesManager.DefaultManager.ManagerModule module,
      Provider<Context> contextProvider) {
    return new PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory(module, contextProvider);
  }

  /**
   * Static path for callers that already hold the module and a Context; it applies the same null
   * check without building a factory.
   */
  public static SharedPreferences proxyProvideDefaultPreferences(
      PreferencesManager.DefaultManager.ManagerModule instance,
      Context context) {
    return Preconditions.checkNotNull(
        instance.provideDefaultPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
