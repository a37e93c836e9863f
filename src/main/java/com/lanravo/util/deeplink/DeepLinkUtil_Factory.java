package com.lanravo.util.deeplink;

import android.content.Context;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds DeepLinkUtil with its no-argument constructor and then sets its injected fields. The home
 * activity field takes the provider itself, so the activity is looked up at each use.
 */
public final class DeepLinkUtil_Factory implements Factory<DeepLinkUtil> {
  private final Provider<HomeActivity> mHomeActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesProvider;

  public DeepLinkUtil_Factory(Provider<HomeActivity> mHomeActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider) {
    this.mHomeActivityProvider = mHomeActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mUserPreferencesProvider = mUserPreferencesProvider;
  }

  @Override
  public DeepLinkUtil get() {
    DeepLinkUtil instance = new DeepLinkUtil();
    instance.mContext = mContextProvider.get();
    instance.mHomeActivity = mHomeActivityProvider;
    instance.mLanravoPreferences = mLanravoPreferencesProvider.get();
    instance.mUserPreferences = mUserPreferencesProvider.get();
    return instance;
  }

  public static DeepLinkUtil_Factory create(Provider<HomeActivity> mHomeActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider) {
    return new DeepLinkUtil_Factory(
        mHomeActivityProvider, mContextProvider, mLanravoPreferencesProvider, mUserPreferencesProvider);
  }
}
