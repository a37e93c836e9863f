/*
 * Performs member injection for WelcomeActivity: it keeps one Provider per injected field, takes a
 * value from each when injectMembers runs, and assigns it to the activity. Three of the fields
 * belong to LanravoInternalActivity and are set through that class's injector. mCrashlyticsUtils
 * is written directly by injectMCrashlyticsUtils.
 */
package com.lanravo.activity;

import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.PermissionUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("rawtypes")
public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {

  /**
   * Providers are stored rather than resolved, so each injection gets its values at the time it
   * runs.
   */
  private final Provider<PermissionUtils> mPermissionsProvider;
  private final Provider<LanravoControlCenter> mControlCenterProvider;
  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  private final Provider<CrashlyticsUtils> mCrashlyticsUtilsProvider;

  /**
   * Arguments must arrive in this order, and each is kept for later get calls.
   */
  @SuppressWarnings("rawtypes")
public WelcomeActivity_MembersInjector(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<CrashlyticsUtils> mCrashlyticsUtilsProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
    this.mCrashlyticsUtilsProvider = mCrashlyticsUtilsProvider;
  }

  /**
   * Static factory that does the same as the constructor, over the same four providers.
   */
  @SuppressWarnings("rawtypes")
public static MembersInjector<WelcomeActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
	      Provider<CrashlyticsUtils> mCrashlyticsUtilsProvider) {
    return new WelcomeActivity_MembersInjector(
        mPermissionsProvider,
    		mControlCenterProvider,
    		mLanravoPreferencesManagerProvider,
    		mCrashlyticsUtilsProvider);
  }

  /**
   * A direct field write, which works because mCrashlyticsUtils is package-visible and this class
   * is in the same package.
   */
  public static void injectMCrashlyticsUtils(WelcomeActivity instance, CrashlyticsUtils mCrashlyticsUtils) {
	  instance.mCrashlyticsUtils = mCrashlyticsUtils;
  }

/**
 * Fields declared on LanravoInternalActivity are set by that class's injector, and this activity's
 * own mCrashlyticsUtils is set last; each provider is read once per injection.
 */
@SuppressWarnings("unchecked")
  @Override
  public void injectMembers(WelcomeActivity instance) {
    LanravoInternalActivity_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
    injectMCrashlyticsUtils(instance, mCrashlyticsUtilsProvider.get());
  }
}
