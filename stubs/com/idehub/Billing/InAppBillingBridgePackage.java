// Stand-in for the React Native package InAppBillingBridgePackage (in-app billing), which is not
// in this project. It serves only the JavaScript UI, which does not run here, so it has no native
// modules or view managers. It is a billing package: an activity result never reports a purchase.
package com.idehub.Billing;

import android.content.Intent;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class InAppBillingBridgePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("InAppBillingBridge", "activity result " + requestCode + "/" + resultCode + ": no purchase (stand-in)");
    }
}
