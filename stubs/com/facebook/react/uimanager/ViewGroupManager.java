// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
