/*
 * Gives React Native five native modules and two view managers, creating new instances on every
 * call. The modules are bound to the React context passed in; the view managers are built without
 * it.
 */
package com.lanravo.react.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lanravo.react.modules.LanravoAPIManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.react.modules.ReactUserManagerModule;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.views.LabelViewManager;
import com.lanravo.react.views.SpotlightMaskedViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the SDK's own native modules and view managers with React Native, so the home UI can
 * call into them.
 */
public class LanravoMainReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list, so a caller cannot add or remove modules from
        // it. A further module has to be listed in this call.
        return Arrays.<NativeModule>asList(
                new LanravoModule(reactContext),
                new LanravoAPIManagerModule(reactContext),
                new ReactUserManagerModule(reactContext),
                new ReactVersusManagerModule(reactContext),
                new ReactStyleManagerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new LabelViewManager(),
                new SpotlightMaskedViewManager());
    }
}
