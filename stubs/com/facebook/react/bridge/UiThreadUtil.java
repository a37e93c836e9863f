// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
    /**
     * Posts the runnable to the main thread, as the host does, also when called on it.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
