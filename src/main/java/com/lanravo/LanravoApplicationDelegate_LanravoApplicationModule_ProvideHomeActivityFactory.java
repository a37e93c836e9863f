package com.lanravo;

import com.lanravo.activity.home.HomeActivity;

import dagger.internal.Factory;

/**
 * Asks the module for the registered home activity at each get(). The binding may be null when no
 * home activity is registered, so the result is passed on without a null check.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory implements Factory<HomeActivity> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory(module);
  }

  @Override
  public HomeActivity get() {
    // Unlike most module bindings there is no null check. Callers must handle a missing home
    // activity, and the answer can change between calls.
    return module.provideHomeActivity();
  }
}
