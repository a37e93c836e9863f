/*
 * Supplies CrashlyticsUtils from module.provideCrashlyticsUtils with no dependencies; each get()
 * asks the module again, and the factory itself caches nothing.
 */
package com.lanravo;

import com.lanravo.util.CrashlyticsUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the crash-reporting helper; the module keeps an instance already on the delegate.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideCrashlyticsUtilsFactory implements Factory<CrashlyticsUtils> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Because it holds just the module, the factory can be built without any other binding being
   * available.
   */
  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideCrashlyticsUtilsFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideCrashlyticsUtilsFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideCrashlyticsUtilsFactory(module);
  }

  @Override
  public CrashlyticsUtils get() {
    // If the module returns null, the caller gets a NullPointerException with this message instead
    // of a null helper.
    return Preconditions.checkNotNull(
        module.provideCrashlyticsUtils(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
