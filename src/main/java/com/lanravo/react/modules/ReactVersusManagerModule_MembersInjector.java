/*
 * Fills five dependency fields of a ReactVersusManagerModule, using Dagger's MembersInjector
 * contract. The constructor and create only store providers. Each injectMembers call asks every
 * provider for a value and passes it to the matching static setter, which assigns the module's
 * field directly. Callers can also use a static setter alone to set one field.
 */
package com.lanravo.react.modules;

import android.content.Context;

import com.lanravo.report.ScoreReportUtils;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReactVersusManagerModule_MembersInjector implements MembersInjector<ReactVersusManagerModule> {
  private final Provider<Context> mContextProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  private final Provider<PermissionUtils> mPermissionUtilsProvider;

  private final Provider<ScoreReportUtils> mReportScoreManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  /**
   * Only keeps the providers: no provider is called here, so dependencies are resolved later, at
   * each injectMembers call.
   */
  public ReactVersusManagerModule_MembersInjector(Provider<Context> mContextProvider,
      Provider<LocationUtils> mLocationUtilsProvider, Provider<PermissionUtils> mPermissionUtilsProvider,
      Provider<ScoreReportUtils> mReportScoreManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mContextProvider = mContextProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
    this.mPermissionUtilsProvider = mPermissionUtilsProvider;
    this.mReportScoreManagerProvider = mReportScoreManagerProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  /**
   * Does the same as the constructor, returning the object as the MembersInjector interface type.
   */
  public static MembersInjector<ReactVersusManagerModule> create(
      Provider<Context> mContextProvider, Provider<LocationUtils> mLocationUtilsProvider,
      Provider<PermissionUtils> mPermissionUtilsProvider,
      Provider<ScoreReportUtils> mReportScoreManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new ReactVersusManagerModule_MembersInjector(mContextProvider, mLocationUtilsProvider, mPermissionUtilsProvider, mReportScoreManagerProvider, mLanravoPreferencesProvider);
  }

  /**
   * Calls get() on every provider on each run, so injecting two modules can give them different
   * objects unless a provider returns a shared one. A null instance throws NullPointerException at
   * the first assignment. A null from a provider is stored as it is.
   */
  @Override
  public void injectMembers(ReactVersusManagerModule instance) {
    injectMContext(instance, mContextProvider.get());
    injectMLocationUtils(instance, mLocationUtilsProvider.get());
    injectMPermissionUtils(instance, mPermissionUtilsProvider.get());
    injectMReportScoreManager(instance, mReportScoreManagerProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  /**
   * Each setter writes straight to a field, so those fields must be visible to this package,
   * meaning not private.
   */
  public static void injectMContext(ReactVersusManagerModule instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMLocationUtils(ReactVersusManagerModule instance, LocationUtils mLocationUtils) {
    instance.mLocationUtils = mLocationUtils;
  }

  public static void injectMPermissionUtils(ReactVersusManagerModule instance,
      PermissionUtils mPermissionUtils) {
    instance.mPermissionUtils = mPermissionUtils;
  }

  public static void injectMReportScoreManager(ReactVersusManagerModule instance,
      ScoreReportUtils mReportScoreManager) {
    instance.mReportScoreManager = mReportScoreManager;
  }

  public static void injectMLanravoPreferences(ReactVersusManagerModule instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    // Last of the five assignments that injectMembers makes.
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
