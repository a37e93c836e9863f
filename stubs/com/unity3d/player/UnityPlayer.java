/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer). The engine is not
 * here and runs no game: this is a plain view holding the empty SurfaceView the game would draw
 * into, the activity that hosts it ({@link #currentActivity}), and UnitySendMessage, which logs
 * each message and keeps it, in order, where a run can read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    private static final List<String[]> sSentMessages = new ArrayList<>();

    /** The activity that hosts the player; set when a player is created. */
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        addView(new SurfaceView(activity),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Delivers a message to a game object's method; here it is only logged and kept. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
        synchronized (sSentMessages) {
            sSentMessages.add(new String[] { gameObject, methodName, message });
        }
    }

    /** The messages sent so far, oldest first, each as {gameObject, methodName, message}. */
    public static List<String[]> getSentMessages() {
        synchronized (sSentMessages) {
            return new ArrayList<>(sSentMessages);
        }
    }
}
