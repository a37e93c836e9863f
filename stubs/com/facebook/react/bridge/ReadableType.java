// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
