/*
 * Dagger factory for a ConnectivityManager: get() resolves the Context Provider on each call and
 * hands the result to LanravoModule.ProviderModule.provideConnectivityManager, caching nothing.
 */
package com.lanravo.react.modules;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds a ConnectivityManager through LanravoModule.ProviderModule from the
 * current Context.
 */
public final class LanravoModule_ProviderModule_ProvideConnectivityManagerFactory
    implements Factory<ConnectivityManager> {
  private final LanravoModule.ProviderModule module;

  private final Provider<Context> contextProvider;

  public LanravoModule_ProviderModule_ProvideConnectivityManagerFactory(
      LanravoModule.ProviderModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityManager get() {
    // Nothing is memoised here, so a single shared instance would have to come from how this
    // binding is scoped.
    return module.provideConnectivityManager(contextProvider.get());
  }

  public static LanravoModule_ProviderModule_ProvideConnectivityManagerFactory create(
      LanravoModule.ProviderModule module, Provider<Context> contextProvider) {
    return new LanravoModule_ProviderModule_ProvideConnectivityManagerFactory(
        module, contextProvider);
  }

  /** Proxies {@link LanravoModule.ProviderModule#provideConnectivityManager(Context)}. */
  public static ConnectivityManager proxyProvideConnectivityManager(
      LanravoModule.ProviderModule instance, Context context) {
    // Bypasses the Provider, so the caller chooses which Context is used.
    return instance.provideConnectivityManager(context);
  }
}
