/*
 * Dagger members injector for LanravoInternalActivity. The constructor only stores one provider
 * per injected field. injectMembers asks each provider for a value and writes it through the
 * static setters: the permission helper first, then the control center, then the preferences
 * manager. The setters can reach the protected fields because this class is in the activity's
 * package.
 */
package com.lanravo.activity;

import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the three fields every SDK screen inherits. The static inject methods are also what the
 * subclasses' injectors and the component call for these fields.
 */
public final class LanravoInternalActivity_MembersInjector implements MembersInjector<LanravoInternalActivity> {
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  public LanravoInternalActivity_MembersInjector(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
  }

  /**
   * Works like the constructor: the providers are stored, not queried, so nothing is fetched until
   * injectMembers runs.
   */
  public static MembersInjector<LanravoInternalActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider) {
    return new LanravoInternalActivity_MembersInjector(
        mPermissionsProvider, mControlCenterProvider, mLanravoPreferencesManagerProvider);
  }

  /**
   * Static so it can be called without an injector instance; it writes the field directly and does
   * no null check.
   */
  public static void injectMPermissions(
      LanravoInternalActivity instance, PermissionUtils mPermissions) {
    instance.mPermissions = mPermissions;
  }

  public static void injectMControlCenter(
      LanravoInternalActivity instance, LanravoControlCenter mControlCenter) {
    instance.mControlCenter = mControlCenter;
  }

  public static void injectMLanravoPreferencesManager(
      LanravoInternalActivity instance, PreferencesManager.LanravoManager mLanravoPreferencesManager) {
    instance.mLanravoPreferencesManager = mLanravoPreferencesManager;
  }

  @Override
  public void injectMembers(LanravoInternalActivity instance) {
    // Each injection calls get() again on every provider. Whether the same object comes back on
    // later calls depends on how that provider is scoped.
    injectMPermissions(instance, mPermissionsProvider.get());
    injectMControlCenter(instance, mControlCenterProvider.get());
    injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
  }
}
