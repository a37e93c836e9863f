/*
 * Declares the facade the rest of the SDK uses for React Native: emitting events into JS, OTA
 * bundle and theme updates, the instance manager, root view setup and payment activity results. It
 * also holds the Dagger wiring for one controller: a subcomponent scoped by
 * LanravoReactNativeScope, a module that binds ReactEmitter to ReactEmitterImpl, and a module that
 * provides the current ReactContext from the bridge. Because the controller is itself a
 * ReactInstanceEventListener, it can be registered with the manager it creates.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.FileUpdateProgressReceiver;

import dagger.Binds;
import dagger.BindsInstance;
import dagger.Module;
import dagger.Provides;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * The LanravoReactNativeController abstracts away React Native functionality from
 * the rest of the SDK.
 */
public interface LanravoReactNativeController
        extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoReactNativeController>,
        ReactInstanceManager.ReactInstanceEventListener {

    String OTA_DIR = "ota";

    /**
     * In the shown implementation every overload forwards to ReactEmitter, passing its payload, or
     * null when there is none.
     */
    void emit(String eventName);
    void emit(String eventName, String msg);
    void emit(String eventName, boolean flag);
    void emit(String eventName, ReadableMap params);

    // region package relay
    String getImagePrefetchJsonString();
    LanravoReactNativeControllerImpl.Source getJsBundleSource();
    LanravoReactNativeControllerImpl.Source getThemeSource();
    String getOTAVersion();
    String getThemeJsonString();
    boolean useDeveloperSupport();
    void handlePayPalActivityResult(int requestCode, int resultCode, Intent data);
    void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data);
    void onLaunchDataUpdated(String json);
    void releaseStaleAssets();
    void updateImagePrefetchListWithProgress(FileUpdateProgressReceiver receiver);
    void updateOtaAndThemeOnBackground();
    void updateOtaPackageWithProgress(FileUpdateProgressReceiver receiver);
    void updatePayPalContext(Activity activity);
    void updateThemeWithProgress(FileUpdateProgressReceiver receiver);
    // endregion

    // region ReactInstanceManager
    ReactInstanceManager getReactInstanceManager();
    // endregion

    // region React bridge
    void setupReactRootView(Bundle extras);
    // endregion

    interface ReactEmitter {
        void emit(String eventName, Object emittedObject);
    }

    @Module
    abstract class AbstractModule {
        /**
         * Scoped, so each Component holds a single emitter.
         */
        @Binds @LanravoReactNativeScope
        public abstract ReactEmitter bindReactEmitter(LanravoReactNativeControllerImpl.ReactEmitterImpl reactEmitter);
    }

    @Module
    class ControllerModule {
        /**
         * Unscoped, so each Provider.get asks the bridge again; it yields null before the manager
         * is built and whenever the manager has no current context.
         */
        @Provides
        ReactContext provideReactContext(LanravoReactBridge bridge) {
            return bridge.mReactInstanceManager == null ?
                    null : bridge.mReactInstanceManager.getCurrentReactContext();
        }
    }

    /**
     * One subcomponent per controller, built in LanravoReactNativeControllerImpl.inject. Scoped
     * bindings live as long as it does.
     */
    @LanravoReactNativeScope
    @Subcomponent(modules = { ControllerModule.class, AbstractModule.class })
    interface Component {
        void inject(LanravoReactNativeControllerImpl controller);
        @Subcomponent.Builder
        interface Builder {
            /**
             * The controller and the module are supplied at build time rather than constructed by
             * Dagger.
             */
            @BindsInstance
            Builder controllerModule(ControllerModule module);
            @BindsInstance
            Builder lanravoReactNativeController(LanravoReactNativeController controller);
            Component build();

        }
    }

    /**
     * Scope shared by the bridge, its PackageLoader and the emitter, each of which exists once per
     * Component.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface LanravoReactNativeScope {
    }
}
