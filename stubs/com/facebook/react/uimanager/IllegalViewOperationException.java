// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
    public IllegalViewOperationException(String message) {
        super(message);
    }
}
