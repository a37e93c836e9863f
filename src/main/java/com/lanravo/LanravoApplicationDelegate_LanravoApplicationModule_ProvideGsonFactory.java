/*
 * Supplies the Gson binding from module.provideGson with no dependencies. Each get() makes a new
 * module call, so any single shared instance depends on the module or a wrapping provider.
 */
package com.lanravo;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the snake_case Gson instance.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory implements Factory<Gson> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory(module);
  }

  @Override
  public Gson get() {
    // A null Gson from the module raises a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
