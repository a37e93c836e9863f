/*
 * Supplies LanravoApi by fetching an ApiClient from apiClientProvider and handing it to
 * module.provideLanravoApi. This binding therefore depends on the ApiClient binding and on
 * everything that binding needs.
 */
package com.lanravo;

import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the general endpoints, taken from the API client.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory implements Factory<LanravoApi> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Read on each get(); the endpoints are built from whatever client this provider returns at that
   * time.
   */
  private final Provider<ApiClient> apiClientProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<ApiClient> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<ApiClient> apiClientProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory(module, apiClientProvider);
  }

  @Override
  public LanravoApi get() {
    // The client is fetched before the module call; a null LanravoApi fails with a
    // NullPointerException and this message.
    return Preconditions.checkNotNull(
        module.provideLanravoApi(apiClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
