/*
 * Builds a cancellable three-button alert that asks the user to rate the app, using the app's
 * label from the package manager in the title, and records the answer in preferences. "No thanks"
 * and "rate now" turn the rate reminder off, while "remind me" turns it on. The first and third
 * choices then start HomeActivity, and "rate now" opens a store page instead. Preferences are
 * loaded in onAttach and the package name in onCreateDialog, so both are ready before any button
 * can be pressed.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.LanravoPreferences;

/**
 * Creates a dialog to prompt the user to rate the app in the Google Play store.
 */
public class RateAppDialog extends DialogFragment {

    public static final String RATE_APP_DIALOG_KEY = "rate_app_dialog";

    private LanravoPreferences mPrefs;
    private String mAppPackageName;

    private DialogInterface.OnClickListener mNoThanksClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mPrefs.setRateAppReminder(false);
            startHomeActivity();
        }
    };

    private DialogInterface.OnClickListener mRemindMeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mPrefs.setRateAppReminder(true);
            startHomeActivity();
        }
    };

    /**
     * Tries the store URL first and falls back to the browser URL if no activity can handle it.
     * HomeActivity is not started on this path.
     */
    private DialogInterface.OnClickListener mRateAppNowClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mPrefs.setRateAppReminder(false);
            try {
                launchPlayStore(R.string.skz_app_play_store_url);
            } catch (ActivityNotFoundException exc) {
                launchPlayStore(R.string.skz_app_browser_url);
            }
        }
    };

    /**
     * Formats the URL string resource with the app's package name as its first argument.
     */
    private void launchPlayStore(int urlId) {
        String url = getResources().getString(urlId, mAppPackageName);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static RateAppDialog newInstance() {
        return new RateAppDialog();
    }

    /**
     * Does nothing once the fragment has no activity.
     */
    private void startHomeActivity() {
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPrefs = LanravoPreferences.instance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stores the package name that launchPlayStore reads later.
        mAppPackageName = getActivity().getApplicationContext().getPackageName();
        ApplicationInfo apInfo = getActivity().getApplicationInfo();
        PackageManager packageManager = getActivity().getPackageManager();
        String appTitle = (String) packageManager.getApplicationLabel(apInfo);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.skz_rate_app_title, appTitle))
                .setMessage(R.string.skz_rate_app_prompt)
                .setNegativeButton(R.string.skz_rate_app_no_thanks, mNoThanksClickListener)
                .setNeutralButton(R.string.skz_rate_app_remind, mRemindMeClickListener)
                .setPositiveButton(R.string.skz_rate_app_now, mRateAppNowClickListener)
                .create();
    }
}
