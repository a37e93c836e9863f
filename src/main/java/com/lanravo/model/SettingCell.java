package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * One remote setting from GET /v1/settings, a key and its value.
 */
public class SettingCell {
    @Expose
    private String key;
    /**
     * The value is kept as a string. Any conversion is left to the reader.
     */
    @Expose
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
