package com.lanravo.util;

import android.content.Context;
import android.util.Log;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Crash-report breadcrumbs and keys. No crash-reporting service is linked into the SDK, so the
 * breadcrumbs and the keys describing the session (user, game, values sent from the React screens)
 * are written to the device log, where a crash report picks them up.
 */
public class CrashlyticsUtils {
    private static final String TAG = "LanravoCrashlytics";
    private static final String USER_ID = "user_id";
    private static final String USERNAME = "username";
    private static final String GAME_ID = "game_id";
    private static final String ENVIRONMENT = "environment";

    /**
     * Created lazily under the class lock in instance().
     */
    private static CrashlyticsUtils sInstance;

    private CrashlyticsUtils() {
    }

    public static synchronized CrashlyticsUtils instance() {
        if (sInstance == null) {
            sInstance = new CrashlyticsUtils();
        }
        return sInstance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Sets the keys for the signed-in user and the game.
     */
    public void updateCrashlyticsData() {
        // The stored user and game are read on each call, so call again after sign-in or a game
        // change to log the current values.
        Context context = LanravoApplicationDelegate.getContext();
        User user = LanravoUserPreferences.instance(context).getUser();
        // Without a signed-in user, only the game and environment keys are logged.
        if (user != null) {
            setKey(USER_ID, user.getId());
            setKey(USERNAME, user.getUsername());
        }
        LanravoPreferences preferences = LanravoPreferences.instance(context);
        setKey(GAME_ID, preferences.getGameId());
        setKey(ENVIRONMENT, preferences.getEnvironmentName());
    }

    /**
     * Sets the keys of a JSON object of string values, e.g. {"screen":"Home"}.
     */
    public void updateCrashlyticsData(String crashlyticsString) {
        try {
            // A null or malformed string fails here, before any key is logged, and only the
            // warning below is written.
            JSONObject values = new JSONObject(crashlyticsString);
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values that are not strings are logged in their text form.
                setKey(key, values.optString(key));
            }
        } catch (JSONException | NullPointerException e) {
            Log.w(TAG, "Crash data is not a JSON object: " + crashlyticsString);
        }
    }

    private void setKey(String key, String value) {
        // Keys are only log lines and nothing is kept, so a later value for a key does not replace
        // an earlier one; the log just holds both.
        Log.i(TAG, "key " + key + " = " + value);
    }
}
