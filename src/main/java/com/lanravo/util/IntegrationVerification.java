/*
 * Checks that the host app is integrated correctly. The configured game activity must descend from
 * a class named under com.lanravo., and when backup is allowed, the fullBackupContent rules must
 * exclude the ota file. verify runs the activity check first and returns false after reporting
 * through the listener. Only when that check passes are the backup rules checked: a failed rule
 * throws, and lookup or parse failures are only printed.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanravo.LanravoControlCenter;
import com.lanravo.model.FullBackupContent;
import com.lanravo.storage.LanravoAssetManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class IntegrationVerification {
    @Inject
    LanravoAssetManager mAssetManager;

    @Inject
    Context mContext;

    @Inject
    IntegrationVerification() {}

    private boolean verifyActivity(LanravoControlCenter.InitializationListener listener) {
        return verifyIsLanravoActivity(listener);
    }

    private boolean verifyIsLanravoActivity(LanravoControlCenter.InitializationListener listener) {

        Class<?> currentActivity = null;
        // If the game activity class cannot be resolved or loaded, currentActivity stays null and
        // the check reports it as missing from the manifest.
        try {
            String gameActivityClassName = GameUtils.getGameActivityClassName(mContext);
            currentActivity = Class.forName(gameActivityClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentActivity != null) {
            Class superCurrentActivity = currentActivity.getSuperclass();
            // Walks up the class hierarchy until android.app.Activity or the root; any class named
            // under com.lanravo. counts as a pass.
            while (superCurrentActivity != null && !currentActivity.getName().equals("android.app.Activity")) {
                // For a pkg.Game extending com.lanravo.Base, the first pass sees pkg.Game and
                // moves up, and the second returns true. Reaching android.app.Activity, or a class
                // with no superclass, ends the loop as a failure.
                if (currentActivity.getName().startsWith("com.lanravo.")) {
                    return true;
                } else {
                    currentActivity = superCurrentActivity;
                    superCurrentActivity = currentActivity.getSuperclass();
                }

            }

            listener.onError(String.format(Locale.getDefault(), "Integration Error:\nThe %s class must inherit from LanravoActivity or LanravoNativeActivity instead of Activity",
                    GameUtils.getGameActivityClassName(mContext)), LanravoConstants.AppDisabledMode.INTEGRATION_ERROR);
            return false;
        }


        listener.onError("Integration Error:\nLanravo game activity cannot be found in application's manifest file", 
                LanravoConstants.AppDisabledMode.INTEGRATION_ERROR);
        return false;
    }

    private void verifyManifest() {
        verifyBackupRules();
    }

    public boolean verify(LanravoControlCenter.InitializationListener listener) {

        if (!verifyActivity(listener)) return false;
        verifyManifest();
        return true;
    }

    public void verifyBackupRules() {
        try {
            final PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            // Without the allow-backup flag the rules are not checked.
            boolean hasFullBackupAttr = (info.applicationInfo.flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0;
            if (!hasFullBackupAttr) {
                // Backup is not allowed, nothing to verify
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry is only printed, and the rule check below still runs.
            e.printStackTrace();
        }

        Class ApplicationInfoClass = null;
        try {
            ApplicationInfoClass = Class.forName("android.content.pm.ApplicationInfo");
            Field field = ApplicationInfoClass.getDeclaredField("fullBackupContent");
            // The fullBackupContent resource id is read from ApplicationInfo by reflection; zero
            // means no rules file is set, which counts as a pass.
            int fullBackupContentId = field.getInt(mContext.getApplicationInfo());

            FullBackupContent fbc = fullBackupContentId == 0 ? null : mAssetManager.getResourceFileData(fullBackupContentId, FullBackupContent.class);
            if (!verifyFullBackupContent(fbc)) {
                // RuntimeException is not among the caught types, so it leaves verifyBackupRules
                // and verify and reaches the caller.
                throw new RuntimeException("Integration Error: Please follow the minimum Auto Backup rules matching res/xml/backup_rules.xml in your fullBackupContent file");
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | InstantiationException | IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    private static final String FILE = "file";
    public boolean verifyFullBackupContent(FullBackupContent fbc) {
        // && binds tighter than ||, so a non-null rule set passes only when the file-domain entry
        // ota is not in the includes and is in the excludes.
        return (fbc == null) || // a missing fullBackupContent passes
                !fbc.getIncludes().contains(FILE, "ota") &&
                fbc.getExcludes().contains(FILE, "ota");
    }
}
