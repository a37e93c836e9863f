package com.lanravo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanravo.R;

/**
 * Starts the SDK again from its loading screen, e.g. after a log-out when the game does not allow
 * leaving Lanravo.
 */
public class RelaunchActivity extends Activity {

    /**
     * Closes the given screen and opens the SDK from the start.
     */
    public static void relaunch(Activity activity) {
        // The caller is finished so that going back doesn't return to the screen that asked for
        // the relaunch.
        activity.startActivity(new Intent(activity, RelaunchActivity.class));
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoadingActivity.class));
        // A fade replaces the default transition into the loading screen.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        // This screen only forwards, so it finishes at once and does not stay in the back stack.
        finish();
    }
}
