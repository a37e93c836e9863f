/*
 * Factory for the React Native controller binding. create stores a module and an AppComponent
 * provider, and get() calls provideReactController with the component that provider supplies at
 * that moment. A null from the module becomes a NullPointerException with the message shown.
 * proxyProvideReactController offers the same checked call for a module and component passed in
 * directly.
 */
package com.lanravo;

import com.lanravo.react.LanravoReactNativeController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory implements Factory<LanravoReactNativeController> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<LanravoApplicationDelegate.AppComponent> componentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    this.module = module;
    this.componentProvider = componentProvider;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory(module, componentProvider);
  }

  public static LanravoReactNativeController proxyProvideReactController(LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent component) {
    return Preconditions.checkNotNull(
        instance.provideReactController(component), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Holds no instance, so repeated calls build a new controller each time unless the caller wraps
   * this factory in a scope.
   */
  @Override
  public LanravoReactNativeController get() {
    return Preconditions.checkNotNull(
        module.provideReactController(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
