/*
 * Supplies the OkHttpClient by collecting a Context and a LanravoInterceptor.ETagInterceptor from
 * their providers and passing both to module.provideOkHttpClient. Construction only stores the
 * providers. Each get() requests both dependencies and calls the module once, then returns a
 * non-null client or throws.
 */
package com.lanravo;

import android.content.Context;

import com.lanravo.api.LanravoInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Factory for the shared HTTP client with its disk cache and ETag interceptor.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<Context> contextProvider;

  /**
   * Interceptor handed to the module alongside the context; it is obtained per get(), not once at
   * construction.
   */
  private final Provider<LanravoInterceptor.ETagInterceptor> interceptorProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider,
      Provider<LanravoInterceptor.ETagInterceptor> interceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider,
      Provider<LanravoInterceptor.ETagInterceptor> interceptorProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory(module, contextProvider, interceptorProvider);
  }

  @Override
  public OkHttpClient get() {
    // The context is obtained before the interceptor because Java evaluates arguments left to
    // right; a null client becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(contextProvider.get(), interceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
