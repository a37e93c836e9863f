package com.lanravo.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * One marker file per abort type in the internal files directory, holding the match, tournament
 * player and user ids as a serialized HashMap.
 */
public class AbortSentinelFile {

    public String mMatchId;
    public String mTournamentPlayerId;
    public String mUserId;
    public MatchAbortType mAbortType;

    private static final String matchIdKey = "MATCH_ID";
    private static final String tournamentPlayerIdKey = "TOURNAMENT_PLAYER_ID";
    private static String userIdKey = "USER_ID";

    // Constructor if users want to modify file and install
    public AbortSentinelFile(MatchAbortType abortType) {
        this.mAbortType = abortType;
    }

    // Full constructor to be called by users
    public AbortSentinelFile(String matchId, @Nullable String tournamentPlayerId, String userId, MatchAbortType abortType) {
        this.mMatchId = matchId;
        this.mTournamentPlayerId = tournamentPlayerId;
        this.mUserId = userId;
        this.mAbortType = abortType;
    }

    /**
     * Checks if a sentinel file exists in the applications internal files directory.
     * These files are always prefixed with ".match-info-" and contain a string for lookup
     * @param context Context of the current application
     * @param abortType The type of sentinel file to look for
     * @return True if the given sentinel file exists on the disk
     */
    public static boolean exists(Context context, MatchAbortType abortType) {
        File file = getFileForAbortType(context, abortType);
        return file.exists();
    }

    private static File getFileForAbortType(Context context, MatchAbortType abortType) {
        return new File(context.getFilesDir(), getFileNameForAbortType(abortType));
    }

    /**
     * For example SYNC_CONNECT_FAILED_ABORT gives ".match-info-CONNECTION_FAILED"; renaming a
     * toString value orphans files written under the old name.
     */
    public static String getFileNameForAbortType(MatchAbortType abortType) {
        return ".match-info-" + abortType.toString();
    }

    /**
     * To be used after confirming that the given sentinel file exists
     * Will generate a new AbortSentinelFile object for use within application
     * @param context Context of the current application
     * @param abortType The type of sentinel file to look for
     * @return AbortSentinelFile if it exists on disk, null if one could not be generated
     */
    @Nullable
    public static AbortSentinelFile getSentinelFileForType(Context context, MatchAbortType abortType) {
        if (!AbortSentinelFile.exists(context, abortType)) {
            return null;
        }
        File file = getFileForAbortType(context, abortType);
        HashMap<String,String> hashMap;

        // The streams are not closed on any path, so each read leaves the file handle open until
        // garbage collection.
        try {
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            hashMap = (HashMap<String, String>) ois.readObject();
        } catch (IOException e) {
            ContraUtils.log("AbortSentinelFile", "d", "Failed to generate an AbortSentinelFile from disk for the given type: " + abortType.toString());
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            ContraUtils.log("AbortSentinelFile", "d", "Couldn't find HashMap in saved file: " + abortType.toString());
            e.printStackTrace();
            return null;
        }

        // A map missing a key yields a null id in the result rather than a failure.
        return new AbortSentinelFile(hashMap.get(matchIdKey), hashMap.get(tournamentPlayerIdKey), hashMap.get(userIdKey), abortType);
    }

    /**
     * Stores a file with a given name in the applications internal directory to be used for later lookup
     * @return True if file could be installed and false otherwise
     */
    public boolean install(Context context) {
        if (this.mMatchId == null || this.mTournamentPlayerId == null || this.mUserId == null || this.mAbortType == null) {
            ContraUtils.log("AbortSentinelFile", "d", "Couldn't install AbortSentinelFile, missing data");
            return false;
        }
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put(matchIdKey, this.mMatchId);
        hashMap.put(tournamentPlayerIdKey, this.mTournamentPlayerId);
        hashMap.put(userIdKey, this.mUserId);
        try {
            // Overwrites any existing file of the same type, so the newest install wins.
            FileOutputStream fos = new FileOutputStream(getFileForAbortType(context, this.mAbortType));
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(hashMap);
            oos.close();
            fos.close();
            ContraUtils.log("AbortSentinelFile", "d", "Set AbortSentinelFile for type: " + this.mAbortType.toString());
        } catch (IOException e) {
            ContraUtils.log("AbortSentinelFile", "d", "Error writing data to file.");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deleting a missing file is a no-op, so uninstall may be called in any state.
     */
    public void uninstall(Context context) {
        File file = getFileForAbortType(context, this.mAbortType);
        if (file.exists()) {
            file.delete();
        }
    }

    public enum MatchAbortType {

        BACKGROUND_ABORT,

        TERMINATED_ABORT,

        INTENTIONAL_ABORT,

        UNINTENTIONAL_ABORT,

        SYNC_CONNECT_FAILED_ABORT,

        TIMEOUT_ABORT,

        UNKNOWN;

        /**
         * String form of each abort type, used in sentinel file names and logs.
         */
        @Override
        public String toString() {
            switch (this) {
                case BACKGROUND_ABORT:
                    return "BACKGROUNDED";
                case TERMINATED_ABORT:
                    return "TERMINATED";
                case INTENTIONAL_ABORT:
                    return "INTENTIONAL";
                case UNINTENTIONAL_ABORT:
                    return "UNINTENTIONAL";
                case SYNC_CONNECT_FAILED_ABORT:
                    return "CONNECTION_FAILED";
                case TIMEOUT_ABORT:
                    return "TIMEOUT";
                case UNKNOWN:
                    return "UNKNOWN";
                // Unreachable while every constant has a case above; a new constant without one
                // throws here.
                default:
                    throw new IllegalArgumentException();
            }
        }
    }
}
