/*
 * Supplies the API client binding by passing the component from componentProvider into
 * module.provideApiClient and rejecting a null result. Each get() makes one module call and keeps
 * nothing, so whether callers share one client depends on the provider that wraps this factory.
 */
package com.lanravo;

import com.lanravo.api.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory that builds the API client, hands it the component so it can inject itself, and lets the
 * module initialise it.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory implements Factory<ApiClient> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<LanravoApplicationDelegate.AppComponent> componentProvider;

  /**
   * Stores both references without calling either, so building the factory never touches the
   * component.
   */
  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    this.module = module;
    this.componentProvider = componentProvider;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> componentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory(module, componentProvider);
  }

  @Override
  public ApiClient get() {
    // componentProvider.get() runs before the module is entered; a null client raises a
    // NullPointerException carrying this message instead of reaching the caller.
    return Preconditions.checkNotNull(
        module.provideApiClient(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
