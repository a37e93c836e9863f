/*
 * Decides whether the app should refuse to run on this device by combining two checks with a build
 * flag. Root is judged from a set of RootBeer checks plus a scan of `getprop` output for
 * `ro.secure` set to 0. Cloning is judged from running processes that share this app's uid under a
 * different pid, or whose names contain an entry of a fixed package list. `shouldBlock` is the
 * only public entry point. It runs both checks and reports true only when either fires and the
 * manifest meta-data marks the build as production. All members are static and keep no state
 * between calls.
 */
package com.lanravo.report;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.scottyab.rootbeer.RootBeer;
import com.scottyab.rootbeer.util.QLog;
import com.lanravo.util.ContraUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class RootDetector {

    private static final String LOG_TAG = "RootUtil";

    /**
     * Entries are matched as substrings of a lowercased process name, so a process whose name
     * merely contains an entry, for example "droidplugin", counts as a clone.
     */
    private static final String[] MULTI_CLONE_PACKAGES = new String[]{
            "io.va.exposed",
            "com.in.parallel.accounts",
            "io.multiacount.whatsmulti",
            "do.multiple.cloner",
            "com.jumobile.multiapp",
            "com.jumobile.smartapp",
            "cloner.parallel.space.multiple.accounts.twoface",
            "com.polestar.super.clone",
            "multiple.clone.apps.accounts.lnstagram.whatsall",
            "com.ludashi.superclean",
            "foster.parallelspace.dualspace",
            "io.multiple.clone",
            "droidplugin"
    };

    /**
     * The "\\A" delimiter matches only at the start of input, so `next()` returns the whole output
     * as one token, which is then split into lines. Empty output makes `next()` throw
     * `NoSuchElementException`, and that case, a failed exec and a null stream all return null.
     */
    private static String[] readGetprop() {
        final Process process;
        try {
            process = Runtime.getRuntime().exec("getprop");
            final InputStream inputStream = process.getInputStream();
            if (inputStream == null) {
                return null;
            }

            return new Scanner(inputStream).useDelimiter("\\A").next().split("\n");
        } catch (IOException | NoSuchElementException e) {
            QLog.e(e);
            return null;
        }
    }

    /**
     * Reports true on the first process that either has this app's uid with a different pid or has
     * a name matching `isCloneApp`. A second process of this app under the same uid therefore also
     * counts. A non-ActivityManager service or a null process list yields false.
     */
    private static boolean hasCloneProcess(final Context context) {
        final int pid = android.os.Process.myPid(), uid = android.os.Process.myUid();
        final Object amsOBJ = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (amsOBJ instanceof ActivityManager) {
            final ActivityManager ams = (ActivityManager) amsOBJ;
            List<ActivityManager.RunningAppProcessInfo> procList = ams.getRunningAppProcesses();
            if (procList != null) {
                for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                    if ((procInfo.uid == uid) && (procInfo.pid != pid)) {
                        return true;
                    }

                    // The name is lowercased before matching because every entry in the list is
                    // lowercase.
                    if (isCloneApp(procInfo.processName.toLowerCase())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Each map entry pairs a property with a value that flags root, and `getprop` prints lines
     * such as "[ro.secure]: [0]". A line counts when it contains the key and the bracketed value,
     * so "[ro.secure]: [0]" sets `roSecureSet` while "[ro.secure]: [1]" does not. The getprop scan
     * always runs before any RootBeer check.
     */
    private static boolean isRooted(final Context context) {
        RootBeer rootBeer = new RootBeer(context);
        boolean rooted = false;
        boolean roSecureSet = false;

        Map<String, String> buildPropMap = new HashMap<>();
        buildPropMap.put("ro.secure", "0");

        String[] lines = readGetprop();
        if (lines != null) {
            for (String line : lines) {
                for (String key : buildPropMap.keySet()) {
                    if (line.contains(key)) {
                        String value = "[" + buildPropMap.get(key) + "]";
                        if (line.contains(value)) {
                            roSecureSet = true;
                            QLog.v(key + " = " + value + " detected!");
                        }

                    }
                }
            }
        }

        // The `||` short-circuits, so once one RootBeer check returns true the later ones are
        // skipped. A null getprop result only removes the `ro.secure` signal.
        if (rootBeer.detectRootManagementApps() || rootBeer.detectPotentiallyDangerousApps() || rootBeer.checkForBinary("su") ||
                rootBeer.checkForRWPaths() || rootBeer.detectTestKeys() ||
                rootBeer.checkSuExists() || rootBeer.checkForRootNative() ||
                rootBeer.checkForMagiskBinary() || roSecureSet) {
            rooted = true;
        }

        return rooted;
    }

    /**
     * Reads the boolean meta-data "lanravo_production" from the app's own manifest entry. A
     * missing key, null meta-data or a failed package lookup all give false, so only builds that
     * set it to true can ever block.
     */
    private static boolean isProductionBuild(final Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                return metaData.getBoolean("lanravo_production");
            }
        } catch (PackageManager.NameNotFoundException en) {
            ContraUtils.log(LOG_TAG, "e", en, "Could not get metadata lanravo_production");
        }

        return false;
    }

    /**
     * Both detections run before the production check, so they cost the same on every build. For
     * example, a rooted device with the flag absent still returns false.
     */
    public static boolean shouldBlock(final Context context) {
        final boolean rooted = isRooted(context);
        final boolean cloned = hasCloneProcess(context.getApplicationContext());
        return (rooted || cloned) && isProductionBuild(context);
    }

    /**
     * The first list entry found inside the name returns true, and false is returned only after
     * every entry has been checked.
     */
    private static boolean isCloneApp(final String processNameLower) {
        for (String clone : MULTI_CLONE_PACKAGES) {
            if (processNameLower.contains(clone)) {
                return true;
            }
        }

        return false;
    }
}
