/*
 * Factory for the Lanravo preferences binding: get() asks the component provider for the current
 * AppComponent and passes it to provideLanravoPreferencesManager on the stored module. A null
 * result is rejected with a NullPointerException carrying the message shown, so this binding never
 * yields null.
 */
package com.lanravo;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory that builds the preferences manager for the Lanravo binding and hands it the component,
 * so it can inject itself.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory implements Factory<PreferencesManager.LanravoManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Read on each get() rather than at construction, so the component is fetched only when a
   * manager is actually built.
   */
  private final Provider<LanravoApplicationDelegate.AppComponent> componentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    this.module = module;
    this.componentProvider = componentProvider;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory(module, componentProvider);
  }

  /**
   * Same null-checked call without a factory object, for callers that already hold a module and a
   * component.
   */
  public static PreferencesManager.LanravoManager proxyProvideLanravoPreferencesManager(LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent component) {
    return Preconditions.checkNotNull(
        instance.provideLanravoPreferencesManager(component), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call reaches the module again and builds a new manager; this class keeps no instance.
   */
  @Override
  public PreferencesManager.LanravoManager get() {
    return Preconditions.checkNotNull(
        module.provideLanravoPreferencesManager(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
