// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// Keeps the settings and packages it is given for the ReactInstanceManager it builds.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    final List<ReactPackage> mPackages = new ArrayList<>();
    Application mApplication;
    String mJSMainModulePath;
    String mJSBundleFile;
    boolean mUseDeveloperSupport;
    LifecycleState mInitialLifecycleState;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        mJSMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        mInitialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        mJSBundleFile = jsBundleFile;
        return this;
    }

    /**
     * Unlike React Native, whose build() throws when no Application was set, this stub checks
     * nothing, and the manager it makes never reads the initial lifecycle state.
     */
    public ReactInstanceManager build() {
        return new ReactInstanceManager(this);
    }
}
