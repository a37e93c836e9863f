// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
package com.facebook.react.common;

/**
 * Only BEFORE_RESUME here; React Native's enum also has BEFORE_CREATE and RESUMED.
 */
public enum LifecycleState {
    BEFORE_RESUME
}
