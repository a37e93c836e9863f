/*
 * Supplies a new PackageLoader on each get() call. The preferences and context providers are
 * resolved once per call, and the activity provider is handed over unresolved. The static create
 * method forwards its three arguments to the constructor in the same order.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds LanravoReactBridge.PackageLoader with its no-argument constructor and
 * then fills its injected fields. The current-activity provider itself is injected, not one
 * activity.
 */
public final class LanravoReactBridge_PackageLoader_Factory
    implements Factory<LanravoReactBridge.PackageLoader> {
  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<Activity> mActivityProvider;

  public LanravoReactBridge_PackageLoader_Factory(
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<Activity> mActivityProvider) {
    this.mContextProvider = mContextProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mActivityProvider = mActivityProvider;
  }

  @Override
  public LanravoReactBridge.PackageLoader get() {
    // The loader is built first and its fields are assigned afterwards, so its constructor sees
    // none of these values.
    LanravoReactBridge.PackageLoader instance = new LanravoReactBridge.PackageLoader();
    // Keeping the provider lets the loader look up the activity each time, instead of holding the
    // one current at this call.
    instance.mActivity = mActivityProvider;
    instance.mLanravoPreferences = mLanravoPreferencesProvider.get();
    instance.mContext = mContextProvider.get();
    return instance;
  }

  public static LanravoReactBridge_PackageLoader_Factory create(
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<Activity> mActivityProvider) {
    return new LanravoReactBridge_PackageLoader_Factory(
        mContextProvider, mLanravoPreferencesProvider, mActivityProvider);
  }
}
