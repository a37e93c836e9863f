/*
 * Supplies the Application binding straight from module.provideApplication, with no dependencies
 * of its own; each get() asks the module again rather than keeping the result.
 */
package com.lanravo;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the Application the delegate was created from.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory implements Factory<Application> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory(module);
  }

  @Override
  public Application get() {
    // A null Application from the module fails here with a NullPointerException and this message,
    // so nothing injected through this factory ever receives null.
    return Preconditions.checkNotNull(
        module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
