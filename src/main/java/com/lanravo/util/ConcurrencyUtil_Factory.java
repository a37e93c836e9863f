package com.lanravo.util;

import dagger.internal.Factory;

/**
 * ConcurrencyUtil has a no-argument @Inject constructor, so one shared factory instance serves every caller;
 * each get() builds a new instance, and scoping is left to the provider that wraps it.
 */
public final class ConcurrencyUtil_Factory implements Factory<ConcurrencyUtil> {
  /**
   * The factory is stateless, so the one shared instance is returned by create().
   */
  private static final ConcurrencyUtil_Factory INSTANCE = new ConcurrencyUtil_Factory();

  @Override
  public ConcurrencyUtil get() {
    return new ConcurrencyUtil();
  }

  public static ConcurrencyUtil_Factory create() {
    return INSTANCE;
  }

  /**
   * This builds an instance without a factory, just as get() does.
   */
  public static ConcurrencyUtil newConcurrencyUtil() {
    return new ConcurrencyUtil();
  }
}
