// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
package com.facebook.react.uimanager;

public interface UIBlock {
    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
