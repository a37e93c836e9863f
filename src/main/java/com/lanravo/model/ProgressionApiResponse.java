package com.lanravo.model;

import com.google.gson.annotations.SerializedName;
import com.lanravo.progression.ProgressionValue;

import java.util.Map;

/**
 * An API response object holding progression keys.
 */
public class ProgressionApiResponse {

    /**
     * Progression values by key
     */
    @SerializedName("payload")
    public Map<String, ProgressionValue> developerKeys = null;

    /**
     * Namespace of the returned keys
     */
    @SerializedName("key_namespace")
    public String keyNamespace;
}
