// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// With no JavaScript there are no React view tags, so a tag is looked up as a view id in the
// current activity.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

public class NativeViewHierarchyManager {
    private final Activity mActivity;

    NativeViewHierarchyManager(Activity activity) {
        mActivity = activity;
    }

    public View resolveView(int tag) {
        View view = mActivity == null ? null : mActivity.findViewById(tag);
        if (view == null) {
            throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }
}
