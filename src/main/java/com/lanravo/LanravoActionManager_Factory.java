package com.lanravo;

import dagger.internal.Factory;

/**
 * The action manager has a no-argument @Inject constructor, so one shared factory instance serves
 * every caller; each get() builds a new manager, and scoping is left to the provider that wraps it.
 */
public final class LanravoActionManager_Factory implements Factory<LanravoActionManager> {
  private static final LanravoActionManager_Factory INSTANCE = new LanravoActionManager_Factory();

  @Override
  public LanravoActionManager get() {
    // Nothing is cached here, so two get() calls return two different managers.
    return new LanravoActionManager();
  }

  /**
   * Every caller gets the same factory object, unlike the module factories, which are built anew
   * by each create().
   */
  public static LanravoActionManager_Factory create() {
    return INSTANCE;
  }
}
