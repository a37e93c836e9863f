package com.lanravo.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.sdk.AppLovinWebViewActivity;
import com.lanravo.Lanravo;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.progression.cache.ProgressionManager;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;

/**
 * This class provides access to the application's lifecycle callbacks.
 * If the application is returning to the foreground, we want to verify whether Lanravo
 * is in the foreground or not.
 */
public class ApplicationBackgroundMonitor implements Application.ActivityLifecycleCallbacks
{

    private static final String ON_RESUME = "onResume";

    // Internal counts for tracking whether the application activities are in the background
    private int started = 0;
    private int stopped = 0;

    // Flags to control local notifications and mark tracking state
    private static boolean mIsApplicationBackgrounded;
    private static boolean mDisplayLocalNotification;
    private static String mSyncNotificationBody;
	private static String mSyncNotificationTitle;


	public static boolean isActivityStopped()
	{
		return mIsApplicationBackgrounded;
	}

	/**
	 * Issue a local notification to the device, if a title and body have been provided and the
	 * home activity is available.
	 */
	public static void sendLocalNotification()
	{
		// Only issue the notification if local notifications are enabled
		HomeActivity homeActivity = HomeActivity.getHomeActivity();
		// All four must hold, so a title or body still unset, or no home activity, silently sends
		// nothing.
		if (mDisplayLocalNotification &&
                mSyncNotificationTitle != null &&
                mSyncNotificationBody != null &&
                homeActivity != null)
		{
			// Issue the notification with the notification title and body
			homeActivity.sendLocalNotification(mSyncNotificationTitle, mSyncNotificationBody);
		}
	}

	/**
	 * Sets the body of the local notification; a non-null body enables the notification.
	 *
	 * @param notificationBody the text that forms the body of the notification.
	 */
    public static void setSyncNotificationBody(String notificationBody)
    {
        mSyncNotificationBody = notificationBody;
        // A null body turns local notifications off; the title alone never enables them.
        mDisplayLocalNotification = mSyncNotificationBody != null;
    }

    public static void setSyncNotificationTitle(String notificationTitle)
    {
        mSyncNotificationTitle = notificationTitle;
    }

     @Override
     public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
     @Override
     public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
     @Override
     public void onActivityDestroyed(Activity activity) { }
     @Override
     public void onActivityPaused(Activity activity) { }

    public boolean isApplicationInBackground()
    {
        // Counts only ever grow, so this compares totals since registration: true once every
        // started activity has had a matching stop.
        return started <= stopped;
    }

    @Override
    public void onActivityResumed(Activity activity) {

		LanravoModule.sendAppInForeground();

		if (activity == null) {
			Log.i("ABM", "onActivityResumed: noActivity ");
		} else {
			Class activityClass = activity.getClass();
			if (activityClass == null)
			{
				Log.i("ABM", "onActivityResumed: noClass ");
			} else

			{
				String homeActivityName = HomeActivity.class.getName();
				String applovinName = AppLovinFullscreenActivity.class.getName();
				String webViewActivityName = AppLovinWebViewActivity.class.getName();
				String welcome = WelcomeActivity.class.getName();
				String loading = LoadingActivity.class.getName();

				String name = activityClass.getName();
				boolean hasClassName = name != null;
				// Matching uses contains on the full class name, so any class whose name includes
				// a listed name, such as a nested or subclassed activity with a longer name,
				// counts as that activity.
				boolean isLanravoHomeInForeground = name.contains(homeActivityName);
				boolean isLanravoWelcomeInForeground = name.contains(welcome);
				boolean isLoading = name.contains(loading);

				boolean isApplovin = name.contains(applovinName) || name.contains(webViewActivityName);

				if (hasClassName && (isLanravoHomeInForeground || isLanravoWelcomeInForeground || isLoading))
				{
					// if the user returns to the Lanravo App
					Lanravo.mIsLanravoActivityInForeground = true;
				} else
				{
					// the user is somewhere other than a Lanravo activity
					Lanravo.mIsLanravoActivityInForeground = false;

					// A failure while reading preferences or messaging Unity is only logged, and
					// resume handling still finishes below.
					try
					{
						LanravoPreferences preferences = LanravoPreferences.instance(activity);

						// if the app is Unity and nothing else should keep it in Lanravo, notify Unity
						if (preferences.isUnity()
								&& !Lanravo.isMatchInProgress()
								&& !ProgressionManager.isEnabled()
								&& !isApplovin
						) {
							// Unity is told to exit only when nothing should keep the user in
							// Lanravo: no match running, no progression screen, and no ad activity
							// in front.
							Log.i("ABM", "onActivityResumed: not Lanravo, is Unity, not applovin, match not in progress, not showing progression, notify Unity to reboot (calling OnLanravoWillExit)");
							UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "OnLanravoWillExit", "");
							UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "LanravoExited", "");
						} else {
							Log.i("ABM", "onActivityResumed: not calling OnLanravoWillExit, is Unity " +
									preferences.isUnity() +", is match in progress: " + Lanravo.isMatchInProgress() +
									", is showing progression room: " + ProgressionManager.isEnabled() +
									", is applovin: " + isApplovin
							);
						}
					} catch (Exception e) {
						LanravoPreferences preferences = LanravoPreferences.instance(activity);
						Log.i("ABM", "onActivityResumed: exception thrown: " + e.toString() + "Preferences toString" + preferences.toString());
					}

				}
			}

		}
		// Runs for every resume, including the null-activity branches.
		mIsApplicationBackgrounded = false;
    }


    @Override
    public void onActivityStarted(Activity activity) {
        // Counted here and not on resume, so a pause and resume without a stop (a dialog activity
        // over this one) leaves the count paired with stops.
        ++started;
        HomeActivity.emitRCTDeviceEvent(ON_RESUME);
	}

	@Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        // The application counts as backgrounded once every start has had its stop, that is, after
        // the last visible activity stops.
        if (stopped >= started) {
            mIsApplicationBackgrounded = true;
	        sendLocalNotification();
        }
    }

}
