/*
 * Supplies the theme manager to the dependency graph. get() resolves the app component from
 * componentProvider on every call and passes it to the module's provideThemeManager. A null result
 * is refused: Preconditions.checkNotNull throws a NullPointerException carrying the message shown.
 * create() builds the factory from a module and a provider. proxyProvideThemeManager performs the
 * same null-checked call on a component the caller already holds, without any Provider.
 */
package com.lanravo;

import com.lanravo.storage.LanravoAssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideThemeManagerFactory
    implements Factory<LanravoAssetManager.ThemeManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<LanravoApplicationDelegate.AppComponent> componentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideThemeManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    this.module = module;
    this.componentProvider = componentProvider;
  }

  @Override
  public LanravoAssetManager.ThemeManager get() {
    return Preconditions.checkNotNull(
        module.provideThemeManager(componentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideThemeManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideThemeManagerFactory(
        module, componentProvider);
  }

  /**
   * Skips the Provider lookup that get() performs. A null from the module still fails with the
   * same message.
   */
  public static LanravoAssetManager.ThemeManager proxyProvideThemeManager(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent component) {
    return Preconditions.checkNotNull(
        instance.provideThemeManager(component),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
