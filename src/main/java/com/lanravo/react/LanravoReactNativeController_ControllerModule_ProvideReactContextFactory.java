package com.lanravo.react;

import com.facebook.react.bridge.ReactContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for LanravoReactNativeController.ControllerModule.provideReactContext. The
 * provider method is not @Nullable, so a null context (no instance manager or no context yet)
 * throws a NullPointerException here, which ReactEmitterImpl catches.
 */
public final class LanravoReactNativeController_ControllerModule_ProvideReactContextFactory
    implements Factory<ReactContext> {
  /**
   * The module's provide method is called on every get(), so the result is never cached here.
   */
  private final LanravoReactNativeController.ControllerModule module;

  private final Provider<LanravoReactBridge> bridgeProvider;

  public LanravoReactNativeController_ControllerModule_ProvideReactContextFactory(
      LanravoReactNativeController.ControllerModule module,
      Provider<LanravoReactBridge> bridgeProvider) {
    this.module = module;
    this.bridgeProvider = bridgeProvider;
  }

  @Override
  public ReactContext get() {
    // The bridge is fetched and asked again on each call, so the context is always the current
    // one. A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideReactContext(bridgeProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoReactNativeController_ControllerModule_ProvideReactContextFactory create(
      LanravoReactNativeController.ControllerModule module,
      Provider<LanravoReactBridge> bridgeProvider) {
    return new LanravoReactNativeController_ControllerModule_ProvideReactContextFactory(
        module, bridgeProvider);
  }
}
