/*
 * Fills the injectable fields of a HomeActivity from Dagger providers. The constructor, or create,
 * takes one Provider per dependency and only stores it. Nothing is obtained until injectMembers
 * runs. That method first fills the fields declared in the activity's superclass through
 * LanravoInternalActivity_MembersInjector, then the fields declared on HomeActivity itself through
 * the static inject methods here. Each of those static methods assigns one field directly and can
 * also be called on its own to set a single field. Two of the providers each feed two fields, and
 * every field gets its own get() call.
 */
package com.lanravo.activity.home;

import com.lanravo.LanravoActionManager;
import com.lanravo.LanravoControlCenter;
import com.lanravo.activity.LanravoInternalActivity_MembersInjector;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  /**
   * Feeds both the superclass field mPermissions and HomeActivity's own permissionUtils field,
   * with a separate get() call for each.
   */
  private final Provider<PermissionUtils> permissionUtilsProvider;

  private final Provider<LanravoControlCenter> controlCenterProvider;

  /**
   * This single provider feeds two fields, the superclass preferences manager and
   * mLanravoPreferences.
   */
  private final Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider;

  private final Provider<HomeActivity.Controller> controllerProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<LanravoApi> lanravoApiProvider;

  private final Provider<HomeActivity.CognitoLifecycleOwner> cognitoLifecycleOwnerProvider;

  private final Provider<CrashlyticsUtils> crashlyticsUtilsProvider;

  private final Provider<LanravoActionManager> lanravoActionManagerProvider;

  private final Provider<DeepLinkUtil> deepLinkUtilProvider;

  private final Provider<LanravoReactNativeController> reactControllerProvider;

  /**
   * Only stores the providers, so no dependency is created or looked up until injectMembers calls
   * get() on them.
   */
  public HomeActivity_MembersInjector(
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<LanravoControlCenter> controlCenterProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider,
      Provider<HomeActivity.Controller> controllerProvider,
      Provider<UserApi> userApiProvider,
      Provider<LanravoApi> lanravoApiProvider,
      Provider<HomeActivity.CognitoLifecycleOwner> cognitoLifecycleOwnerProvider,
      Provider<CrashlyticsUtils> crashlyticsUtilsProvider,
      Provider<LanravoActionManager> lanravoActionManagerProvider,
      Provider<DeepLinkUtil> deepLinkUtilProvider,
      Provider<LanravoReactNativeController> reactControllerProvider) {
    this.permissionUtilsProvider = permissionUtilsProvider;
    this.controlCenterProvider = controlCenterProvider;
    this.lanravoPreferencesManagerProvider = lanravoPreferencesManagerProvider;
    this.controllerProvider = controllerProvider;
    this.userApiProvider = userApiProvider;
    this.lanravoApiProvider = lanravoApiProvider;
    this.cognitoLifecycleOwnerProvider = cognitoLifecycleOwnerProvider;
    this.crashlyticsUtilsProvider = crashlyticsUtilsProvider;
    this.lanravoActionManagerProvider = lanravoActionManagerProvider;
    this.deepLinkUtilProvider = deepLinkUtilProvider;
    this.reactControllerProvider = reactControllerProvider;
  }

  /**
   * Passes every provider to the constructor in the same order and returns the result typed as
   * MembersInjector<HomeActivity>.
   */
  public static MembersInjector<HomeActivity> create(
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<LanravoControlCenter> controlCenterProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesManagerProvider,
      Provider<HomeActivity.Controller> controllerProvider,
      Provider<UserApi> userApiProvider,
      Provider<LanravoApi> lanravoApiProvider,
      Provider<HomeActivity.CognitoLifecycleOwner> cognitoLifecycleOwnerProvider,
      Provider<CrashlyticsUtils> crashlyticsUtilsProvider,
      Provider<LanravoActionManager> lanravoActionManagerProvider,
      Provider<DeepLinkUtil> deepLinkUtilProvider,
      Provider<LanravoReactNativeController> reactControllerProvider) {
    return new HomeActivity_MembersInjector(
        permissionUtilsProvider,
        controlCenterProvider,
        lanravoPreferencesManagerProvider,
        controllerProvider,
        userApiProvider,
        lanravoApiProvider,
        cognitoLifecycleOwnerProvider,
        crashlyticsUtilsProvider,
        lanravoActionManagerProvider,
        deepLinkUtilProvider,
        reactControllerProvider);
  }

  /**
   * Each static inject method writes its argument straight into the instance with no check, so a
   * null argument leaves that field null. The target field must stay non-private for this direct
   * access from the package to compile.
   */
  public static void injectMCognitoLifecycleOwner(
      HomeActivity instance, HomeActivity.CognitoLifecycleOwner mCognitoLifecycleOwner) {
    instance.mCognitoLifecycleOwner = mCognitoLifecycleOwner;
  }

  public static void injectMController(HomeActivity instance, HomeActivity.Controller mController) {
    instance.mController = mController;
  }

  public static void injectMCrashlyticsUtils(
      HomeActivity instance, CrashlyticsUtils mCrashlyticsUtils) {
    instance.mCrashlyticsUtils = mCrashlyticsUtils;
  }

  public static void injectMDeepLinkUtil(HomeActivity instance, DeepLinkUtil mDeepLinkUtil) {
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }

  public static void injectMReactController(
      HomeActivity instance, LanravoReactNativeController mReactController) {
    instance.mReactController = mReactController;
  }

  public static void injectMLanravoActionManager(
      HomeActivity instance, LanravoActionManager mLanravoActionManager) {
    instance.mLanravoActionManager = mLanravoActionManager;
  }

  public static void injectMLanravoApi(HomeActivity instance, LanravoApi mLanravoApi) {
    instance.mLanravoApi = mLanravoApi;
  }

  public static void injectMLanravoPreferences(
      HomeActivity instance, PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }

  public static void injectMUserApi(HomeActivity instance, UserApi mUserApi) {
    instance.mUserApi = mUserApi;
  }

  public static void injectPermissionUtils(
      HomeActivity instance, PermissionUtils permissionUtils) {
    instance.permissionUtils = permissionUtils;
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // Superclass fields are set before HomeActivity's own fields, and every field receives the
    // result of a fresh get() call on its provider.
    LanravoInternalActivity_MembersInjector.injectMPermissions(
        instance, permissionUtilsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(
        instance, controlCenterProvider.get());
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(
        instance, lanravoPreferencesManagerProvider.get());
    // From here on the fields are declared on HomeActivity itself and are set through this class's
    // static methods.
    injectMController(instance, controllerProvider.get());
    injectMUserApi(instance, userApiProvider.get());
    injectMLanravoApi(instance, lanravoApiProvider.get());
    // Second get() on the preferences provider. This field and the superclass preferences manager
    // set above hold the same object only if the provider returns the same instance on each call.
    injectMLanravoPreferences(instance, lanravoPreferencesManagerProvider.get());
    injectMCognitoLifecycleOwner(instance, cognitoLifecycleOwnerProvider.get());
    injectMCrashlyticsUtils(instance, crashlyticsUtilsProvider.get());
    injectMLanravoActionManager(instance, lanravoActionManagerProvider.get());
    injectMDeepLinkUtil(instance, deepLinkUtilProvider.get());
    injectMReactController(instance, reactControllerProvider.get());
    // permissionUtilsProvider is read a second time here, so mPermissions and permissionUtils
    // share one object only if that provider returns the same instance on both calls.
    injectPermissionUtils(instance, permissionUtilsProvider.get());
  }
}
