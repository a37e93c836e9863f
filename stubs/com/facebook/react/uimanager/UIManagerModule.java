// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// The host's own module for the view hierarchy: UI blocks run on the main thread against the
// current activity's views.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.UiThreadUtil;

public class UIManagerModule extends ReactContextBaseJavaModule {
    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public void addUIBlock(final UIBlock block) {
        // Not queued for the next batch of view updates as in React Native.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                block.execute(new NativeViewHierarchyManager(getCurrentActivity()));
            }
        });
    }
}
