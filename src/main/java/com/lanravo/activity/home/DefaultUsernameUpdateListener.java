package com.lanravo.activity.home;

import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.User;

/**
 * After a username change from the home screen, tells the React home to refresh the user summary.
 */
class DefaultUsernameUpdateListener implements UpdateUsernameDialog.UsernameUpdateListener {
    private final HomeActivity mActivity;

    DefaultUsernameUpdateListener(HomeActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onUsernameUpdated(User user) {
        // No event is sent once the home screen is finishing. The call is static, so the activity
        // is used only for this check.
        if (!mActivity.isFinishing()) {
            HomeActivity.emitRCTDeviceEvent("UpdateUserSummary");
        }
    }
}
