package com.lanravo;

import com.lanravo.progression.CurrentSeasonCallback;
import com.lanravo.progression.MultipleSeasonCallback;
import com.lanravo.progression.ProgressionCallback;
import com.lanravo.progression.ProgressionNamespace;
import com.lanravo.progression.cache.ProgressionManager;
import com.lanravo.progression.cache.SeasonCache;

import java.util.List;
import java.util.Map;

/**
 * Static entry points serialize through one lock per manager, so season queries and user data
 * calls run one at a time within each group.
 */
public class LanravoProgression {
    private static final ProgressionManager userDataManager = new ProgressionManager();
    private static final SeasonCache seasonManager = new SeasonCache();

    /**
     * Get the current season.
     *
     * @param callback The callback that is used to notify the client of a result
     */
    public static void getCurrentSeason(CurrentSeasonCallback callback) {
        synchronized(seasonManager) {
            seasonManager.getCurrentSeason(callback);
        }
    }

    /**
     * Get a list of the next seasons.
     *
     * @param amount The amount of subsequent seasons to get
     * @param callback The callback that is used to notify the client of a result
     */
    public static void getNextSeasons(int amount, MultipleSeasonCallback callback) {
        synchronized(seasonManager) {
            seasonManager.getNextSeasons(amount, callback);
        }
    }

    /**
     * Get a list of the previous seasons.
     *
     * @param amount The amount of previous seasons to get
     * @param callback The callback that is used to notify the client of a result
     */
    public static void getPreviousSeasons(int amount, MultipleSeasonCallback callback) {
        synchronized(seasonManager) {
            seasonManager.getPreviousSeasons(amount, callback);
        }
    }

    /**
     * Get the list of values that correspond to the specified keys.
     *
     * @param namespace The namespace to get the keys from
     * @param keys The list of keys to get the values of
     * @param callback The callback that is used to notify the client of a result
     */
    public static void getUserData(String namespace, List<String> keys, ProgressionCallback callback) {
        synchronized(userDataManager) {
            userDataManager.getUserData(namespace, keys, callback);
        }
    }

    /**
     * Update the values of the specified keys.
     *
     * @param namespace The namespace to update the keys in
     * @param payload The map of keys to update the values of
     * @param callback The callback that is used to notify the client of a result
     */
    public static void updateUserData(String namespace, Map<String, Object> payload, ProgressionCallback callback) {
        synchronized(userDataManager) {
            userDataManager.updateUserData(namespace, payload, callback);
        }
    }

    /**
     * Instance overloads turn the enum into its constant name and delegate to the static string
     * versions.
     */
    public void getUserData(ProgressionNamespace namespace, List<String> keys, ProgressionCallback callback) {
        getUserData(namespace.name(), keys, callback);
    }

    public void updateUserData(ProgressionNamespace namespace, Map<String, Object> payload, ProgressionCallback callback) {
        updateUserData(namespace.name(), payload, callback);
    }
}
