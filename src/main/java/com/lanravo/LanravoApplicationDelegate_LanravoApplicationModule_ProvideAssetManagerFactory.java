/*
 * Wraps the module's provideAssetManager as a Factory. get() takes the current AppComponent from
 * its provider, passes it to the module, and throws NullPointerException with the given message if
 * the result is null. create and the constructor only store the module and provider.
 * proxyProvideAssetManager makes the same checked call on a module and component passed in
 * directly.
 */
package com.lanravo;

import com.lanravo.storage.LanravoAssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory implements Factory<LanravoAssetManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<LanravoApplicationDelegate.AppComponent> componentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    this.module = module;
    this.componentProvider = componentProvider;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory(module, componentProvider);
  }

  public static LanravoAssetManager proxyProvideAssetManager(LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent component) {
    return Preconditions.checkNotNull(
        instance.provideAssetManager(component), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Nothing is cached here: calling get twice calls the module twice, so any single-instance
   * behaviour must come from outside this class.
   */
  @Override
  public LanravoAssetManager get() {
    return Preconditions.checkNotNull(
        module.provideAssetManager(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
