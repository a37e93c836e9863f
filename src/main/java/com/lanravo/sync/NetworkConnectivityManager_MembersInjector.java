/*
 * Fills the connectivity manager and preferences fields of a NetworkConnectivityManager that has
 * already been built. injectMembers pulls a value from each provider. The static setters take
 * values directly, which lets the factory reuse them right after it calls the constructor.
 */
package com.lanravo.sync;

import android.net.ConnectivityManager;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NetworkConnectivityManager_MembersInjector implements MembersInjector<NetworkConnectivityManager> {
  private final Provider<ConnectivityManager> mConnectivityManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public NetworkConnectivityManager_MembersInjector(
      Provider<ConnectivityManager> mConnectivityManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mConnectivityManagerProvider = mConnectivityManagerProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  public static MembersInjector<NetworkConnectivityManager> create(
      Provider<ConnectivityManager> mConnectivityManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new NetworkConnectivityManager_MembersInjector(mConnectivityManagerProvider, mLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(NetworkConnectivityManager instance) {
    // Providers are asked on each call, so every injection gets whatever value each provider
    // returns at that moment.
    injectMConnectivityManager(instance, mConnectivityManagerProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  public static void injectMConnectivityManager(NetworkConnectivityManager instance,
      ConnectivityManager mConnectivityManager) {
    // The target field is marked @Nullable, so a null value is accepted here; isWifi then returns
    // false unless the app runs on an emulator.
    instance.mConnectivityManager = mConnectivityManager;
  }

  public static void injectMLanravoPreferences(NetworkConnectivityManager instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
