/*
 * Supplies a new LanravoReactBridge on every get() call. Each of the eight providers stored by the
 * constructor is asked once per call, except the activity provider, which is handed over
 * unresolved. The static create method only forwards its arguments to the constructor, so both
 * entry points yield the same kind of factory. Whether two bridges share collaborators depends on
 * the scoping of the providers passed in, not on this class.
 */
package com.lanravo.react;

import android.app.Activity;
import android.app.Application;

import com.google.gson.Gson;
import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds LanravoReactBridge with its no-argument constructor and then fills
 * its injected fields. The package loader is package-private, so its provider is taken raw; the
 * current-activity provider itself is injected, not one activity.
 */
public final class LanravoReactBridge_Factory implements Factory<LanravoReactBridge> {
  private final Provider<Application> mApplicationProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesProvider;

  private final Provider<LanravoReactBridge.PackageLoader> mPackageLoaderProvider;

  private final Provider<Gson> mGsonProvider;

  /**
   * The suppression covers assigning the raw package-loader provider to a typed field. Its element
   * type is therefore not checked until get() assigns the provider's result to the bridge.
   */
  @SuppressWarnings("unchecked")
  public LanravoReactBridge_Factory(
      Provider<Application> mApplicationProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider,
      Provider mPackageLoaderProvider,
      Provider<Gson> mGsonProvider) {
    this.mApplicationProvider = mApplicationProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mActivityProvider = mActivityProvider;
    this.mDefaultPreferencesProvider = mDefaultPreferencesProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mUserPreferencesProvider = mUserPreferencesProvider;
    this.mPackageLoaderProvider = mPackageLoaderProvider;
    this.mGsonProvider = mGsonProvider;
  }

  @Override
  public LanravoReactBridge get() {
    // The bridge is constructed before any field is set, so its constructor cannot use the
    // injected values; they exist only after the assignments below.
    LanravoReactBridge instance = new LanravoReactBridge();
    instance.mApplication = mApplicationProvider.get();
    // Storing the provider lets the bridge ask for the activity when it needs one. Calling get()
    // here would freeze whichever activity was current when the bridge was built.
    instance.mActivity = mActivityProvider;
    // Because this field was filled from a raw provider, this assignment is where a value of
    // another type fails, with a ClassCastException.
    instance.mPackageLoader = mPackageLoaderProvider.get();
    instance.mUserPreferences = mUserPreferencesProvider.get();
    instance.mLanravoPreferences = mLanravoPreferencesProvider.get();
    instance.mDefaultPreferences = mDefaultPreferencesProvider.get();
    instance.mControlCenter = mControlCenterProvider.get();
    instance.mGson = mGsonProvider.get();
    return instance;
  }

  /**
   * Static entry point that passes the eight providers to the constructor unchanged and in the
   * same order.
   */
  public static LanravoReactBridge_Factory create(
      Provider<Application> mApplicationProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider,
      Provider mPackageLoaderProvider,
      Provider<Gson> mGsonProvider) {
    return new LanravoReactBridge_Factory(
        mApplicationProvider,
        mControlCenterProvider,
        mActivityProvider,
        mDefaultPreferencesProvider,
        mLanravoPreferencesProvider,
        mUserPreferencesProvider,
        mPackageLoaderProvider,
        mGsonProvider);
  }
}
