// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here and
// never loads the JS bundle it is given. When it starts (for the first ReactRootView's
// startReactApplication, or createReactContextInBackground), it makes one ReactApplicationContext,
// asks each package for its native modules and view managers, and then, on the main thread, tells
// each ReactInstanceEventListener that the context is ready.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    private static final String TAG = "ReactNativeStandIn";

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleFile;
    private final String mJSMainModulePath;
    private final boolean mUseDeveloperSupport;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private WeakReference<Activity> mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        mApplication = builder.mApplication;
        mPackages = new ArrayList<>(builder.mPackages);
        mJSBundleFile = builder.mJSBundleFile;
        mJSMainModulePath = builder.mJSMainModulePath;
        mUseDeveloperSupport = builder.mUseDeveloperSupport;
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>(mPackages);
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    /**
     * Makes the one context, at most once. The modules are made on the calling thread, so they
     * are reachable from getCurrentReactContext() as soon as this returns; the listeners are told
     * on the main thread.
     */
    public synchronized void createReactContextInBackground() {
        // Unlike the host, which asserts that this is called only once, a second call here returns
        // without doing anything.
        if (mHasStartedCreatingInitialContext) {
            return;
        }
        mHasStartedCreatingInitialContext = true;

        final ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<NativeModule> nativeModules = new ArrayList<>();
        // The host's own module for the view hierarchy comes before the packages' modules.
        nativeModules.add(new UIManagerModule(context));
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            nativeModules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        context.initializeWithModules(nativeModules);
        Activity activity = mCurrentActivity == null ? null : mCurrentActivity.get();
        if (activity != null) {
            context.onHostResume(activity);
        }
        mCurrentReactContext = context;

        List<String> moduleNames = new ArrayList<>();
        for (NativeModule module : nativeModules) {
            moduleNames.add(module.getName());
        }
        List<String> viewManagerNames = new ArrayList<>();
        for (ViewManager viewManager : viewManagers) {
            viewManagerNames.add(viewManager.getName());
        }
        Log.i(TAG, "React context ready with " + mPackages.size() + " packages, native modules "
                + moduleNames + ", view managers " + viewManagerNames + "; bundle " + mJSBundleFile
                + " (main module " + mJSMainModulePath + ") is not run here");

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ReactInstanceEventListener listener : mListeners) {
                    listener.onReactContextInitialized(context);
                }
            }
        });
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * A null listener is refused with a NullPointerException.
     */
    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener is null");
        }
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = new WeakReference<>(activity);
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    /**
     * The activity is not checked against the resumed one, unlike the host, which asserts that
     * they match.
     */
    public void onHostPause(Activity activity) {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostPause();
        }
    }

    /**
     * No JavaScript runs here to take the back press, so it goes straight to the default handler,
     * as the host does when JavaScript leaves it unhandled.
     */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /**
     * No module here listens for activity results, so the result is only logged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " (no listener)");
    }

    /**
     * Each call returns a new object, while the host always returns its one DevSupportManager.
     */
    public DevSupportManager getDevSupportManager() {
        return new DevSupportManager() {
            @Override
            public boolean getDevSupportEnabled() {
                return mUseDeveloperSupport;
            }
        };
    }

    /**
     * This only logs, while the host opens its developer menu here.
     */
    public void showDevOptionsDialog() {
        Log.i(TAG, "showDevOptionsDialog: there are no developer options here");
    }
}
