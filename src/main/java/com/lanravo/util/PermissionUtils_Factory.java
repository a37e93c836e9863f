/*
 * Dagger factory for PermissionUtils, which has a no-argument constructor. get() creates it and
 * then fills its four injected fields one after another. The activity provider is stored as is,
 * while the context and preferences values are resolved during get().
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds PermissionUtils and sets its injected fields. The activity field takes the provider
 * itself; both LanravoManager fields are bound to the one preferences manager, so one provider
 * feeds the two.
 */
public final class PermissionUtils_Factory implements Factory<PermissionUtils> {
  private final Provider<Activity> mActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public PermissionUtils_Factory(Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mActivityProvider = mActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  @Override
  public PermissionUtils get() {
    PermissionUtils instance = new PermissionUtils();
    // The activity is looked up each time PermissionUtils uses it, so it follows whichever
    // activity is current then.
    instance.mActivity = mActivityProvider;
    instance.mContext = mContextProvider.get();
    // get() is called twice here, so the two fields hold the same object only if the provider
    // returns the same instance each call.
    instance.mPreferencesManager = mLanravoPreferencesProvider.get();
    instance.mLanravoPreferences = mLanravoPreferencesProvider.get();
    return instance;
  }

  public static PermissionUtils_Factory create(Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    // Only wraps the providers; nothing is resolved until get().
    return new PermissionUtils_Factory(mActivityProvider, mContextProvider, mLanravoPreferencesProvider);
  }
}
