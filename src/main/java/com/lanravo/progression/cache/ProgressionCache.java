/*
 * Keeps one process-wide, two-level map from namespace to key to ProgressionValue. cacheValues
 * stamps each value with the current time before storing it, getFreshValue hands an entry back
 * only while that stamp is within cacheTimeMinutes, removeValues drops chosen keys and clearCache
 * empties everything.
 */
package com.lanravo.progression.cache;

import com.lanravo.progression.ProgressionValue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Handles management of the ProgressionValue cache
 */
public class ProgressionCache {
    /**
     * Package-visible so ProgressionManager can overwrite the default of 10 with the configured
     * lifetime; the value is shared by all namespaces.
     */
    static int cacheTimeMinutes = 10;

    private static final HashMap<String, HashMap<String, ProgressionValue>> cache = new HashMap<>();

    static void cacheValues(String namespace, Map<String, ProgressionValue> values) {
        if (values == null || namespace == null) {
            return;
        }

        for (String key : values.keySet()) {
            ProgressionValue value = values.get(key);
            if (value != null) {
                // Stamps the caller's object in place; getFreshValue reads this stamp, and
                // putValue is reached only from here, so every stored entry has one.
                value.dateCached = new Date();
                putValue(namespace, key, value);
            }
        }
    }

    static ProgressionValue getFreshValue(String namespace, String key) {
        if (cache.containsKey(namespace)) {
            ProgressionValue value = peekValue(namespace, key);
            if (value != null) {
                long elapsedMillis = System.currentTimeMillis() - value.dateCached.getTime();
                // toMinutes truncates, so with a 10-minute limit an entry cached 659000 ms ago
                // counts as 10 minutes and is still fresh.
                if (TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) <= cacheTimeMinutes) {
                    return value;
                }
            }
        }
        return null;
    }

    private static void putValue(String namespace, String key, ProgressionValue value) {
        if (namespace != null) {
            HashMap<String, ProgressionValue> map = cache.get(namespace);
            if (map == null) {
                map = new HashMap<>();
                cache.put(namespace, map);
            }
            map.put(key, value);
        }
    }

    private static ProgressionValue peekValue(String namespace, String key) {
        if (namespace != null) {
            HashMap<String, ProgressionValue> map = cache.get(namespace);
            if (map != null) {
                return map.get(key);
            }
        }
        return null;
    }

    public static void clearCache() {
        cache.clear();
    }

    static void removeValues(String namespace, List<String> keys) {
        // Unknown namespaces and null lists leave the cache unchanged.
        if (keys == null) return;

        HashMap<String, ProgressionValue> values = cache.get(namespace);
        if (values == null) return;

        for (String key : keys) {
            values.remove(key);
        }
    }
}
