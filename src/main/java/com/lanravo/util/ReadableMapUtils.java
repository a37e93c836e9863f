package com.lanravo.util;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

/**
 * Reads values from maps passed over the React Native bridge.
 */
public class ReadableMapUtils {

    /**
     * Reads an id that JS may send as a number or a string. Numbers arrive as doubles and are
     * written without a fraction, so 123 gives "123", not "123.0".
     *
     * @return the id as a string, or defaultValue when the key is missing or null
     */
    public static String getLongString(ReadableMap map, String key, String defaultValue) {
        if (map == null || !map.hasKey(key) || map.isNull(key)) {
            return defaultValue;
        }
        if (map.getType(key) == ReadableType.Number) {
            return String.valueOf((long) map.getDouble(key));
        }
        return map.getString(key);
    }
}
