// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
