// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// Marker for the interfaces that Java code uses to send calls to JavaScript.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
