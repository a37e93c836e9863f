/*
 * Static helpers for start-up checks and image handling. checkAppCodeVersion and checkEnvironment
 * wipe the local database when the stored code version, server or game no longer matches the
 * current one; checkEnvironment also clears preferences. checkVariables gathers readable names of
 * missing or unresolvable integration settings. The rest convert drawables to bitmaps, round
 * bitmap corners, detect an emulator once per process and warn in the sandbox environment.
 */
package com.lanravo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.os.Build;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.util.ArrayList;

public class AppUtils {

    /**
     * Cache for isEmulator; computed on first call and reused until the process ends.
     */
    static boolean isEmulatorResult = false;
    static boolean hasCheckedEmulator = false;

    public static void checkAppCodeVersion(Activity context) {
        LanravoPreferences lanravoPrefs = LanravoPreferences.instance(context);

        String lastKnownCodeVersion = lanravoPrefs.getLastKnownCodeVersion();

        // A null stored version skips the wipe; any other value that differs, ignoring case, from
        // the hard-coded version clears the database if its file exists.
        if (lastKnownCodeVersion != null && !"28.0.17".equalsIgnoreCase(lastKnownCodeVersion)) {
            if (context.getDatabasePath("lanravo.db").exists()) {
                LanravoDBHelper.getInstance(context).clearDB();
            }
        }
    }

    private static void checkBlank(String value, Activity context, int resId, ArrayList<String> missingVars) {
        // Calling equals on the literal first lets a null value reach the null test instead of
        // throwing.
        if ("".equals(value) || value == null) {
            missingVars.add(context.getString(resId));
        }
    }

    public static void checkEnvironment(Activity context) {
        LanravoPreferences lanravoPrefs = LanravoPreferences.instance(context);
        LanravoUserPreferences.instance(context);

        String gameId = lanravoPrefs.getLastKnownGameId();
        String server = lanravoPrefs.getLastKnownServerUrl();

        // Server URLs are refreshed before the comparison below, whether or not anything is
        // cleared.
        LanravoApplicationDelegate.getApiClient().transactions().refreshServerUrl();
        LanravoApplicationDelegate.getApiClient().refreshServerUrl();

        // clear stored prefs and the database when the server or game changed
        if ((server != null && !server.equalsIgnoreCase(lanravoPrefs.getServerUrl()))
                || (gameId != null && !gameId.equalsIgnoreCase(lanravoPrefs.getGameId()))) {
            // A null last-known value counts as unchanged, and case is ignored, so a server URL
            // differing only in letter case does not trigger the wipe.
            lanravoPrefs.clearPrefs();
            if (context.getDatabasePath("lanravo.db").exists()) {
                LanravoDBHelper.getInstance(context).clearDB();
            }
        }
    }

    /**
     * Returns an empty list when checks are disabled; otherwise one localized label per problem,
     * in the order checked.
     */
    public static ArrayList<String> checkVariables(Activity context) {

        LanravoPreferences lanravoPrefs = LanravoPreferences.instance(context);

        ArrayList<String> missingVars = new ArrayList<String>();

        if (lanravoPrefs.checksDisabled() == false) {

            checkBlank(lanravoPrefs.getManifestGameId(), context, R.string.skz_integration_game_id, missingVars);

            checkBlank(LanravoApplicationDelegate.getDeviceUtils().getOrientation(), context, R.string.skz_integration_orientation, missingVars);

            // An icon resource id of 0 means the application declares no icon.
            if (context.getApplicationInfo().icon == 0) {
                missingVars.add(context.getString(R.string.skz_integration_missing_app_icon));
            }

            // The name is only required when isUnity is false, but the class lookup below runs
            // whenever a name is set.
            if (!lanravoPrefs.isUnity()) {
                checkBlank(lanravoPrefs.getGameActivityClassName(), context, R.string.skz_integration_game_activity, missingVars);
            }

            if (lanravoPrefs.getProductionValue() == null) {
                missingVars.add(context.getString(R.string.skz_integration_production));
            }

            if (lanravoPrefs.isExitAllowed() == null) {
                missingVars.add(context.getString(R.string.skz_integration_allow_exit));
            }

            if (lanravoPrefs.getGameActivityClassName() != null && !"".equals(lanravoPrefs.getGameActivityClassName())) {
                String modifiedClassName = GameUtils.modifyPackage(lanravoPrefs.getGameActivityPackageName(), lanravoPrefs.getGameActivityClassName());
                try {
                    // Class.forName confirms the class exists and initializes it; a missing class
                    // adds the label followed by the resolved name.
                    Class.forName(GameUtils.modifyPackage(lanravoPrefs.getGameActivityPackageName(), lanravoPrefs.getGameActivityClassName()));
                } catch (ClassNotFoundException e) {
                    missingVars.add(context.getString(R.string.skz_integration_game_activity_not_found) + " " + modifiedClassName);
                }
            }

            if (lanravoPrefs.getExitActivityClassName() != null && !"".equals(lanravoPrefs.getExitActivityClassName())) {
                try {
                    // The exit activity is resolved under the game activity package name, and its
                    // error label omits the class name.
                    Class.forName(GameUtils.modifyPackage(lanravoPrefs.getGameActivityPackageName(), lanravoPrefs.getExitActivityClassName()));
                } catch (ClassNotFoundException e) {
                    missingVars.add(context.getString(R.string.skz_integration_exit_activity_not_found));
                }
            }
        }

        return missingVars;
    }

    public static RoundedBitmapDrawable createRoundCornerBitmap(Activity context, Bitmap bitmap, int cornerRadiusInPx) {
        Resources res = context.getResources();

        RoundedBitmapDrawable bitmapDrawable = null;

        // A null bitmap yields null rather than a drawable.
        if (bitmap != null) {
            bitmapDrawable = RoundedBitmapDrawableFactory.create(res, bitmap);
            bitmapDrawable.setCornerRadius(cornerRadiusInPx);
            return bitmapDrawable;
        }

        return null;
    }

    private static void createDialog(Activity context, ArrayList<String> msgs) {
    }

    private static Bitmap getBitmapFromAdaptiveIconDrawable(Drawable drawable) {
        // Adaptive icons have no backing bitmap, so this renders the drawable at its intrinsic
        // size into a new ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Adaptive icons exist from API 26; any other drawable must be a BitmapDrawable, or the
        // cast throws ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {
            return getBitmapFromAdaptiveIconDrawable(drawable);
        }

        return ((BitmapDrawable) drawable).getBitmap();
    }

    public static boolean isEmulator() {
        if (hasCheckedEmulator) {
            return isEmulatorResult;
        }
        // Set before the checks, so the first result, even false, is final for the process.
        hasCheckedEmulator = true;

        // Depends on the calling thread's GL context; a null result leaves only the fingerprint
        // test deciding.
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);

        if (Build.FINGERPRINT.contains("generic")) {
            isEmulatorResult = true;
        } else if (renderer != null) {
            // Exact, case-sensitive match against a single renderer name.
            isEmulatorResult = renderer.equals("Bluestacks");
        } else {
            isEmulatorResult = false;
        }

        return isEmulatorResult;
    }

    public static void warnIfSandbox(Activity context) {
        // Exact match on the stored environment name; the dialog's button does nothing beyond
        // closing it.
        if (LanravoPreferences.instance().getEnvironmentName().equals("Sandbox")) {
            AlertDialog dialog = new AlertDialog.Builder(context).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setMessage("You are using Lanravo in sandbox mode. THIS IS NOT FOR PRODUCTION USE.").create();
            dialog.show();
        }
    }
}
