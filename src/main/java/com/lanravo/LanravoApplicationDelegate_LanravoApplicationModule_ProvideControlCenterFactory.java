/*
 * Supplies LanravoControlCenter by reading a Context from contextProvider and passing it to
 * module.provideControlCenter. The factory holds no instance, so each get() repeats both calls.
 */
package com.lanravo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the control center singleton, created from the context on first use.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory implements Factory<LanravoControlCenter> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<Context> contextProvider;

  /**
   * Only keeps the references; the context is not requested until get().
   */
  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory(module, contextProvider);
  }

  @Override
  public LanravoControlCenter get() {
    // The context is fetched before the module runs; a null control center fails here with a
    // NullPointerException and this message.
    return Preconditions.checkNotNull(
        module.provideControlCenter(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
