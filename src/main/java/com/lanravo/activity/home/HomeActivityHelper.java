package com.lanravo.activity.home;

import javax.annotation.Nullable;

/**
 * Holds the home activity the controller works on.
 */
class HomeActivityHelper {
    /**
     * Null until set, and null again after setActivity(null).
     */
    private static HomeActivity sActivity;

    @Nullable
    static HomeActivity getActivity() {
        return sActivity;
    }

    static void setActivity(@Nullable HomeActivity activity) {
        sActivity = activity;
    }
}
