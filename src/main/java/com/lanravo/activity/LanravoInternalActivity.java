package com.lanravo.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanravo.R;
import com.lanravo.LanravoControlCenter;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;

import javax.inject.Inject;

/**
 * Base of the SDK's own screens. Subclasses inject themselves (which fills the three fields below)
 * before calling super.onCreate; the user preferences are taken here.
 */
public abstract class LanravoInternalActivity extends AppCompatActivity {

    @Inject
    protected PermissionUtils mPermissions;

    @Inject
    protected LanravoControlCenter mControlCenter;

    @Inject
    protected PreferencesManager.LanravoManager mLanravoPreferencesManager;

    protected LanravoUserPreferences mLanravoUserPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are taken once per screen, after super.onCreate has run.
        mLanravoUserPreferences = LanravoUserPreferences.instance(this);
    }

    /**
     * A permission the user was sent to the system settings for is reported back to its observer
     * once the screen shows again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The field is null when a subclass did not inject itself before calling super.onCreate.
        // In that case the settings check is skipped.
        if (mPermissions != null && mPermissions.comingBackFromSettingsCount > 0
                && mPermissions.settingPermissionToCheck != null) {
            // The count and the pending permission are both used up before the observer runs. A
            // later onResume then cannot report the same return from settings a second time.
            final String permission = mPermissions.settingPermissionToCheck;
            mPermissions.comingBackFromSettingsCount--;
            mPermissions.settingPermissionToCheck = null;
            // The settings return is reported through the same path as a system answer. It carries
            // SETTINGS_REQUEST_CODE and one result, the permission's grant state at this moment.
            mPermissions.onRequestPermissionsResult(PermissionUtils.SETTINGS_REQUEST_CODE, new String[]{permission},
                    new int[]{mPermissions.hasPermission(permission) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
    }

    /**
     * Hands the system's answer to the permission helper, which calls the observer that asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissions != null) {
            mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the fragment in the contents container, on the back stack.
     */
    public void navigateTo(Fragment fragment) {
        // commitAllowingStateLoss lets a push happen after onSaveInstanceState. If the activity is
        // then recreated, that push may be lost.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contents_container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public View byId(int id) {
        return findViewById(id);
    }

    /**
     * Shows or hides the modal progress overlay.
     */
    public void toggleLoadingIndicator(boolean show) {
        if (show) {
            ProgressModalDialog.show(getSupportFragmentManager());
        } else {
            ProgressModalDialog.dismissAllowStateLoss(getSupportFragmentManager());
        }
    }

    /**
     * Null until onCreate has run.
     */
    public LanravoUserPreferences prefs() {
        return mLanravoUserPreferences;
    }
}
