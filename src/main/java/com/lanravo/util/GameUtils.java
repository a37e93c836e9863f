/*
 * Moves the player between the host app's screens and a game activity, with a Unity path and a
 * native path chosen by the stored isUnity preference. Activity class names stored in
 * LanravoPreferences are resolved through modifyPackage into components of the game package. Each
 * launch also finishes the calling activity, and an exit either finishes it or moves its task to
 * the background. Unity games are also told about match start, progression-room entry and exit
 * through UnityUtils messages to the LanravoDelegate object. A static semaphore lets a thread
 * block in waitForGame until gameIsReady is called, and startGame clears stale permits first.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.progression.cache.ProgressionManager;
import com.lanravo.storage.LanravoPreferences;

import java.util.concurrent.Semaphore;

public class GameUtils {
    /**
     * Fallback that modifyPackage returns for a null or empty class name, so any empty stored name
     * resolves to this Unity player activity.
     */
    private static final String defaultUnityPlayerActivity = "com.unity3d.player.UnityPlayerActivity";
    /**
     * Starts with zero permits, so waitForGame blocks until gameIsReady releases one.
     */
    private static Semaphore sSemaphore = new Semaphore(0);

    /**
     * A name counts as present only if Class.forName can load it in this process; a null name
     * counts as absent.
     */
    private static boolean classExists(String className) {
        if (className == null) return false;
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void exitLanravo(final Activity activity) {
        ContraUtils.log("GameUtils", "i", "Exiting game in ExitLanravo");
        // Cleared first, whichever exit path follows.
        Lanravo.mIsLanravoActivityInForeground = false;
        final LanravoPreferences prefs = LanravoPreferences.instance(activity);
        if (prefs.isUnity()) {
            notifyUnityForExit(activity);
        }

        // The exit-activity launch and the finish or background step run only with a non-null
        // activity.
        if (activity != null) {
            String exitActivityClassName = prefs.getExitActivityClassName();
            // An exit activity is launched only when a non-empty class name is stored, and the
            // EXIT_MATCH extra marks that launch as a match exit.
            if (exitActivityClassName != null &&
                    !"".equals(exitActivityClassName)) {
                Intent i = new Intent();
                i.putExtra("com.lanravo.sdk.EXIT_MATCH", true);
                i.setComponent(new ComponentName(prefs.getGameActivityPackageName(),
                        modifyPackage(
                                prefs.getGameActivityPackageName(),
                                exitActivityClassName
                        )));
                activity.startActivity(i);
            }
            // A Unity game that does not allow exit keeps its activity alive by moving the whole
            // task to the background; every other case finishes the activity.
            if (prefs.isUnity() && !prefs.isExitAllowed()) {
                activity.moveTaskToBack(true);
            } else {
                activity.finish();
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one; exitLanravo then runs on that thread after delayMillis milliseconds.
     */
    public static void exitLanravoWithDelay(final Activity activity, int delayMillis) {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                exitLanravo(activity);
            }
        }, delayMillis);
    }

    /**
     * Adds one permit, which wakes a thread blocked in waitForGame or lets the next call return at
     * once.
     */
    public static void gameIsReady() {
        sSemaphore.release();
    }

    public static String getGameActivityClassName(Context context) {
        ComponentName cn = getGameActivityComponent(context);
        return cn.getClassName();
    }

    /**
     * Unity games use the stored game activity class, or the name UnityUtils reports when none is
     * stored. Other games always use the stored class, and an empty one still resolves to the
     * default Unity player name through modifyPackage.
     */
    public static ComponentName getGameActivityComponent(Context context) {
        ComponentName cn;
        LanravoPreferences prefs = LanravoPreferences.instance(context);
        if (prefs.isUnity()) {
            String gameActivityClassName = prefs.getGameActivityClassName();
            if (gameActivityClassName == null || "".equals(gameActivityClassName)) {
                String unityActivityName = UnityUtils.getUnityActivityName(context);
                cn = new ComponentName(
                        prefs.getGameActivityPackageName(),
                        modifyPackage(
                                prefs.getGameActivityPackageName(),
                                unityActivityName
                        )
                );
                return cn;
            }
            cn = new ComponentName(
                    prefs.getGameActivityPackageName(),
                    modifyPackage(
                            prefs.getGameActivityPackageName(),
                            gameActivityClassName
                    )
            );
            return cn;
        }

        return new ComponentName(
                prefs.getGameActivityPackageName(),
                modifyPackage(
                        prefs.getGameActivityPackageName(),
                        prefs.getGameActivityClassName()
                )
        );
    }


    /**
     * A name that loads as it is stays unchanged, a leading-dot name whose concatenation loads is
     * concatenated, and anything else gets packageName and a dot prefixed. With package pkg.game,
     * ".Main" becomes pkg.game.Main when that class loads, and a "Main" that does not load also
     * becomes pkg.game.Main.
     */
    public static String modifyPackage(String packageName, String className) {
        if (className == null || className.isEmpty()) {
            return defaultUnityPlayerActivity;
        }
        if (classExists(className)) {
            return className;
        }
        if (className != null && className.length() > 0 && className.charAt(0) == '.'
            && classExists(packageName + className)) {
            return packageName + className;
        }
        return packageName + "." + className;
    }

    /**
     * Sends the will-exit message before the exited message, both with empty payloads.
     */
    private static void notifyUnityForExit(Activity activity) {
        UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "OnLanravoWillExit", "");
        UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "LanravoExited", "");
    }

    /**
     * Enter Progression Room in the game
     * @param activity - the current game's activity
     */
    public static void showProgressionRoom(Activity activity) {
        LanravoPreferences prefs = LanravoPreferences.instance(activity);
        // Enabled before either branch starts the next activity.
        ProgressionManager.setEnabled(true);
        if (prefs.isUnity()) {
            ContraUtils.log("GameUtils", "d", "onProgressionRoomEnter, is Unity, finish activity");
            // The Unity path finishes first, relaunches the Unity activity through
            // startUnityActivity, and only then sends the progression-room message.
            activity.finish();
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            startUnityActivity(activity);

            // Notify Unity that we're entering Progression Room
            UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "OnProgressionRoomEnter", "");
        } else {
            Intent i = new Intent();
            i.setComponent(new ComponentName(
                    prefs.getGameActivityPackageName(),
                    modifyPackage(
                            prefs.getGameActivityPackageName(),
                            prefs.getProgressionActivityClassName()
                    )
            ));
            i.putExtra("com.lanravo.sdk.LANDSCAPE_GAME_ORIENTATION", prefs.hasLandscapeGamePresentationOrientation());
            activity.startActivity(i);

            // Called right after startActivity so the fade animations apply to this transition.
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            activity.finish();
        }
    }

    public static void startGame(Activity activity) {
        LanravoPreferences prefs = LanravoPreferences.instance(activity);
        // Throws away permits left by an earlier gameIsReady, so a later waitForGame waits for
        // this launch.
        sSemaphore.drainPermits();

        // The sentinel service starts on both paths, before the game activity is launched.
        startLanravoAbortSentinelService(activity);
        if (prefs.isUnity()) {
            ContraUtils.log("GameUtils", "i", "startGame, is Unity, finish activity");
            activity.finish();
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

            ContraUtils.log("GameUtils", "d", "startGame, call startMatch to start replay");

            ContraUtils.log("GameUtils", "d", "startGame, startActivity with Intent");
            startUnityActivity(activity);

            // Match info is serialized to JSON with Gson for the will-begin message, and the
            // started message follows with an empty payload.
            UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "OnMatchWillBegin", new Gson().toJson(Lanravo.getMatchInfo(activity)));
            UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "LanravoMatchStarted", "");
        } else {
            Intent i = new Intent();
            i.setComponent(new ComponentName(
                    prefs.getGameActivityPackageName(),
                    modifyPackage(
                            prefs.getGameActivityPackageName(),
                            prefs.getGameActivityClassName()
                    )
            ));
            i.putExtra("com.lanravo.sdk.START_MATCH", true);
            i.putExtra("com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG", true);
            i.putExtra("com.lanravo.sdk.MATCH_DATA", LanravoContext.getCurrentMatch());
            i.putExtra("com.lanravo.sdk.LANDSCAPE_GAME_ORIENTATION", prefs.hasLandscapeGamePresentationOrientation());

            // On this path replay starts before the launch, while startUnityActivity starts it
            // only after launching and only when recording is enabled.
            ReplayUtil.startReplay(activity, LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
            activity.startActivity(i);

            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            activity.finish();
        }
    }

    private static void startLanravoAbortSentinelService(Context context) {
        Intent serviceIntent = new Intent(context, LanravoTerminateService.class);
        // From API 26 background apps cannot start plain services, so a foreground-service start
        // is used there; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static void startUnityActivity(Activity activity) {
        LanravoPreferences prefs = LanravoPreferences.instance(activity);
        ComponentName gameComponent = null;
        String gameActivityClassName = prefs.getGameActivityClassName();
        // Same name choice as the Unity branch of getGameActivityComponent: the stored class, or
        // the UnityUtils activity name when none is stored.
        if (gameActivityClassName == null || "".equals(gameActivityClassName)) {
            gameComponent = new ComponentName(
                    prefs.getGameActivityPackageName(),
                    modifyPackage(
                            prefs.getGameActivityPackageName(),
                            UnityUtils.getUnityActivityName(activity)
                    )
            );
        } else {
            gameComponent = new ComponentName(
                    prefs.getGameActivityPackageName(),
                    modifyPackage(
                            prefs.getGameActivityPackageName(),
                            gameActivityClassName
                    )
            );
        }

        ContraUtils.log("GameUtils", "d", String.format("startGame for Unity, setComponent on intent %s", gameComponent.toString()));
        Intent i = new Intent();
        // Decided once and used both for the RECORD_REPLAY extra and to decide whether replay
        // starts after the launch.
        boolean isRecording = ReplayUtil.isReplayRecordingEnabled(activity, LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
        i.putExtra("com.lanravo.sdk.RECORD_REPLAY", isRecording);
        i.setComponent(gameComponent);
        i.putExtra("com.lanravo.sdk.START_MATCH", true);
        i.putExtra("com.lanravo.sdk.MATCH_DATA", LanravoContext.getCurrentMatch());
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the game activity: the activities
        // above it are cleared and it receives this intent, instead of a new one being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(i);

        if (isRecording) {
            // Replay is bound to the activity UnityUtils reports, not to the calling activity.
            ReplayUtil.startReplay(UnityUtils.getUnityActivity(), LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
        }
    }

    public static void waitForGame() {
        // Waits for a permit from gameIsReady and consumes it, ignoring interrupts while waiting.
        sSemaphore.acquireUninterruptibly();
    }

}
