/*
 * Holds one match as the React Native bridge delivers it and moves it between Android components
 * as a Parcelable. A ReadableMap goes into the map constructor, which turns missing or null keys
 * into defaults: "" for strings, 0 for numbers, false for flags and empty lists. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them. Getters derive
 * extra state from the stored fields: Date objects parsed lazily, the bracket round from the
 * bracket position, and the sync mode from the connect token and the connection info.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.lanravo.util.ReadableMapUtils;

import io.vokal.soong.Model;
import io.vokal.soong.annotation.Unique;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stored rows are keyed by the match id, so a second row with the same id is not unique.
 */
@Unique(columns = { "id" })
public class Match extends Model implements Parcelable {
    private static final String BRACKET = "bracket";
    // MERSENNE, COMPLETED and PENDING are compared against values, unlike the other constants,
    // which are map keys.
    private static final String MERSENNE = "MERSENNE";
    private static final String CAN_CHALLENGE_REMATCH = "can_challenge_rematch";
    private static final String CATEGORY = "category";
    private static final String COMPLETED = "COMPLETED";
    private static final String CONNECT_TOKEN = "connect_token";
    private static final String CUSTOM_SERVER_CONNECTION = "custom_server_connection";
    private static final String FINISHED_AT = "finished_at";
    private static final String ID = "id";
    private static final String IS_REMATCH = "is_rematch";
    private static final String MATCHMAKER_MATCH_ID = "matchmaker_match_id";
    private static final String NAME = "name";
    private static final String NUM_PLAYERS = "num_players";
    private static final String PENDING = "PENDING";
    private static final String PLAYERS = "players";
    private static final String RANDOM_NUMBER_SEED = "random_number_seed";
    private static final String RANDOM_NUMBER_SEEDS = "random_number_seeds";
    private static final String RANDOM_NUMBER_STRATEGY = "random_number_strategy";
    private static final String RECORD_REPLAY = "record_replay";
    private static final String REPLAY_URL = "replay_url";
    private static final String RULES = "rules";
    private static final String SHARE = "share";
    private static final String STARTED_AT = "started_at";
    private static final String TIE_BREAKER = "tie_breaker";
    private static final String TOURNAMENT_ID = "tournament_id";
    private static final String TYPE = "type";


    // Shared by every instance and used only by getStartedAt and getFinishedAt.
    public static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    @Expose
    private long[] randomNumberSeeds;

    // Cache for getStartedAt, filled on the first call that parses successfully.
    private Date startedAtDate = null;

    private Date finishedAtDate = null;

    @Expose
    private boolean isBracket;

    // A non-null bracket is what makes isBracket() return true; the isBracket field is not
    // consulted.
    private Bracket bracket;

    @Unique
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String startedAt;
    @Expose
    private String finishedAt;
    @Expose
    private String category;
    @Expose
    private String type;

    @Expose
    private boolean canChallengeRematch;
    @Expose
    private boolean isRematch;

    @Expose
    private String replayUrl;
    @Expose
    private long randomNumberSeed;
    @Expose
    private String randomNumberStrategy;
    @Expose
    private String connectToken;
    @Expose
    private String matchmakerMatchId;
    @Expose
    private int numPlayers;
    // Local flag, not read from the map; it only becomes true through setSeen and survives
    // parceling.
    private boolean seen;
    @Expose
    private List<Player> players;

    @Expose
    private boolean isSynchronous;
    @Expose
    private List<Tournament.Rule> rules;

    @Expose
    private boolean recordReplay;

    @Expose
    private SyncConnectionInfo connectionInfo;
    @Expose
    private boolean tie_breaker;
    @Expose
    private long tournamentId;




