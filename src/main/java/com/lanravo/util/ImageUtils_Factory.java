package com.lanravo.util;

import android.app.Activity;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds an ImageUtils and hands it the current-activity provider itself, since its field is a
 * Provider and the activity is looked up at each use.
 */
public final class ImageUtils_Factory implements Factory<ImageUtils> {
  private final Provider<Activity> mActivityProvider;

  public ImageUtils_Factory(Provider<Activity> mActivityProvider) {
    this.mActivityProvider = mActivityProvider;
  }

  @Override
  public ImageUtils get() {
    ImageUtils instance = new ImageUtils();
    // The field is set after the no-argument constructor runs, so the constructor cannot use it.
    // The provider is stored, not an activity.
    instance.mActivity = mActivityProvider;
    return instance;
  }

  /**
   * Each call builds a new factory.
   */
  public static ImageUtils_Factory create(Provider<Activity> mActivityProvider) {
    return new ImageUtils_Factory(mActivityProvider);
  }
}
