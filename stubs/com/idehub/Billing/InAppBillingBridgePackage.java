// Stand-in for the React Native package InAppBillingBridgePackage (in-app billing), which is not
// in this project. It serves only the JavaScript UI, which does not run here, so it has no native
// modules or view managers. It is a billing package: an activity result never reports a purchase.
package com.idehub.Billing;

import com.lanravo.standin.NoModulesPackage;

import android.content.Intent;
import android.util.Log;

public class InAppBillingBridgePackage extends NoModulesPackage {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("InAppBillingBridge", "activity result " + requestCode + "/" + resultCode + ": no purchase (stand-in)");
    }
}
