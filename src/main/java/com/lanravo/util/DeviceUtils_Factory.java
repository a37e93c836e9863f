/*
 * Dagger factory that keeps the three providers and builds a new DeviceUtils on every get().
 * Context and preferences are resolved at that moment, and the factory holds no instance, so any
 * single-instance behaviour depends on the provider that wraps it.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds DeviceUtils through its @Inject constructor. The current activity is passed as the
 * provider, not its value, so it is looked up at each use.
 */
public final class DeviceUtils_Factory implements Factory<DeviceUtils> {
  private final Provider<Context> contextProvider;

  private final Provider<Activity> activityProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider;

  public DeviceUtils_Factory(Provider<Context> contextProvider,
      Provider<Activity> activityProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.activityProvider = activityProvider;
    this.lanravoPreferencesProvider = lanravoPreferencesProvider;
  }

  @Override
  public DeviceUtils get() {
    // A new object on each call; a second get() gives a second DeviceUtils.
    return new DeviceUtils(contextProvider.get(), activityProvider, lanravoPreferencesProvider.get());
  }

  /**
   * Only wraps the providers; nothing is looked up until get() runs.
   */
  public static DeviceUtils_Factory create(Provider<Context> contextProvider,
      Provider<Activity> activityProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider) {
    return new DeviceUtils_Factory(contextProvider, activityProvider, lanravoPreferencesProvider);
  }
}
