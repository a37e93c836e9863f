/*
 * Keeps the app-wide current tournament and match, stored screen-replay permission results, and a
 * score-reported flag in static fields, so any code can read them without passing them around.
 */
package com.lanravo.context;

import android.content.Intent;

import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.util.ContraUtils;

import java.util.Locale;

public class LanravoContext
{
    private static String TAG = "LanravoContext";
    private static Tournament currentTournament;
    private static Match currentMatch;
    private static int replayResultCode;
    private static Intent replayResultData;
    private static boolean isScoreReported = false;

    /**
     * Both arguments must be non-null; otherwise it logs an error and leaves the previous
     * tournament, match and score flag untouched. A successful set resets the score-reported flag
     * for the new match.
     */
    public static void setCurrentMatch(Tournament tournament, Match match) {
        if(tournament == null){
            ContraUtils.log(TAG, "e", "setCurrentMatch failed: passed null tournament");
            return;
        }
        if(match == null){
            ContraUtils.log(TAG, "e", "setCurrentMatch failed: passed null match");
            return;
        }
        String info = String.format(Locale.getDefault(), "setCurrentMatch: Tournament: %s, Match: %s", tournament.toString(), match.toString());
        ContraUtils.log(TAG, "i", info);
        currentTournament = tournament;
        currentMatch = match;
        isScoreReported = false;
    }

    public static Tournament getCurrentTournament() {
        return currentTournament;
    }

    public static Match getCurrentMatch() {
        return currentMatch;
    }

    /**
     * Stores the values as given, with no check; until this is first called, reads return 0 and
     * null.
     */
    public static void setReplayPermissions(int resultCode, Intent resultData) {
        replayResultCode = resultCode;
        replayResultData = resultData;
    }

    public static int getReplayResultCode() {
        return replayResultCode;
    }

    public static Intent getReplayResultData() {
        return replayResultData;
    }

    /**
     * Track whether score has been reported
     */
    public static void setScoreReported() {
        isScoreReported = true;
    }

    public static boolean isScoreReported() {
        return isScoreReported;
    }

    /**
     * Clears the current tournament and match context.
     */
    public static void clearCurrentMatch() {
        // Leaves the score-reported flag and replay data as they are; only setCurrentMatch resets
        // the flag.
        currentTournament = null;
        currentMatch = null;
    }
}
