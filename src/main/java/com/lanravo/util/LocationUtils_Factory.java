/*
 * Dagger factory for LocationUtils that builds a new instance on each get(). It resolves the
 * context and preferences providers and passes them to the constructor. Only afterwards does it
 * set mPermissions, so that field is not yet injected while the constructor runs.
 */
package com.lanravo.util;

import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds LocationUtils through its @Inject constructor, then sets its injected PermissionUtils
 * field.
 */
public final class LocationUtils_Factory implements Factory<LocationUtils> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider;

  private final Provider<PermissionUtils> mPermissionsProvider;

  public LocationUtils_Factory(Provider<Context> contextProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider,
      Provider<PermissionUtils> mPermissionsProvider) {
    this.contextProvider = contextProvider;
    this.lanravoPreferencesManagerProvider = lanravoPreferencesManagerProvider;
    this.mPermissionsProvider = mPermissionsProvider;
  }

  @Override
  public LocationUtils get() {
    LocationUtils instance =
        new LocationUtils(contextProvider.get(), lanravoPreferencesManagerProvider.get());
    // Takes a fresh value from mPermissionsProvider each time; it is the same PermissionUtils
    // across instances only if that provider returns one.
    instance.mPermissions = mPermissionsProvider.get();
    return instance;
  }

  public static LocationUtils_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider,
      Provider<PermissionUtils> mPermissionsProvider) {
    // Only wraps the providers; no lookups happen here.
    return new LocationUtils_Factory(
        contextProvider, lanravoPreferencesManagerProvider, mPermissionsProvider);
  }
}
