package com.lanravo.util;

import dagger.internal.Factory;

/**
 * ImagePrefetcher has a no-argument @Inject constructor, so one shared factory instance serves every caller;
 * each get() builds a new instance, and scoping is left to the provider that wraps it.
 */
public final class ImagePrefetcher_Factory implements Factory<ImagePrefetcher> {
  /**
   * The factory is stateless, so the one shared instance is returned by create().
   */
  private static final ImagePrefetcher_Factory INSTANCE = new ImagePrefetcher_Factory();

  @Override
  public ImagePrefetcher get() {
    return new ImagePrefetcher();
  }

  public static ImagePrefetcher_Factory create() {
    return INSTANCE;
  }

  /**
   * This builds an instance without a factory, just as get() does.
   */
  public static ImagePrefetcher newImagePrefetcher() {
    return new ImagePrefetcher();
  }
}
