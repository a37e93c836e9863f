/*
 * Dagger members injector for the loading screen. It holds seven providers: three for the fields
 * inherited from LanravoInternalActivity and four for the loading screen's own fields. The
 * constructor and create only store them. injectMembers then queries each provider once per
 * injection and writes every field in a single pass.
 */
package com.lanravo.activity;

import com.lanravo.LanravoControlCenter;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ImagePrefetcher;
import com.lanravo.util.PermissionUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The fields of LanravoInternalActivity go in first through that class's injector, then the ones
 * the loading screen declares itself.
 */
public final class LoadingActivity_MembersInjector implements MembersInjector<LoadingActivity> {
  /**
   * These three providers feed the inherited fields, the same ones
   * LanravoInternalActivity_MembersInjector fills for the base class.
   */
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  /**
   * The remaining providers feed the fields declared on LoadingActivity itself.
   */
  private final Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider;

  private final Provider<ImagePrefetcher> mImagePrefetcherProvider;

  private final Provider<LanravoApi> mLanravoApiProvider;

  private final Provider<ApiClient> mApiClientProvider;

  public LoadingActivity_MembersInjector(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider,
      Provider<ImagePrefetcher> mImagePrefetcherProvider,
      Provider<LanravoApi> mLanravoApiProvider,
      Provider<ApiClient> mApiClientProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
    this.mLanravoReactNativeControllerProvider = mLanravoReactNativeControllerProvider;
    this.mImagePrefetcherProvider = mImagePrefetcherProvider;
    this.mLanravoApiProvider = mLanravoApiProvider;
    this.mApiClientProvider = mApiClientProvider;
  }

  public static MembersInjector<LoadingActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider,
      Provider<ImagePrefetcher> mImagePrefetcherProvider,
      Provider<LanravoApi> mLanravoApiProvider,
      Provider<ApiClient> mApiClientProvider) {
    return new LoadingActivity_MembersInjector(
        mPermissionsProvider,
        mControlCenterProvider,
        mLanravoPreferencesManagerProvider,
        mLanravoReactNativeControllerProvider,
        mImagePrefetcherProvider,
        mLanravoApiProvider,
        mApiClientProvider);
  }

  /**
   * Each static setter writes one field directly, with no null check. It needs the field to be
   * visible from this package, and it can be used without an injector instance.
   */
  public static void injectMLanravoReactNativeController(
      LoadingActivity instance, LanravoReactNativeController mLanravoReactNativeController) {
    instance.mLanravoReactNativeController = mLanravoReactNativeController;
  }

  public static void injectMImagePrefetcher(LoadingActivity instance, ImagePrefetcher mImagePrefetcher) {
    instance.mImagePrefetcher = mImagePrefetcher;
  }

  public static void injectMLanravoApi(LoadingActivity instance, LanravoApi mLanravoApi) {
    instance.mLanravoApi = mLanravoApi;
  }

  public static void injectMApiClient(LoadingActivity instance, ApiClient mApiClient) {
    instance.mApiClient = mApiClient;
  }

  @Override
  public void injectMembers(LoadingActivity instance) {
    // The inherited fields are set through the base injector's static setters rather than assigned
    // here. Any change to how the base fields are written therefore applies to this screen too.
    LanravoInternalActivity_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
    // If a provider throws, injection stops at that point and the fields set before it keep their
    // values. For example, a failure in the image prefetcher provider leaves the API and ApiClient
    // fields unset.
    injectMLanravoReactNativeController(instance, mLanravoReactNativeControllerProvider.get());
    injectMImagePrefetcher(instance, mImagePrefetcherProvider.get());
    injectMLanravoApi(instance, mLanravoApiProvider.get());
    injectMApiClient(instance, mApiClientProvider.get());
  }
}
