/*
 * Supplies PreferencesManager.DefaultManager by passing the component from componentProvider into
 * module.provideDefaultPreferencesManager. Like the API client factory, it needs the component
 * itself, so the component is resolved through a Provider at get() rather than at construction.
 */
package com.lanravo;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory that builds the default preferences manager and hands it the component, so it can inject
 * itself.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory implements Factory<PreferencesManager.DefaultManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Provider of the enclosing component rather than the component itself, read once per get().
   */
  private final Provider<LanravoApplicationDelegate.AppComponent> componentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    this.module = module;
    this.componentProvider = componentProvider;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory(module, componentProvider);
  }

  @Override
  public PreferencesManager.DefaultManager get() {
    // The component is fetched first, then the module builds the manager; a null manager raises a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideDefaultPreferencesManager(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
