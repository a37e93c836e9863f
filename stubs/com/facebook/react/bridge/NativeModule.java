// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// A module that a ReactPackage gives the host; the context hands it out by class.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void onCatalystInstanceDestroy();
}
