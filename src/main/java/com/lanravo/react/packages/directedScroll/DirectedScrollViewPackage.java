package com.lanravo.react.packages.directedScroll;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The package of the home UI's two-axis scroll view. That view is laid out and driven only by the
 * JavaScript UI, and no native code uses it, so the package registers no module and no view
 * manager here.
 */
public class DirectedScrollViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Collections.emptyList() is immutable, so neither React Native nor anyone else can add to
        // it.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
