/*
 * Requests Android runtime permissions for callers and reports each outcome to a
 * PermissionObserver callback. A request first checks whether the permission is held. It then
 * shows an explanatory dialog, a plain system request, or a dialog that sends the user to the
 * app's system settings page, chosen from the system rationale answer and a stored denied flag.
 * Observers waiting on a system dialog sit in a map keyed by permission name. Each is called once
 * and removed when the hosting activity forwards onRequestPermissionsResult. Requests run on the
 * current activity from an injected provider, with HomeActivity standing in for location requests
 * and for DeepLinkDispatcherActivity.
 */
package com.lanravo.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.storage.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class PermissionUtils {

    public static final  String                     TAG                   = "PERMISSION_UTILS";
    /**
     * Request code given to startActivityForResult when the app's details page in system settings
     * is opened.
     */
    public static final  int                        SETTINGS_REQUEST_CODE = 151;
    /**
     * Looked up on every use instead of being stored, so each call sees whichever activity is
     * current; the code treats a null result as no activity being available.
     */
    @Inject @Named("Current")
    Provider<Activity>                              mActivity;
    @Inject
    Context                                         mContext;
    @Inject
    PreferencesManager.LanravoManager                mPreferencesManager;
    @Inject
    PreferencesManager.LanravoManager                mLanravoPreferences;
    /**
     * Waiting callbacks keyed by permission name; registering again for the same name replaces the
     * earlier callback, and each entry is removed once its result is delivered.
     */
    private Map<String, PermissionObserver>         mObservers;
    /**
     * Name of the permission the user was last sent to system settings for; written only when the
     * settings screen is about to be opened.
     */
    public  String settingPermissionToCheck;
    /**
     * Counts how many times the settings screen was launched without an ActivityNotFoundException
     * being thrown.
     */
    public  int    comingBackFromSettingsCount = 0;

    public interface PermissionObserver {
        void onPermissionResult(String permissionName, boolean granted);
    }

    @Inject
    PermissionUtils() {
        mObservers = new HashMap<>();
    }

    private synchronized void addObserver(String permissionName, PermissionObserver observer) {
        mObservers.put(permissionName, observer);
    }

    private synchronized void removeObserver(String permissionName) {
        mObservers.remove(permissionName);
    }

    /**
     * Shows an OK dialog explaining the permission before the system request; a null or empty
     * message skips the dialog and requests at once. Positive goes on to the normal request.
     * Negative reports false and stores the denied flag, which makes later calls through
     * internalRequestPermission take the settings route whenever the rationale branch does not
     * apply. If no host activity is found the dialog is not shown and the observer is not called.
     */
    private void showSoftPromptWithRational(final String permissionName, String softPromptTitle,
                                            String rationalPromptMessage, final
                                            PermissionObserver observer) {
        boolean hasSoftPromptMessage = (rationalPromptMessage != null &&
                rationalPromptMessage.length() > 0);
        if (!hasSoftPromptMessage) {
            doRequestPermission(permissionName, observer);
            return;
        }
        GeneralAlertDialog dialog =
                GeneralAlertDialog.newInstance(softPromptTitle, rationalPromptMessage, "OK");
        dialog.setCancelable(false);
        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                doRequestPermission(permissionName, observer);
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                observer.onPermissionResult(permissionName, false);
                mLanravoPreferences.setHasDeniedPermission(permissionName, true);
            }
        });
        AppCompatActivity activity;
        // DeepLinkDispatcherActivity is not used as the dialog host; the HomeActivity instance
        // takes its place and may be null.
        if (mActivity.get() instanceof DeepLinkDispatcherActivity) {
            activity = HomeActivity.getHomeActivity();
        } else {
            activity = (AppCompatActivity) mActivity.get();
        }
        if (activity != null) {
            dialog.show((activity).getSupportFragmentManager());
        }
    }

    /**
     * Shows a dialog whose OK button reads Settings. Positive clears the stored denied flag and
     * opens this app's details page in system settings as a new task kept out of history and
     * recents. The observer is parked in the map, so it is called only if a later
     * onRequestPermissionsResult carries this permission name. Negative reports false and leaves
     * the denied flag set.
     */
    private void showSoftPromptWithGoToSettings(final String permissionName, final String softPromptMessage,
                                                final PermissionObserver observer) {

        GeneralAlertDialog dialog =
                GeneralAlertDialog.newInstance(softPromptMessage, true, true);
        dialog.setOkButtonText(mContext.getResources().getString(R.string.settings));
        dialog.setCancelable(false);
        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                mLanravoPreferences.setHasDeniedPermission(permissionName, false);
                Intent i = new Intent(android.provider.Settings
                        .ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.parse("package:" + mContext.getPackageName()));
                i.putExtra("Permission", permissionName);

                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // Registration happens before the launch, so the observer stays in the map even if
                // no settings activity exists.
                addObserver(permissionName, observer);
                settingPermissionToCheck = permissionName;
                try {
                    mActivity.get().startActivityForResult(i, SETTINGS_REQUEST_CODE);
                    // Only reached when the launch did not throw.
                    comingBackFromSettingsCount++;
                } catch (ActivityNotFoundException e) {
                    //couldn't fire intent to settings to request permission
                }
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                observer.onPermissionResult(permissionName, false);
            }
        });

        // Unlike the rationale dialog, this one always uses the current activity, cast to
        // AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) mActivity.get();
        if(activity != null) {
            dialog.show(activity.getSupportFragmentManager());
        }
    }

    /**
     * Asks for fine and coarse location in one system request, hosted on HomeActivity when it
     * exists and otherwise on the current activity. The observer is stored only under the coarse
     * name, so in onRequestPermissionsResult the fine entry finds no observer and the coarse
     * entry's grant result decides the outcome.
     */
    private void showLocationPermissionDialog(PermissionObserver observer) {
        String permissionName = Manifest.permission.ACCESS_COARSE_LOCATION;
        Activity activity = HomeActivity.getHomeActivity();
        if (activity == null) {
            activity = mActivity.get();
        }
        if (activity == null) {
            observer.onPermissionResult(permissionName, false);
            return;
        }
        addObserver(permissionName, observer);
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
    }

    /**
     * Makes the system request with request code 0, or reports true at once if the permission is
     * already held. Coarse location goes to the combined location request, and anything else uses
     * the same host choice as the rationale dialog. With no host activity the observer gets false
     * straight away.
     */
    private void doRequestPermission(final String permissionName, final PermissionObserver
            observer) {
        if (hasPermission(permissionName)) {
            observer.onPermissionResult(permissionName, true);
            return;
        }
        if (permissionName.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            //request location
            showLocationPermissionDialog(observer);
        } else {
            AppCompatActivity activity =
                    (mActivity.get() instanceof DeepLinkDispatcherActivity) ? HomeActivity.getHomeActivity() : (AppCompatActivity) mActivity.get();
            if (activity == null) {
                observer.onPermissionResult(permissionName, false);
                return;
            }
            addObserver(permissionName, observer);
            ActivityCompat.requestPermissions(activity,
                    new String[]{permissionName}, 0);
        }
    }

    /**
     * Chooses the prompt. The rationale dialog needs a title, a rationale and a true
     * shouldShowRequestPermissionRationale answer. Otherwise a permission not marked denied goes
     * to the system request, and a marked one goes to the settings dialog when a message is given,
     * else false is reported. Example: title and rationale are given, the system answers false and
     * the flag is unset, so doRequestPermission runs.
     */
    private void internalRequestPermission(final String permissionName, String title,
                                           final String rational, String message,
                                           final PermissionObserver observer) {

        if (title != null && rational != null && mActivity != null &&
                mActivity.get().shouldShowRequestPermissionRationale(permissionName)) {
            showSoftPromptWithRational(permissionName, title, rational, observer);
        } else {
            if (!mLanravoPreferences.hasDeniedPermission(permissionName)) {
                doRequestPermission(permissionName, observer);
            } else if (message != null) {
                showSoftPromptWithGoToSettings(permissionName, message, observer);
            } else {
                observer.onPermissionResult(permissionName, false);
            }
        }
    }


    /**
     * Short form with no rationale or settings dialogs: a permission already held reports true,
     * otherwise the system request is made.
     */
    public void requestPermission(final String permissionName, final PermissionObserver observer) {
        if (hasPermission(permissionName)) {
            // If we already have this permission, just call the observer and
            // return.
            observer.onPermissionResult(permissionName, true);
            return;
        }
        doRequestPermission(permissionName, observer);
    }

    /**
     * @param permissionName    Name of the permission to be requested, e.g. Manifest.permission
     *                          .CAMERA
     * @param rationalTitle     Dialog's title that will be displayed to the user
     * @param rationalMessage   Dialog message that will be displayed to the user
     * @param gotoSettingsMsg   Message that will be displayed to the user asking to go to settings
     *                          in order to grant permission
     * @param observer          PermissionObserver to receive the request permission result
     */
    public void requestPermission(final String permissionName, final String rationalTitle, final String rationalMessage,
                                  final String gotoSettingsMsg, final PermissionObserver observer) {

        // With no current activity the observer is told whether the app holds the permission.
        if (!hasPermission(permissionName) && mActivity.get() != null) {
            internalRequestPermission(permissionName, rationalTitle, rationalMessage, gotoSettingsMsg, observer);
        } else {
            // Checked against the injected context instead of the activity, because hasPermission
            // returns false whenever no activity exists.
            observer.onPermissionResult(permissionName,
                    ContextCompat.checkSelfPermission(mContext, permissionName) == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Reports fine location first when held, then coarse, each as granted under its own name.
     * Otherwise it goes through the prompt choice under the coarse name, which ends in the
     * combined fine and coarse request.
     */
    public void requestLocationPermission(String rationalTitle, final String rationalMessage,
                                          final String gotoSettingsMsg, final PermissionObserver observer) {
        String permissionName = Manifest.permission.ACCESS_COARSE_LOCATION;
        // With no activity the observer gets false under the coarse name, without any check of the
        // permission.
        if (mActivity == null || mActivity.get() == null) {
            ContraUtils.log(TAG, "w", "calling requestLocationPermission with null Activity");
            observer.onPermissionResult(permissionName, false);
            return;
        }
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            observer.onPermissionResult(Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            observer.onPermissionResult(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        } else {
            internalRequestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, rationalTitle,
                    rationalMessage, gotoSettingsMsg, observer);
        }
    }


    /**
     * Returns false when no activity is current, even if the permission is granted.
     */
    public boolean hasPermission(String permission) {
        if (mActivity.get() == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(mActivity.get(), permission) == PackageManager
                .PERMISSION_GRANTED;
    }

    /**
     * Must be called by the activity that received the system result. Permissions and grant
     * results are paired by index, and requestCode is ignored. Example: a location request returns
     * FINE then COARSE; index 0 has no observer and is skipped, and index 1 reaches the coarse
     * observer with grantResults[1], which is then removed so it fires only once.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        int i = 0;
        for (String permission : permissions) {
            PermissionObserver observer = mObservers.get(permission);
            if (observer != null) {
                observer.onPermissionResult(permission, grantResults[i] ==
                        PackageManager.PERMISSION_GRANTED);
                removeObserver(permission);
            }
            i++;
        }
    }

}
