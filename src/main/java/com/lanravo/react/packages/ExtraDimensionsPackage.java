/*
 * Hands React Native one native module, ExtraDimensionsModule, built with this package's activity,
 * and no view managers.
 */
package com.lanravo.react.packages;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lanravo.react.modules.ExtraDimensionsModule;

import java.util.Collections;
import java.util.List;

/**
 * Registers ExtraDimensionsModule, which measures the window of the activity this package was
 * built with.
 */
public class ExtraDimensionsPackage implements ReactPackage {

    private final Activity mActivity;

    public ExtraDimensionsPackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every call creates a new module, and all of them share the same activity, which may be
        // null. The returned list is immutable.
        return Collections.<NativeModule>singletonList(new ExtraDimensionsModule(reactContext, mActivity));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
