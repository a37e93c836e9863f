// Stand-in for the React Native host's native library loader, which is not in this project: no
// native libraries are loaded here, since no JavaScript runs.
package com.facebook.soloader;

import android.content.Context;
import android.util.Log;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
        Log.i("ReactNativeStandIn", "SoLoader.init: no native libraries to load");
    }
}
