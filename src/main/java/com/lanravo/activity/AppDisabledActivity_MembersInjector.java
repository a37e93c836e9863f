/*
 * Dagger members injector for AppDisabledActivity that holds one Provider per injected dependency
 * and, in injectMembers, pulls a value from each and writes it into the activity. Three values go
 * to fields handled by LanravoInternalActivity_MembersInjector's static helpers, and the other two
 * go straight into the activity's reactController and lanravoActionManager fields. The activity
 * relies on this running before it reads those fields, which is why its onCreate injects before
 * calling super.onCreate.
 */
package com.lanravo.activity;

import com.lanravo.LanravoActionManager;
import com.lanravo.LanravoControlCenter;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppDisabledActivity_MembersInjector implements MembersInjector<AppDisabledActivity> {
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  private final Provider<LanravoReactNativeController> reactControllerProvider;

  private final Provider<LanravoActionManager> lanravoActionManagerProvider;

  /**
   * Only stores the providers; no dependency is resolved until injectMembers runs.
   */
  public AppDisabledActivity_MembersInjector(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<LanravoReactNativeController> reactControllerProvider,
      Provider<LanravoActionManager> lanravoActionManagerProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
    this.reactControllerProvider = reactControllerProvider;
    this.lanravoActionManagerProvider = lanravoActionManagerProvider;
  }

  /**
   * Static factory that builds the same injector as the constructor, with the providers in the
   * same order.
   */
  public static MembersInjector<AppDisabledActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<LanravoReactNativeController> reactControllerProvider,
      Provider<LanravoActionManager> lanravoActionManagerProvider) {
    return new AppDisabledActivity_MembersInjector(
        mPermissionsProvider, 
        mControlCenterProvider, 
        mLanravoPreferencesManagerProvider, 
        reactControllerProvider, 
        lanravoActionManagerProvider);
  }

  /**
   * Writes the package-private field directly, so a caller that already holds a controller can
   * inject it without a Provider.
   */
  public static void injectReactController(
      AppDisabledActivity instance, LanravoReactNativeController reactController) {
    instance.reactController = reactController;
  }

  public static void injectLanravoActionManager(
      AppDisabledActivity instance, LanravoActionManager lanravoActionManager) {
    instance.lanravoActionManager = lanravoActionManager;
  }

  @Override
  public void injectMembers(AppDisabledActivity instance) {
    // Inherited fields are filled first, then the activity's own two; each get() returns whatever
    // the binding's scope dictates, so repeated injection may or may not reuse instances.
    LanravoInternalActivity_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
    injectReactController(instance, reactControllerProvider.get());
    injectLanravoActionManager(instance, lanravoActionManagerProvider.get());
  }
}
