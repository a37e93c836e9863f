package com.lanravo.activity.home;

import com.lanravo.react.LanravoReactNativeController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the home controller with its package-private @Inject constructor, then sets its injected
 * React controller field. The component uses this factory raw, since the controller class is not
 * visible outside this package.
 */
public final class HomeActivityControllerImpl_Factory implements Factory<HomeActivityControllerImpl> {
  private final Provider<LanravoReactNativeController> mReactControllerProvider;

  public HomeActivityControllerImpl_Factory(
      Provider<LanravoReactNativeController> mReactControllerProvider) {
    this.mReactControllerProvider = mReactControllerProvider;
  }

  @Override
  public HomeActivityControllerImpl get() {
    // Each get() builds a new controller; this factory does not cache.
    HomeActivityControllerImpl instance = new HomeActivityControllerImpl();
    // The field is written directly, so it must stay non-private in this package. It is set after
    // the constructor has run, so the constructor always sees it as null.
    instance.mReactController = mReactControllerProvider.get();
    return instance;
  }

  public static HomeActivityControllerImpl_Factory create(
      Provider<LanravoReactNativeController> mReactControllerProvider) {
    return new HomeActivityControllerImpl_Factory(mReactControllerProvider);
  }
}
