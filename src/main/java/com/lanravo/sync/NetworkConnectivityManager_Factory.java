/*
 * Builds a NetworkConnectivityManager by calling its no-argument constructor, then fills its two
 * injected fields through the members injector's static setters. Each get() asks both providers
 * for a value, so the result is only as shared as those providers make it.
 */
package com.lanravo.sync;

import android.net.ConnectivityManager;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkConnectivityManager_Factory implements Factory<NetworkConnectivityManager> {
  private final Provider<ConnectivityManager> mConnectivityManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public NetworkConnectivityManager_Factory(
      Provider<ConnectivityManager> mConnectivityManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mConnectivityManagerProvider = mConnectivityManagerProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  @Override
  public NetworkConnectivityManager get() {
    // Construction comes first; the connectivity and preferences fields stay null until the two
    // inject calls below run.
    NetworkConnectivityManager instance = newNetworkConnectivityManager();
    NetworkConnectivityManager_MembersInjector.injectMConnectivityManager(instance, mConnectivityManagerProvider.get());
    NetworkConnectivityManager_MembersInjector.injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
    return instance;
  }

  public static NetworkConnectivityManager_Factory create(
      Provider<ConnectivityManager> mConnectivityManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new NetworkConnectivityManager_Factory(mConnectivityManagerProvider, mLanravoPreferencesProvider);
  }

  /**
   * Returns an instance with neither field set, so callers must inject both before pingServer is
   * used.
   */
  public static NetworkConnectivityManager newNetworkConnectivityManager() {
    return new NetworkConnectivityManager();
  }
}
