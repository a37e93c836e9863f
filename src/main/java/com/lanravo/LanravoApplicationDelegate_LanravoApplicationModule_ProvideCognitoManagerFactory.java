/*
 * Supplies the CognitoTrackManager binding: get() gathers the context, location helper, both
 * preferences managers and device helper from their providers and passes them to
 * module.provideCognitoTrackManager. It takes the same five dependencies in the same order as the
 * lifecycle-owner factory, yet it makes its own provider and module calls, so nothing is reused
 * between the two bindings.
 */
package com.lanravo;

import android.content.Context;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the analytics tracker. Named after the binding as the component calls it; it stands
 * for provideCognitoTrackManager.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory implements Factory<CognitoTrackManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<LocationUtils> locationUtilsProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider;

  private final Provider<PreferencesManager.UserManager> userPreferencesManagerProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  /**
   * Storing the providers rather than their values defers every lookup to get(), so each call sees
   * what the providers hold at that moment.
   */
  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider,
      Provider<LocationUtils> locationUtilsProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider,
      Provider<PreferencesManager.UserManager> userPreferencesManagerProvider,
      Provider<DeviceUtils> deviceUtilsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.locationUtilsProvider = locationUtilsProvider;
    this.lanravoPreferencesManagerProvider = lanravoPreferencesManagerProvider;
    this.userPreferencesManagerProvider = userPreferencesManagerProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
  }

  /**
   * Static entry point that takes exactly the constructor's arguments and only forwards them.
   */
  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider,
      Provider<LocationUtils> locationUtilsProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider,
      Provider<PreferencesManager.UserManager> userPreferencesManagerProvider,
      Provider<DeviceUtils> deviceUtilsProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory(module, contextProvider, locationUtilsProvider, lanravoPreferencesManagerProvider, userPreferencesManagerProvider, deviceUtilsProvider);
  }

  @Override
  public CognitoTrackManager get() {
    // The five provider calls happen left to right before the module is entered. If any of them
    // throws, the module is never called, and a null tracker is turned into a NullPointerException
    // with this message.
    return Preconditions.checkNotNull(
        module.provideCognitoTrackManager(contextProvider.get(), locationUtilsProvider.get(), lanravoPreferencesManagerProvider.get(), userPreferencesManagerProvider.get(), deviceUtilsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
