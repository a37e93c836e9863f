// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// A view manager makes one kind of plain Android view for the JavaScript UI.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);
}
