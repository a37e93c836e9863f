/*
 * Turns one match participant from a React Native bridge map into a persisted Model row, unique on
 * matchRemoteId and uuid, that can also travel between Android components as a Parcelable. Map
 * data comes in through createFromReadableMap or createFromReadableArray, and the map constructor
 * fills every field, using a default when a key is missing or has the wrong type. setMatch then
 * ties the player to a match and sets the uuid that the uniqueness constraint depends on. Players
 * sort, compare equal and hash by finishing position alone. The parcel writer and the Parcel
 * constructor must keep one shared field order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.google.gson.annotations.Expose;
import com.lanravo.util.ReadableMapUtils;

import io.vokal.soong.Model;
import io.vokal.soong.annotation.Unique;

import java.util.ArrayList;
import java.util.Locale;

@Unique(columns = { "matchRemoteId", Player.UUID })
public class Player extends Model implements Parcelable, Comparable<Player> {
    // Keys looked up in the incoming ReadableMap. UUID is package-visible so the @Unique
    // annotation on the class can refer to it.
    private static final String POSITION = "position";
    private static final String SHOUTOUT = "shoutout";
    private static final String REPLAY_URL = "replay_url";
    private static final String SCORE = "score";
    private static final String BEST_SCORE = "best_score";
    private static final String CASH_PRIZE = "cash_prize";
    private static final String Z_PRIZE = "z_prize";
    private static final String TICKETZ_PRIZE = "ticketz_prize";
    private static final String NAME = "name";
    private static final String THUMBNAIL_URL = "thumbnail_url";
    private static final String AVATAR_URL = "avatar_url";
    private static final String FLAG_URL = "flag_url";
    private static final String ID = "id";
    private static final String USER_ID = "user_id";
    private static final String STATE = "state";
    private static final String ENTRY_ID = "entry_id";
    private static final String MATCH_LOCAL_ID = "match_local_id";
    private static final String MATCH_REMOTE_ID = "match_remote_id";
    private static final String OUTCOME = "outcome";
    static final String UUID = "uuid";

    // Values of the state field tested by the is* helpers and toString. LIVE is checked against a
    // match's category in setMatch, not against a player's state.
    private static final String ABORTED = "ABORTED";
    private static final String FINISHED = "FINISHED";
    private static final String LIVE = "LIVE";
    private static final String PENDING = "PENDING";
    private static final String STARTED = "STARTED";


    @Expose private String id;
    @Expose private String userId;
    @Expose private String name;
    @Expose private String avatarUrl;
    @Expose private String flagUrl;
    // Boxed so that null can mean no score yet. The other numeric fields are primitives and use
    // sentinel defaults instead.
    @Expose private Double score;
    @Expose private double bestScore;
    @Expose private int position;
    @Expose private double cashPrize;
    @Expose private long zPrize;
    @Expose private long ticketzPrize;
    @Expose private String shoutout;
    @Expose private String state;
    @Expose private String entryId;
    @Expose private String replayUrl;
    @Expose private String outcome;
    @Expose private String thumbnailUrl;
    // These three fields have no @Expose, so a Gson instance that requires the annotation skips
    // them. They are filled from the map or by setMatch, and they still go through the parcel.
    private String uuid;
    private String matchRemoteId;
    private long matchLocalId;

    protected Player(ReadableMap readableMap) {
        super();

        uuid = readableMap.hasKey(UUID) ? readableMap.getString(UUID) : "";
        matchLocalId = readableMap.hasKey(MATCH_LOCAL_ID) ? (long)readableMap.getDouble(MATCH_LOCAL_ID) : 0;
        matchRemoteId = readableMap.hasKey(MATCH_REMOTE_ID) ? readableMap.getString(MATCH_REMOTE_ID) : "";

        // Defaults to "0" when the key is absent.
        id = ReadableMapUtils.getLongString(readableMap, ID, "0");

        // Only a numeric value is accepted, and it is truncated to a whole number, so 12345.0
        // becomes "12345". A string or a missing key gives "0".
        userId = readableMap.hasKey(USER_ID) && readableMap.getType(USER_ID) == ReadableType.Number ? String.valueOf((long)readableMap.getDouble(USER_ID)) : "0";

        name = readableMap.hasKey(NAME) ? readableMap.getString(NAME) : "";
        avatarUrl = readableMap.hasKey(AVATAR_URL) ? readableMap.getString(AVATAR_URL) : "";
        flagUrl = readableMap.hasKey(FLAG_URL) ? readableMap.getString(FLAG_URL) : "";
        score = readableMap.hasKey(SCORE) && readableMap.getType(SCORE) == ReadableType.Number && !readableMap.isNull(SCORE) ? readableMap.getDouble(SCORE) : null;
        bestScore = readableMap.hasKey(BEST_SCORE) && readableMap.getType(BEST_SCORE) == ReadableType.Number && !readableMap.isNull(BEST_SCORE) ? readableMap.getDouble(BEST_SCORE) : 0.0;
        // If getInt throws, the exception is swallowed and position keeps its field default of 0.
        try { position = readableMap.hasKey(POSITION) && readableMap.getType(POSITION) == ReadableType.Number && !readableMap.isNull(POSITION) ? readableMap.getInt(POSITION) : 0; } catch (Exception exception) {}
        // A missing or non-numeric prize gives -1, which tells it apart from a real prize of 0.
        // The long cast truncates, so 2.9 becomes 2. ticketzPrize below follows the same rule.
        zPrize = readableMap.hasKey(Z_PRIZE) && readableMap.getType(Z_PRIZE) == ReadableType.Number && !readableMap.isNull(Z_PRIZE) ? (long)readableMap.getDouble(Z_PRIZE) : -1;
        ticketzPrize = readableMap.hasKey(TICKETZ_PRIZE) && readableMap.getType(TICKETZ_PRIZE) == ReadableType.Number && !readableMap.isNull(TICKETZ_PRIZE) ? (long)readableMap.getDouble(TICKETZ_PRIZE) : -1;
        shoutout = readableMap.hasKey(SHOUTOUT) ? readableMap.getString(SHOUTOUT) : "";
        state = readableMap.hasKey(STATE) ? readableMap.getString(STATE) : "";
        entryId = readableMap.hasKey(ENTRY_ID) ? readableMap.getString(ENTRY_ID) : "";
        replayUrl = readableMap.hasKey(REPLAY_URL) && !readableMap.isNull(REPLAY_URL) ? readableMap.getString(REPLAY_URL) : "";
        outcome = readableMap.hasKey(OUTCOME) && !readableMap.isNull(OUTCOME) ? readableMap.getString(OUTCOME) : "";
        thumbnailUrl = readableMap.hasKey(THUMBNAIL_URL) && !readableMap.isNull(THUMBNAIL_URL) ? readableMap.getString(THUMBNAIL_URL) : "";

        // -1 is the default only when the key is absent or null. A present value that is not a
        // number makes getDouble throw, and the catch leaves cashPrize at its field default of
        // 0.0.
        try { cashPrize = readableMap.hasKey(CASH_PRIZE) && !readableMap.isNull(CASH_PRIZE) ? readableMap.getDouble(CASH_PRIZE) : -1; } catch (Exception exception) {}
    }

    // A null array returns null, not an empty list. An empty array returns an empty list. Each
    // element is converted through the map constructor.
    public static ArrayList<Player> createFromReadableArray(ReadableArray readableArray){
        ArrayList<Player> players = null;

        if(readableArray != null) {
            players = new ArrayList<Player>();

            for (int playerIndex = 0; playerIndex < readableArray.size(); playerIndex++) {
                players.add(new Player(readableArray.getMap(playerIndex)));
            }
        }

        return players;
    }

    public static Player createFromReadableMap(ReadableMap readableMap) {
        return readableMap != null ? new Player(readableMap): null;
    }

    // Falls back to avatarUrl only when thumbnailUrl is null. The empty string that the map
    // constructor stores for a missing key is returned as is.
    public String getAvailableThumbnailUrl() {
        return getThumbnailUrl() != null ? getThumbnailUrl() : avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public double getBestScore() {
        return bestScore;
    }

    public double getCashPrize() {
        return cashPrize;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getId() {
        return id;
    }

    public String getMatchId() {
        return matchRemoteId;
    }

    public String getName() {
        return name;
    }

    public String getOutcome() {
        return outcome;
    }

    public int getPosition() {
        return position;
    }

    public String getReplayUrl() {
        return replayUrl;
    }

    public Double getScore() {
        return score;
    }

    public String getShoutout() {
        return shoutout;
    }

    public String getState() {
        return state;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getTicketzPrize() {
        return ticketzPrize;
    }

    public String getUserId() {
        return userId;
    }

    public long getZPrize() {
        return zPrize;
    }

    public boolean isAborted() {
        return ABORTED.equals(getState());
    }

    public boolean isFinished() {
        return FINISHED.equals(getState());
    }

    public boolean isPending() {
        return PENDING.equals(getState());
    }

    public boolean isStarted() {
        return STARTED.equals(getState());
    }

    public boolean isTie() {
        return "DRAW".equals(outcome);
    }

    public boolean isWinner() {
        return "WIN".equals(outcome);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    // A LIVE match gets a fresh random uuid on every call. Any other category gets a name-based
    // UUID derived from the bytes of the match id followed by the player id. For example, match
    // "42" and player "7" hash "427", so the same pair always produces the same uuid and the
    // @Unique constraint treats repeated saves as one row.
    public void setMatch(Match match) {
        if(LIVE.equals(match.getCategory())){
            uuid = java.util.UUID.randomUUID().toString();
        }
        else {
            uuid = java.util.UUID.nameUUIDFromBytes((match.getId() + id).getBytes()).toString();
        }

        matchLocalId = match._id;
        matchRemoteId = match.getId();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setReplayUrl(String replayUrl) {
        this.replayUrl = replayUrl;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Produces output such as "Ann [7] #2 (Score: 150.0)". An aborted player shows ABORTED in
        // place of the score, and an unscored player shows "null".
        return String.format(Locale.getDefault(), "%s [%s] #%d (Score: %s)", name, id, position, state.equals(ABORTED) ? ABORTED : score);
    }

    /* Parcelable implementation */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the reads in the Parcel constructor exactly, because
        // a Parcel holds no field names.
        dest.writeString(uuid);
        dest.writeLong(matchLocalId);
        dest.writeString(matchRemoteId);
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(flagUrl);
        // A null score is written as null, so after a round trip an unscored player reads back with
        // a null score.
        dest.writeValue(score);
        dest.writeDouble(bestScore);
        dest.writeInt(position);
        dest.writeDouble(cashPrize);
        dest.writeLong(zPrize);
        dest.writeLong(ticketzPrize);
        dest.writeString(shoutout);
        dest.writeString(state);
        dest.writeString(entryId);
        dest.writeString(replayUrl);
        dest.writeString(outcome);
        dest.writeString(thumbnailUrl);
    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    // Reads fields in the same order writeToParcel wrote them. Reading score with readValue
    // restores null for an unscored player.
    protected Player(Parcel in) {
        uuid = in.readString();
        matchLocalId = in.readLong();
        matchRemoteId = in.readString();
        id = in.readString();
        userId = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
        flagUrl = in.readString();
        score = (Double) in.readValue(Double.class.getClassLoader());
        bestScore = in.readDouble();
        position = in.readInt();
        cashPrize = in.readDouble();
        zPrize = in.readLong();
        ticketzPrize = in.readLong();
        shoutout = in.readString();
        state = in.readString();
        entryId = in.readString();
        replayUrl = in.readString();
        outcome = in.readString();
        thumbnailUrl = in.readString();
    }

    // Orders players by ascending position, so position 1 sorts before position 2. This ordering
    // agrees with equals and hashCode, which also use only position.
    @Override
    public int compareTo(Player player) {
        return Integer.valueOf(position).compareTo(player.getPosition());
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;

        if (object == null || !(object instanceof Player)){
            return false;
        }

        Player player = (Player) object;
        if (position != player.position) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return position;
    }
}
