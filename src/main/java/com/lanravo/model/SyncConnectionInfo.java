/*
 * Reads a match's connection details (id, server IP and port, sync token and a bot-match flag)
 * once from a React Native map into final fields exposed by getters.
 */
package com.lanravo.model;

import com.facebook.react.bridge.ReadableMap;

/**
 * Hold sync data for a match.
 *
 */

public class SyncConnectionInfo {

    /**
     * Map keys; the token key is camelCase while the others use underscores.
     */
    private static final String MATCH_ID = "match_id";
    private static final String PORT = "port";
    private static final String IP = "ip";
    private static final String MATCH_TOKEN = "externalSyncToken";
    private static final String IS_BOT_MATCH = "is_bot_match";

    private final String matchId;
    private final String serverPort;
    private final String serverIP;
    private final String matchToken;
    private final boolean isBotMatch;

    public SyncConnectionInfo(ReadableMap syncConnectionInfo) {
        // Each value falls back to an empty string, or false for the bot flag, when its key is
        // absent or explicitly null, so the getters never return null. The port is read as a
        // string, not a number.
        matchToken = syncConnectionInfo.hasKey(MATCH_TOKEN) && !syncConnectionInfo.isNull(MATCH_TOKEN) ? syncConnectionInfo.getString(MATCH_TOKEN) : "";
        serverIP = syncConnectionInfo.hasKey(IP) && !syncConnectionInfo.isNull(IP) ? syncConnectionInfo.getString(IP) : "";
        matchId = syncConnectionInfo.hasKey(MATCH_ID) && !syncConnectionInfo.isNull(MATCH_ID) ? syncConnectionInfo.getString(MATCH_ID) : "";
        serverPort = syncConnectionInfo.hasKey(PORT) && !syncConnectionInfo.isNull(PORT) ? syncConnectionInfo.getString(PORT) : "";
        isBotMatch = syncConnectionInfo.hasKey(IS_BOT_MATCH) && !syncConnectionInfo.isNull(IS_BOT_MATCH) ? syncConnectionInfo.getBoolean(IS_BOT_MATCH) : false;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getMatchToken() {
        return matchToken;
    }

    public String getServerIP() {
        return serverIP;
    }

    public String getServerPort() {
        return serverPort;
    }

    public boolean isBotMatch() {
        return isBotMatch;
    }
}
