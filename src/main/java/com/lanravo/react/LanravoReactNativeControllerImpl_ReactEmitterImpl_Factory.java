/*
 * Supplies a new ReactEmitterImpl on each get() call and stores the React context provider without
 * calling it. Building the emitter therefore never needs a React context to exist yet. The static
 * create method forwards the provider to the constructor.
 */
package com.lanravo.react;

import com.facebook.react.bridge.ReactContext;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds ReactEmitterImpl and injects the React context provider itself, so
 * each emit asks it for the current context.
 */
public final class LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory
    implements Factory<LanravoReactNativeControllerImpl.ReactEmitterImpl> {
  private final Provider<ReactContext> mReactContextProvider;

  public LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory(
      Provider<ReactContext> mReactContextProvider) {
    this.mReactContextProvider = mReactContextProvider;
  }

  @Override
  public LanravoReactNativeControllerImpl.ReactEmitterImpl get() {
    // The emitter takes no constructor arguments, so the provider can only be set through its
    // field after the object exists.
    LanravoReactNativeControllerImpl.ReactEmitterImpl instance =
        new LanravoReactNativeControllerImpl.ReactEmitterImpl();
    instance.mReactContext = mReactContextProvider;
    return instance;
  }

  public static LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory create(
      Provider<ReactContext> mReactContextProvider) {
    return new LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory(mReactContextProvider);
  }
}
