/*
 * Implements the controller facade by forwarding work to LanravoOTAPackage, LanravoReactBridge and
 * a ReactEmitter, all injected through a per-controller Dagger subcomponent. inject must run
 * first, because every other method uses those fields. getReactInstanceManager passes the OTA
 * package's bundle path to the bridge and registers this object as a listener, so that once the JS
 * context is ready, onReactContextInitialized emits RequestLaunchData. Events go out through
 * ReactEmitterImpl, which looks up the current ReactContext on each emit.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.FileUpdateProgressReceiver;
import com.lanravo.storage.PreferencesManager;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Delegates package and OTA work to LanravoOTAPackage, and view and instance work to
 * LanravoReactBridge.
 */
public class LanravoReactNativeControllerImpl implements LanravoReactNativeController {

    public enum Source { LOCAL, ASSETS, RAW, OTA, NONE }

    private static final String REQUEST_LAUNCH_DATA = "RequestLaunchData";

    // region Injection
    Component mControllerComponent;
    @Inject LanravoOTAPackage mPackage;
    @Inject LanravoReactBridge mReactBridge;
    @Inject ReactEmitter mReactEmitter;
    @Inject PreferencesManager.LanravoManager mLanravoPreferences;
    // endregion

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent mAppComponent, LanravoReactNativeController controller) {
        // Builds the subcomponent from the app component, passing the controller argument and a
        // new ControllerModule, then fills this object's @Inject fields; until then they are all
        // null.
        mControllerComponent = mAppComponent
                .lanravoReactNativeBuilder()
                .lanravoReactNativeController(controller)
                .controllerModule(new ControllerModule())
                .build();

        mControllerComponent.inject(this);
    }

    // region Packages
    @Override
    public String getImagePrefetchJsonString() {
        return mPackage.getImagePrefetchJsonString();
    }

    @Override
    public Source getJsBundleSource() {
        return mPackage.getJsBundleSource();
    }

    @Override
    public String getOTAVersion() {
        return mPackage.getOTAVersion();
    }

    @Override
    public String getThemeJsonString() {
        return mPackage.getThemeJsonString();
    }

    @Override
    public Source getThemeSource() {
        return mPackage.getThemeSource();
    }

    @Override
    public boolean useDeveloperSupport() {
        return mReactBridge.useDeveloperSupport();
    }

    @Override
    public void onLaunchDataUpdated(String themeJson) {
        mPackage.onLaunchDataUpdated(themeJson);
    }

    @Override
    public void releaseStaleAssets() {
        mPackage.releaseStaleAssets();
    }

    @Override
    public void updateOtaPackageWithProgress(FileUpdateProgressReceiver receiver) {
        mPackage.updateOtaPackageWithProgress(receiver);
    }
    
    @Override
    public void updateImagePrefetchListWithProgress(FileUpdateProgressReceiver receiver) {
        mPackage.updateImagePrefetchListWithProgress(receiver);
    }
    
    @Override
    public void updateThemeWithProgress(FileUpdateProgressReceiver receiver) {
        mPackage.updateThemeWithProgress(receiver);
    }

    @Override
    public void updateOtaAndThemeOnBackground() {
      mPackage.updateOtaAndThemeOnBackground();
    }

    // region Bundle authentication
    private void handleJsBundleFileAuthentication() {
        // Authentication runs only when the production environment preference is set.
        if (mLanravoPreferences.isProductionEnvironment()) {
            mPackage.handleJsBundleFileAuthentication();
        }
    }
    // endregion
    // endregion

    // region Event emitter
    @Override
    public void emit(String eventName) {
        // A null payload sends the event with no data.
        mReactEmitter.emit(eventName, null);
    }

    @Override
    public void emit(String eventName, String msg) {
        mReactEmitter.emit(eventName, msg);
    }

    @Override
    public void emit(String eventName, boolean flag) {
        mReactEmitter.emit(eventName, flag);
    }

    @Override
    public void emit(String eventName, ReadableMap params) {
        mReactEmitter.emit(eventName, params);
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        // Fired by the instance manager once its context is ready, and requests launch data from
        // JS.
        emit(REQUEST_LAUNCH_DATA);
    }
    // endregion

    // region ReactInstanceManager
    @Override
    public ReactInstanceManager getReactInstanceManager() {
        // The path is read on every call, but the bridge uses it only on the first call, when it
        // builds the manager.
        final String bundleFile = mPackage.getJsBundlePath();
        final ReactInstanceManager manager = mReactBridge.getReactInstanceManager(bundleFile, this);

        // Runs on every call and after the manager is obtained, not only when the manager is first
        // built.
        handleJsBundleFileAuthentication();

        return manager;
    }
    // endregion

    // region ReactRootView
    @Override
    public void setupReactRootView(Bundle extras) {
        mReactBridge.setupReactRootView(extras);
    }
    // endregion

    // region Billing
    @Override
    public void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
        mReactBridge.handlePayPalActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
        mReactBridge.onBillingPackageActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updatePayPalContext(Activity activity) {
        mReactBridge.updatePayPalContext(activity);
    }
    // endregion

    // region ReactEmitter
    @LanravoReactNativeScope
    public static class ReactEmitterImpl implements ReactEmitter {

        /**
         * A Provider, so each emit re-reads the bridge's current context instead of keeping the
         * one available at injection time.
         */
        @Inject Provider<ReactContext> mReactContext;

        @Inject
        ReactEmitterImpl() { }

        @Override
        public void emit(String eventName, Object emittedObject) {
            // With no manager or no initialized context, the provided context is null and the
            // chain throws a NullPointerException, which is printed and the event dropped.
            try {
                mReactContext.get()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, emittedObject);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
    // endregion
}
