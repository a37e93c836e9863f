/*
 * Fills the four injected fields of an already built LanravoReactNativeControllerImpl.
 * injectMembers asks each provider once and passes the value to the matching static inject method.
 * Those static methods can also be called on their own to set a single field; each one only
 * assigns, with no null check. The providers reach the constructor through create, which forwards
 * them unchanged.
 */
package com.lanravo.react;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for LanravoReactNativeControllerImpl. LanravoOTAPackage is
 * package-private, so its provider is taken raw and injectMPackage takes an Object.
 */
public final class LanravoReactNativeControllerImpl_MembersInjector
    implements MembersInjector<LanravoReactNativeControllerImpl> {
  private final Provider mPackageProvider;

  private final Provider<LanravoReactBridge> mReactBridgeProvider;

  private final Provider<LanravoReactNativeController.ReactEmitter> mReactEmitterProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public LanravoReactNativeControllerImpl_MembersInjector(Provider mPackageProvider,
      Provider<LanravoReactBridge> mReactBridgeProvider,
      Provider<LanravoReactNativeController.ReactEmitter> mReactEmitterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mPackageProvider = mPackageProvider;
    this.mReactBridgeProvider = mReactBridgeProvider;
    this.mReactEmitterProvider = mReactEmitterProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  public static MembersInjector<LanravoReactNativeControllerImpl> create(Provider mPackageProvider,
      Provider<LanravoReactBridge> mReactBridgeProvider,
      Provider<LanravoReactNativeController.ReactEmitter> mReactEmitterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new LanravoReactNativeControllerImpl_MembersInjector(mPackageProvider, mReactBridgeProvider, mReactEmitterProvider, mLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(LanravoReactNativeControllerImpl instance) {
    // Each provider is asked once per injection, in this order: package, bridge, emitter, then
    // preferences. Injecting the same instance twice therefore replaces all four fields with
    // whatever the providers return the second time.
    injectMPackage(instance, mPackageProvider.get());
    injectMReactBridge(instance, mReactBridgeProvider.get());
    injectMReactEmitter(instance, mReactEmitterProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  public static void injectMPackage(LanravoReactNativeControllerImpl instance, Object mPackage) {
    // This cast is where a package value of the wrong type fails, with a ClassCastException,
    // before the field is touched. A null passes the cast and leaves the field null.
    instance.mPackage = (LanravoOTAPackage) mPackage;
  }

  public static void injectMReactBridge(LanravoReactNativeControllerImpl instance,
      LanravoReactBridge mReactBridge) {
    instance.mReactBridge = mReactBridge;
  }

  public static void injectMReactEmitter(LanravoReactNativeControllerImpl instance,
      LanravoReactNativeController.ReactEmitter mReactEmitter) {
    instance.mReactEmitter = mReactEmitter;
  }

  public static void injectMLanravoPreferences(LanravoReactNativeControllerImpl instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
