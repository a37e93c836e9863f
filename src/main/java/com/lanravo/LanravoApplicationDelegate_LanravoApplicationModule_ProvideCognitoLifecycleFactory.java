/*
 * Supplies HomeActivity.CognitoLifecycleOwner by gathering five dependencies (the context, the
 * location helper, the two preferences managers and the device helper) and passing them to the
 * module. The providers are only stored at construction. Every get() calls get() on all five and
 * then makes a new module call, so any sharing of the owner comes from the provider that wraps
 * this factory.
 */
package com.lanravo;

import android.content.Context;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the home screen's session lifecycle owner. Named after the binding as the component
 * calls it; it stands for provideCognitoLifecycleOwner.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoLifecycleFactory implements Factory<HomeActivity.CognitoLifecycleOwner> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<LocationUtils> locationUtilsProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider;

  private final Provider<PreferencesManager.UserManager> userPreferencesManagerProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  /**
   * Keeps the six references only; no provider is called here, so constructing the factory has no
   * effect on any dependency.
   */
  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoLifecycleFactory(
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

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoLifecycleFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider,
      Provider<LocationUtils> locationUtilsProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider,
      Provider<PreferencesManager.UserManager> userPreferencesManagerProvider,
      Provider<DeviceUtils> deviceUtilsProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoLifecycleFactory(module, contextProvider, locationUtilsProvider, lanravoPreferencesManagerProvider, userPreferencesManagerProvider, deviceUtilsProvider);
  }

  @Override
  public HomeActivity.CognitoLifecycleOwner get() {
    // Arguments are evaluated left to right, so the context is fetched first and the device helper
    // last. A provider that throws stops the call before the module runs, and a null owner fails
    // with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideCognitoLifecycleOwner(contextProvider.get(), locationUtilsProvider.get(), lanravoPreferencesManagerProvider.get(), userPreferencesManagerProvider.get(), deviceUtilsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
