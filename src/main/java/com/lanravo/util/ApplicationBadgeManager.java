package com.lanravo.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a count on the app's launcher icon. Android has no common badge API; launchers that
 * support counts listen for the BADGE_COUNT_UPDATE broadcast sent here (others ignore it).
 */
public class ApplicationBadgeManager {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String EXTRA_BADGE_COUNT = "badge_count";
    private static final String EXTRA_PACKAGE_NAME = "badge_count_package_name";
    private static final String EXTRA_CLASS_NAME = "badge_count_class_name";

    /**
     * @param count the number to show; 0 removes the badge
     */
    public static void setAppBadgeCount(Context context, int count) {
        // The broadcast names the launcher activity, so an app with no launch intent gets no
        // badge.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        if (launcher == null) {
            ContraUtils.log(ApplicationBadgeManager.class.getSimpleName(), "d", "No launcher activity for the badge");
            return;
        }
        // Negative counts are sent as 0, which clears the badge; for example, -3 sends 0. The
        // package and class extras tell the launcher which icon to badge.
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE)
                .putExtra(EXTRA_BADGE_COUNT, Math.max(0, count))
                .putExtra(EXTRA_PACKAGE_NAME, launcher.getPackageName())
                .putExtra(EXTRA_CLASS_NAME, launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
