package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * Where the OTA bundle and the source images are published, and whether the OTA bundle must be
 * downloaded before the SDK opens (GET /v1/ota_version_config).
 */
public class OTAConfig {
    @Expose
    private String otaDirectory;
    @Expose
    private String sourceImageDirectory;
    /**
     * This is a primitive, so a response without it reads as false: no download is required on
     * open.
     */
    @Expose
    private boolean requiredOnOpen;

    /**
     * Lets a config be built in code as well as parsed from a response.
     */
    public OTAConfig(String otaDirectory, String sourceImageDirectory, boolean requiredOnOpen) {
        this.otaDirectory = otaDirectory;
        this.sourceImageDirectory = sourceImageDirectory;
        this.requiredOnOpen = requiredOnOpen;
    }

    public String getOtaDirectory() {
        return otaDirectory;
    }

    public String getSourceImageDirectory() {
        return sourceImageDirectory;
    }

    public boolean isRequiredOnOpen() {
        return requiredOnOpen;
    }
}
