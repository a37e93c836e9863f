/*
 * Fills the injected fields of a DeepLinkDispatcherActivity. injectMembers asks each of four
 * providers for a value and writes it into the activity: the three fields declared on
 * LanravoInternalActivity go through that class's injector, and mDeepLinkUtil goes through
 * injectMDeepLinkUtil. DeepLinkDispatcherActivity requests injection from its subcomponent before
 * calling super.onCreate and before it uses mDeepLinkUtil.
 */
package com.lanravo.activity;

import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeepLinkDispatcherActivity_MembersInjector implements MembersInjector<DeepLinkDispatcherActivity> {
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

  public DeepLinkDispatcherActivity_MembersInjector(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
    this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
  }

  public static MembersInjector<DeepLinkDispatcherActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider) {
    return new DeepLinkDispatcherActivity_MembersInjector(
        mPermissionsProvider,
        mControlCenterProvider,
        mLanravoPreferencesManagerProvider,
        mDeepLinkUtilProvider);
  }

  /**
   * Static so the field can also be set on its own; it writes the given value directly into the
   * package-private field, with no null check.
   */
  public static void injectMDeepLinkUtil(DeepLinkDispatcherActivity instance, DeepLinkUtil mDeepLinkUtil) {
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }

  @Override
  public void injectMembers(DeepLinkDispatcherActivity instance) {
    // Superclass fields are written first, then the subclass field; each provider is called once
    // per injection, in this order.
    LanravoInternalActivity_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
    injectMDeepLinkUtil(instance, mDeepLinkUtilProvider.get());
  }
}
