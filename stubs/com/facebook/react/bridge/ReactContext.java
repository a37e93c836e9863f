// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// The context holds the native modules the packages gave the ReactInstanceManager and hands them
// out by class. Its only JavaScript module is the device event emitter, which keeps and logs the
// events sent (see DeviceEventManagerModule.getSentEvents()).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private volatile List<NativeModule> mNativeModules;
    private WeakReference<Activity> mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Called once by the ReactInstanceManager with the modules of all its packages; from then on
     * the context is active.
     */
    public void initializeWithModules(List<NativeModule> nativeModules) {
        mNativeModules = new ArrayList<>(nativeModules);
    }

    public boolean hasActiveCatalystInstance() {
        return mNativeModules != null;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (!hasActiveCatalystInstance()) {
            throw new IllegalStateException("Tried to access a JS module before the React instance was fully set up");
        }
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(DeviceEventManagerModule.getSentEventsEmitter());
        }
        throw new IllegalArgumentException("No JavaScript runs here, so there is no " + jsInterface.getName());
    }

    /**
     * Returns the first module that is an instance of the class, or null if there is none.
     */
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        List<NativeModule> modules = mNativeModules;
        if (modules != null) {
            for (NativeModule module : modules) {
                if (nativeModuleInterface.isInstance(module)) {
                    return nativeModuleInterface.cast(module);
                }
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    /**
     * This only keeps the activity, while the host's context also tells its lifecycle listeners.
     */
    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    /**
     * This does nothing, while the host's context tells its lifecycle listeners.
     */
    public void onHostPause() {
    }
}
