package com.lanravo;

import android.app.Activity;

import dagger.internal.Factory;

/**
 * Asks the module for the activity that is current at each get(). The binding may be null (no
 * activity registered yet, or it has gone), so the result is passed on without a null check.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory implements Factory<Activity> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory(module);
  }

  @Override
  public Activity get() {
    // The value is read when get() runs, not when the factory is built. A provider held for long
    // returns whatever is current at that moment, possibly null.
    return module.provideCurrentActivity();
  }
}
