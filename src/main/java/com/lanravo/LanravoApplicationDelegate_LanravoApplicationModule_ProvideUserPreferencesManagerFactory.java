/*
 * Supplies PreferencesManager.UserManager to the dependency graph. get() resolves the app
 * component through componentProvider on each call and hands it to the module's
 * provideUserPreferencesManager. Preconditions.checkNotNull rejects a null result by throwing a
 * NullPointerException with the given message. create() is the static way to build the factory.
 * proxyProvideUserPreferencesManager runs the same null-checked call on a module and component
 * passed in directly.
 */
package com.lanravo;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserPreferencesManagerFactory
    implements Factory<PreferencesManager.UserManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<LanravoApplicationDelegate.AppComponent> componentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserPreferencesManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    this.module = module;
    this.componentProvider = componentProvider;
  }

  @Override
  public PreferencesManager.UserManager get() {
    return Preconditions.checkNotNull(
        module.provideUserPreferencesManager(componentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserPreferencesManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserPreferencesManagerFactory(
        module, componentProvider);
  }

  /**
   * Needs no Provider because the caller supplies the component. A null from the module still
   * throws with the same message.
   */
  public static PreferencesManager.UserManager proxyProvideUserPreferencesManager(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent component) {
    return Preconditions.checkNotNull(
        instance.provideUserPreferencesManager(component),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