    static {
        // The timestamps end in a literal 'Z', so they are parsed as UTC.
        PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // Each key is checked with both hasKey and isNull before it is read, so absent and
    // explicit-null keys get the same default.
    protected Match(ReadableMap data) {
        // Start of basic data
        id = ReadableMapUtils.getLongString(data, ID, "");
        name = (!data.hasKey(NAME) || data.isNull(NAME)) ? "" : data.getString(NAME);
        startedAt = (!data.hasKey(STARTED_AT) || data.isNull(STARTED_AT)) ? "" : data.getString(STARTED_AT);
        finishedAt = (!data.hasKey(FINISHED_AT) || data.isNull(FINISHED_AT)) ? "" : data.getString(FINISHED_AT);
        category = (!data.hasKey(CATEGORY) || data.isNull(CATEGORY)) ? "" : data.getString(CATEGORY);
        type = (!data.hasKey(TYPE) || data.isNull(TYPE)) ? "" : data.getString(TYPE);

        canChallengeRematch = data.hasKey(CAN_CHALLENGE_REMATCH) && !data.isNull(CAN_CHALLENGE_REMATCH) && data.getBoolean(CAN_CHALLENGE_REMATCH);

        isRematch = data.hasKey(IS_REMATCH) && !data.isNull(IS_REMATCH) && data.getBoolean(IS_REMATCH);

        // The replay URL sits one level down, under "share"; if share is missing or null the URL
        // is "".
        ReadableMap share = (data.hasKey(SHARE) && !data.isNull(SHARE)) ? data.getMap(SHARE) : null;
        replayUrl = (share != null && share.hasKey(REPLAY_URL) && !share.isNull(REPLAY_URL)) ? share.getString(REPLAY_URL) : "";

        // Bridge numbers arrive as doubles, so integral values are read with getDouble and then
        // cast to long.
        randomNumberSeed = (!data.hasKey(RANDOM_NUMBER_SEED) || data.isNull(RANDOM_NUMBER_SEED)) ? 0 : (long) data.getDouble(RANDOM_NUMBER_SEED);
        // A missing or null key leaves the strategy null.
        randomNumberStrategy = (!data.hasKey(RANDOM_NUMBER_STRATEGY) || data.isNull(RANDOM_NUMBER_STRATEGY)) ? null : data.getString(RANDOM_NUMBER_STRATEGY);

        numPlayers = (!data.hasKey(NUM_PLAYERS) || data.isNull(NUM_PLAYERS)) ? 0 : data.getInt(NUM_PLAYERS);
        players = (!data.hasKey(PLAYERS) || data.isNull(PLAYERS)) ? new ArrayList<Player>() : Player.createFromReadableArray(data.getArray(PLAYERS));

        rules = (!data.hasKey(RULES) || data.isNull(RULES)) ? new ArrayList<Tournament.Rule>() : Tournament.Rule.createFromReadableArray(data.getArray(RULES));

        recordReplay = data.hasKey(RECORD_REPLAY) && !data.isNull(RECORD_REPLAY) && data.getBoolean(RECORD_REPLAY);

        connectToken = (!data.hasKey(CONNECT_TOKEN) || data.isNull(CONNECT_TOKEN)) ? "" : data.getString(CONNECT_TOKEN);

        connectionInfo = (!data.hasKey(CUSTOM_SERVER_CONNECTION) || data.isNull(CUSTOM_SERVER_CONNECTION)) ? null : new SyncConnectionInfo(data.getMap(CUSTOM_SERVER_CONNECTION));

        // For example, a token "abc" with no custom connection makes the match synchronous, and so
        // does an empty token with a custom connection; an empty token and no connection leave it
        // false.
        isSynchronous = connectToken.length() != 0 || connectionInfo != null;

        tie_breaker = data.hasKey(TIE_BREAKER) && !data.isNull(TIE_BREAKER) && data.getBoolean(TIE_BREAKER);

        boolean has_tournament_id = data.hasKey(TOURNAMENT_ID) && !data.isNull(TOURNAMENT_ID);

        // If the read throws, tournamentId keeps its field default of 0.
        try {
            tournamentId = has_tournament_id ? (long) data.getDouble(TOURNAMENT_ID) : 0;
        } catch (Exception e) {

        }


        matchmakerMatchId = ReadableMapUtils.getLongString(data, MATCHMAKER_MATCH_ID, "");


        // Without this key randomNumberSeeds stays null, and getRandomNumberSeeds then returns
        // null.
        if (data.hasKey(RANDOM_NUMBER_SEEDS) && !data.isNull(RANDOM_NUMBER_SEEDS)) {
            assignRandomNumberSeeds(data.getArray(RANDOM_NUMBER_SEEDS));
        }

        bracket = (data.hasKey(BRACKET) && !data.isNull(BRACKET)) ?
                Bracket.createFromReadableMap(data.getMap(BRACKET)) : null;

    }

    // Copies each double to a long by truncation, so 3.9 becomes 3; the array length equals the
    // bridge array size.
    private void assignRandomNumberSeeds(ReadableArray seeds) {
        randomNumberSeeds = new long[seeds.size()];
        for (int i = 0; i < seeds.size(); i++) {
            double val = seeds.getDouble(i);
            randomNumberSeeds[i] = (long) val;
        }
    }

    private double log2(double n) {
        return Math.log(n) / Math.log(2);
    }

    public static Match createFromReadableMap(ReadableMap data) {
        return data == null ? null : new Match(data);
    }

    public void addPlayer(Player player) {
        if (players == null) {
            players = new ArrayList<>();
        }
        players.add(player);
    }

    public boolean canChallengeRematch() {
        return canChallengeRematch;
    }

    // Computes the round as log2(P) - floor(log2(2P - position)), where P is the largest power of
    // two not above the position. For position 5, P is 4 and 2P - position is 3, so the round is 2
    // - 1 = 1. Position 7 gives 2 - 0 = 2, and position 4 gives 2 - 2 = 0. Non-bracket matches
    // return 0.
    public Double getBracketRound() {
        if (isBracket()) {
            double power = Math.pow(2, Math.floor(log2(bracket.position)));
            return log2(power) - Math.floor(log2(power - (bracket.position - power)));
        } else {
            return new Double(0);
        }
    }

    public String getCategory() {
        return category;
    }

    public String getConnectToken() {
        return connectToken;
    }

    public SyncConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    // Parses once and caches the result. SimpleDateFormat.parse with a ParsePosition returns null
    // when the text does not match, so an empty string yields null and is parsed again on every
    // call.
    public Date getFinishedAt() {
        if (finishedAtDate == null && finishedAt != null) {
            finishedAtDate = PARSER.parse(finishedAt, new ParsePosition(0));
        }

        return finishedAtDate;
    }

    public String getId() {
        return id;
    }

    public String getMatchmakerMatchId() {
        return matchmakerMatchId;
    }

    public String getName() {
        return name;
    }

    public int getNumPlayers() {
        return numPlayers;
    }

    // Returns the first player whose user id equals the user's id, or null if the user is null or
    // nobody matches.
    public Player getPlayerByUser(User user) {
        if (user != null) {
            for (Player player : getPlayers()) {
                if (player.getUserId().equals(user.getId())) {
                    return player;
                }
            }
        }

        return null;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public long getRandomNumberSeed() {
        return randomNumberSeed;
    }

    // Keeps only the low 32 bits of each seed. For example, 4294967295 becomes -1 and 4294967296
    // becomes 0.
    public int[] getRandomNumberSeeds() {
        if (randomNumberSeeds == null) {
            return null;
        }
        int length = randomNumberSeeds.length;
        int[] newInt = new int[length];
        for (int i = 0; i < length; i++) {
            newInt[i] = (int) (randomNumberSeeds[i] & 0xffffffffL);
        }
        return newInt;
    }

    public boolean getRecordReplay() {
        return recordReplay;
    }

    public String getReplayUrl() {
        return replayUrl;
    }

    // A null list yields a fresh empty list each time, so anything added to that result is not
    // kept.
    public List<Tournament.Rule> getRules() {
        return rules == null ? new ArrayList<Tournament.Rule>() : rules;
    }

    public Date getStartedAt() {
        if (startedAtDate == null && startedAt != null) {
            startedAtDate = PARSER.parse(startedAt, new ParsePosition(0));
        }

        return startedAtDate;
    }

    public long getTournamentId() {return tournamentId;}

    public String getType() {
        return type;
    }

    // False until setSeen is called, or as restored from a parcel.
    public boolean hasBeenSeen() {
        return seen;
    }

    public boolean isBracket() {
        return bracket != null;
    }

    public boolean isCompleted() {
        // Category values are matched exactly and case-sensitively against "COMPLETED"; PENDING
        // works the same way.
        return COMPLETED.equals(getCategory());
    }

    // Custom-server sync and Lanravo-server sync split synchronous matches by whether
    // connectionInfo is present, so a synchronous match is always exactly one of them.
    public boolean isCustomServerSync() {
        return (isSynchronous && connectionInfo != null);
    }

    public boolean isLiveEvent() {
        // A live event is identified by its type, not its category.
        return "UNLIMITED_ENTRY".equals(getType());
    }

    public boolean isPending() {
        return PENDING.equals(getCategory());
    }

    public boolean isRematch() {
        return isRematch;
    }

    public boolean isLanravoServerSync() {
        return (isSynchronous && connectionInfo == null);
    }

    public boolean isStrategyMersenne() {
        return MERSENNE.equals(randomNumberStrategy);
    }

    public boolean isSyncBotMatch() {
        return isSynchronous && connectionInfo != null && connectionInfo.isBotMatch();
    }

    public boolean isSynchronous() {
        return isSynchronous;
    }

    public boolean isTieBreaker() {
        return tie_breaker;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public void setSeen() {
        this.seen = true;
    }

    @Override
    public String toString() {
        // For example, category PENDING, id 12, tournament 7, name Cup and 2 players gives
        // "PENDING [12:7] Cup (2p)".
        return String.format("%s [%s:%s] %s (%dp)", category, id, tournamentId, name, numPlayers);
    }

    // "implementations" for Parceable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the parcel layout; any change must be made identically in
        // Match(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.tournamentId);
        dest.writeString(this.startedAt);
        dest.writeString(this.finishedAt);
        dest.writeString(this.category);
        dest.writeString(this.type);
        dest.writeByte((byte) (this.canChallengeRematch ? 1 : 0));
        dest.writeByte((byte) (this.isRematch ? 1 : 0));
        dest.writeString(this.replayUrl);
        dest.writeString(this.connectToken);
        dest.writeString(this.matchmakerMatchId);
        dest.writeLong(this.randomNumberSeed);
        dest.writeInt(this.numPlayers);
        dest.writeByte((byte) (this.seen ? 1 : 0));
        dest.writeByte((byte) (this.tie_breaker ? 1: 0));
        // A marker byte of 0 or 1 goes before each list so that a null list can be told apart from
        // an empty one when reading.
        if (this.players == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(players);
        }
        if (this.rules == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(rules);
        }
        dest.writeByte((byte) (this.isSynchronous ? 1 : 0));
        dest.writeByte((byte) (this.recordReplay ? 1 : 0));
        dest.writeString(this.randomNumberStrategy);
        // A null array round-trips as null, because Parcel writes a negative length for it.
        dest.writeLongArray(this.randomNumberSeeds);
        dest.writeParcelable(this.bracket, flags);
        // SyncConnectionInfo travels as a Gson JSON string, and a null connection is written as a
        // null string.
        dest.writeString(this.connectionInfo == null ? null : new Gson().toJson(this.connectionInfo));
    }

    protected Match(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.tournamentId = in.readLong();
        this.startedAt = in.readString();
        this.finishedAt = in.readString();
        this.category = in.readString();
        this.type = in.readString();
        this.canChallengeRematch = in.readByte() != 0;
        this.isRematch = in.readByte() != 0;
        this.replayUrl = in.readString();
        this.connectToken = in.readString();
        this.matchmakerMatchId = in.readString();
        this.randomNumberSeed = in.readLong();
        this.numPlayers = in.readInt();
        byte tmpSeen = in.readByte();
        // A byte of 2 is read as false; 0 is false and any other value is true.
        this.seen = tmpSeen == 2 ? false : tmpSeen != 0;
        this.tie_breaker = in.readByte() != 0;
        // Reads the marker byte that writeToParcel put before the list; any value other than 1
        // leaves the list null.
        if (in.readByte() == 1) {
            this.players = new ArrayList<>();
            in.readList(this.players, Player.class.getClassLoader());
        } else {
            this.players = null;
        }
        if (in.readByte() == 1) {
            this.rules = new ArrayList<>();
            in.readList(this.rules, Tournament.Rule.class.getClassLoader());
        } else {
            this.rules = null;
        }
        this.isSynchronous = in.readByte() != 0;
        this.recordReplay = in.readByte() != 0;
        this.randomNumberStrategy = in.readString();
        this.randomNumberSeeds = in.createLongArray();
        this.bracket = in.readParcelable(Bracket.class.getClassLoader());
        String connection = in.readString();
        // Rebuilds the connection info from its JSON only when a string was written.
        this.connectionInfo = connection == null ? null : new Gson().fromJson(connection, SyncConnectionInfo.class);
    }

    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel source) {
            return new Match(source);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    // Records a match's bracket slot; the position feeds getBracketRound.
    public static class Bracket implements Parcelable {

        private String id;
        private Integer position;
        private String expires_at;

        /**
         * The id and position keys must be present; expires_at is read only when its key exists
         * and otherwise stays null.
         */
        protected Bracket(ReadableMap data) {
            id = data.getString("id");
            position = data.getInt("position");
            if (data.hasKey("expires_at")) {
                expires_at = data.getString("expires_at");
            }
        }

        public static Bracket createFromReadableMap(ReadableMap data) {
            return data == null ? null : new Bracket(data);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            // Position is unboxed here, so it must have been set before the bracket is written to
            // a parcel.
            dest.writeInt(this.position);
            dest.writeString(this.expires_at);
        }

        protected Bracket(Parcel in) {
            this.id = in.readString();
            this.position = in.readInt();
            this.expires_at = in.readString();
        }

        public static final Creator<Bracket> CREATOR = new Creator<Bracket>() {
            @Override
            public Bracket createFromParcel(Parcel source) {
                return new Bracket(source);
            }

            @Override
            public Bracket[] newArray(int size) {
                return new Bracket[size];
            }
        };
    }
}
