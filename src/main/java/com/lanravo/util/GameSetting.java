package com.lanravo.util;

/**
 * Server settings the SDK reads from the map stored by LanravoPreferences.updateSettings. Each
 * names the key the server sends and the value used while the server has sent none.
 */
public enum GameSetting {
    /**
     * Keys are the strings the server sends; renaming one makes the setting fall back to its
     * default. All defaults are strings, so readers parse the numeric ones.
     */
    OTA_BASE_PACKAGE_URL("theme.base.url", ""),
    CUSTOM_THEME_URL("theme.custom.url", ""),
    COGNITO_REGION("cognito.region", "us-east-1"),
    COGNITO_POOL_ID("cognito.pool.id", ""),
    // "CASH" sends heartbeats in cash tournaments only, "OFF" never, anything else always.
    HEARTBEAT_STATUS("heartbeat.status", "CASH"),
    /**
     * Seconds between heartbeats, e.g. the default "30".
     */
    HEARTBEAT_SECONDS("heartbeat.seconds", "30"),
    VERSUS_MAX_PLAY_AGAIN_Z("versus.max.play.again.z", "3"),
    VERSUS_MAX_PLAY_AGAIN_CASH("versus.max.play.again.cash", "3");

    private final String key;
    private final String defaultValue;

    GameSetting(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
