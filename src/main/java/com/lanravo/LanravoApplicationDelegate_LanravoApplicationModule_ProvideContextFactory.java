/*
 * Supplies the Context binding from module.provideContext with no inputs; each get() calls the
 * module again and keeps nothing.
 */
package com.lanravo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the application context held by the delegate.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory implements Factory<Context> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory(module);
  }

  @Override
  public Context get() {
    // A null context from the module is not passed on; it becomes a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
