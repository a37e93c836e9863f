/*
 * Produces a fixed summary of one match by combining a Tournament and a Match with an explicitly
 * supplied connection info, all copied in the constructor into final fields. Tournament-level
 * facts come from the tournament: fees, name, description, template id, cash and ad-entry flags,
 * currency and sync mode. Match-level facts come from the match: id, token, tie-breaker and
 * bracket data, and the players, which are converted to LanravoPlayer and sorted. The sync-mode
 * checks combine the tournament's synchronous flag with the supplied connection info.
 */
package com.lanravo.model;

import com.lanravo.Lanravo;
import com.lanravo.LanravoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class MatchInfo {

    // Rules
    public static final String LANRAVO_DIFFICULTY = "lanravo_difficulty";

    private final String matchDescription;
    private final float entryCash;
    private final int entryPoints;
    private final String id;
    private final String templateId;
    private final boolean isCash;
    private final boolean isSynchronous;
    private final String connectToken;
    private final String lanravoDifficulty;
    private final List<LanravoPlayer> players;
    private final String name;
    @Nullable
    private final SyncConnectionInfo connectionInfo;
    private final boolean isTieBreaker;
    private final boolean isBracket;
    private final int bracketRound;
    private final boolean isVideoAdEntry;
    private final String currencyCode;

    /**
     * isSynchronous comes from the tournament and connectionInfo from the argument, not from the
     * match, so the sync checks here can disagree with the match's own.
     */
    public MatchInfo(Tournament tournament, Match match, SyncConnectionInfo connectionInfo) {
        matchDescription = tournament.getDescription();
        entryCash = tournament.getCashFee();
        entryPoints = tournament.getZFee();
        id = match.getId();
        templateId = tournament.getId();
        name = tournament.getName();
        isCash = tournament.isCash();
        isSynchronous = tournament.isSynchronous();
        connectToken = match.getConnectToken();
        // The difficulty is taken from the global match rules held by Lanravo, not from this
        // match's own rules.
        lanravoDifficulty = Lanravo.getMatchRules().get(LANRAVO_DIFFICULTY);
        // Requires match.getPlayers() to be non-null, because the loop iterates it directly.
        players = getSKZPlayerArray(match);
        this.connectionInfo = connectionInfo;
        isTieBreaker = match.isTieBreaker();
        isBracket = match.isBracket();
        // The Double round is truncated toward zero, and non-bracket matches give 0.
        bracketRound = match.getBracketRound().intValue();
        isVideoAdEntry = tournament.isVideoAdEntry();
        currencyCode = tournament.getCurrencyCode();
    }

    private List<LanravoPlayer> getSKZPlayerArray(Match match) {
        // players
        List<LanravoPlayer> players = new ArrayList<>();
        for (Player player : match.getPlayers()) {
            players.add(new LanravoPlayer(player));
        }
        // The players are ordered by LanravoPlayer's natural ordering, so the resulting order does
        // not depend on the order in the match.
        Collections.sort(players);
        return players;
    }

    public int getBracketRound() {
        return bracketRound;
    }

    public String getConnectToken() {
        return connectToken;
    }

    @Nullable
    public SyncConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public float getEntryCash() {
        return entryCash;
    }

    public int getEntryPoints() {
        return entryPoints;
    }

    public String getId() {
        return id;
    }

    public String getMatchDescription() {
        return matchDescription;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the internal sorted list itself, not a copy.
     */
    public List<LanravoPlayer> getPlayers() {
        return players;
    }

    public String getLanravoDifficulty() {
        return lanravoDifficulty;
    }

    public String getTemplateId() {
        return templateId;
    }

    public boolean isBracket() {
        return isBracket;
    }

    public boolean isCash() {
        return isCash;
    }

    /**
     * True only when the tournament is synchronous and a connection info was supplied to the
     * constructor.
     */
    public boolean isCustomServerSync() {
        return (isSynchronous && connectionInfo != null);
    }

    public boolean isLanravoServerSync() {
        return (isSynchronous && connectionInfo == null);
    }

    /**
     * Also requires the supplied connection info to report a bot match, so this implies
     * isCustomServerSync().
     */
    public boolean isSyncBotMatch() {
        return isSynchronous && connectionInfo != null && connectionInfo.isBotMatch();
    }

    public boolean isSynchronous() {
        return isSynchronous;
    }

    public boolean isTieBreaker() {
        return isTieBreaker;
    }

    public boolean isVideoAdEntry() {
        return isVideoAdEntry;
    }
}
