package com.lanravo.util;

/**
 * A fragment that wants the back press before the activity handles it.
 */
public interface BackStackMonitor {

    /**
     * @return true if the back press was consumed
     */
    boolean onBackPressed();
}
