/*
 * Supplies UserApi by taking an ApiClient from apiClientProvider and passing it to
 * module.provideUserApi. It shares that input with the LanravoApi factory, but each get() makes
 * its own provider and module call.
 */
package com.lanravo;

import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the user endpoints, taken from the API client.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory implements Factory<UserApi> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<ApiClient> apiClientProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<ApiClient> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  /**
   * Forwards its two arguments to the constructor unchanged.
   */
  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<ApiClient> apiClientProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory(module, apiClientProvider);
  }

  @Override
  public UserApi get() {
    // The client is fetched first; a null UserApi from the module is rejected with a
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideUserApi(apiClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
