/*
 * Each get call makes a new LanravoOTAPackage. The preferences manager goes to its constructor,
 * while the asset manager, context and tracking manager are resolved from their providers at that
 * moment and set into its fields. The factory holds only the five providers passed to create or to
 * the constructor, and it keeps no instance between calls.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.tracking.CognitoTrackManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds LanravoOTAPackage with the preferences manager and then fills its
 * injected fields. The current-activity provider itself is injected, not one activity.
 */
public final class LanravoOTAPackage_Factory implements Factory<LanravoOTAPackage> {
  private final Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  private final Provider<CognitoTrackManager> mCognitoTrackManagerProvider;

  public LanravoOTAPackage_Factory(
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider,
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider) {
    this.lanravoPreferencesProvider = lanravoPreferencesProvider;
    this.mActivityProvider = mActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
    this.mCognitoTrackManagerProvider = mCognitoTrackManagerProvider;
  }

  @Override
  public LanravoOTAPackage get() {
    // The constructor runs before any field below is set, so those fields are still unset while it
    // runs.
    LanravoOTAPackage instance = new LanravoOTAPackage(lanravoPreferencesProvider.get());
    instance.mAssetManager = mAssetManagerProvider.get();
    instance.mContext = mContextProvider.get();
    // The provider is stored rather than one activity, so the package can ask for the current
    // activity each time it needs one. get() is not called on it here.
    instance.mActivity = mActivityProvider;
    instance.mCognitoTrackManager = mCognitoTrackManagerProvider.get();
    return instance;
  }

  /**
   * Static entry point that matches the constructor, taking the providers in the same order.
   */
  public static LanravoOTAPackage_Factory create(
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider,
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider) {
    return new LanravoOTAPackage_Factory(
        lanravoPreferencesProvider,
        mActivityProvider,
        mContextProvider,
        mAssetManagerProvider,
        mCognitoTrackManagerProvider);
  }
}
