// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// A Promise is a plain interface that Java code (or a test) implements.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
