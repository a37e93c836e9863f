// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// A Callback is a plain interface that Java code (or a test) implements.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
