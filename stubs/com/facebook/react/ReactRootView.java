// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// The root view is a plain FrameLayout whose one TextView shows the name of the app it was
// started with; starting it starts the ReactInstanceManager's context.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {
    private final TextView mAppNameView;

    public ReactRootView(Context context) {
        super(context);
        mAppNameView = new TextView(context);
        mAppNameView.setGravity(Gravity.CENTER);
        addView(mAppNameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The launch options are for the JavaScript app, which does not run here.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mAppNameView.setText(moduleName);
        reactInstanceManager.createReactContextInBackground();
    }

    public void unmountReactApplication() {
        mAppNameView.setText(null);
    }
}
