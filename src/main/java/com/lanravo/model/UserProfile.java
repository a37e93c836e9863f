/*
 * Carries a user's profile as Gson-exposed fields: trophies, games, wins, streak, match-history
 * strings, shoutout and a join date string. It moves between Android components through a Parcel,
 * using one fixed field sequence in writeToParcel and CREATOR.createFromParcel. The joined text is
 * parsed lazily into a Date by a shared UTC formatter, and the result is cached on the instance.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UserProfile implements Parcelable {
    @Expose private String id;
    @Expose private String username;
    @Expose private String joined;
    @Expose private String avatar_url;
    @Expose private String flag_url;
    @Expose private String shoutout;
    @Expose private int trophies_awarded;
    @Expose private int trophies_earned;
    @Expose private int trophies_total;
    @Expose private int total_games_played;
    @Expose private String[] trophy_case;
    @Expose private int wins;
    @Expose private int win_streak;
    @Expose private String recent_match_history;
    @Expose private String pvp_match_history;

    /**
     * A single formatter is shared by all instances. Fixing the locale to Locale.US keeps parsing
     * of the yyyy-MM-dd pattern independent of the device locale.
     */
    public static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    static {
        // Set once at class load, so a date-only string is read as midnight UTC rather than
        // midnight in the device's time zone.
        PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String getAvatarUrl() {
        return avatar_url;
    }

    public String getFlagUrl() {
        return flag_url;
    }

    public String getId() {
        return id;
    }

    public String getJoined() {
        return joined;
    }

    private Date joinedDate;

    /**
     * parse with a ParsePosition returns null instead of throwing when the text does not match,
     * and it ignores any text after the date. On a null result the cache stays null, so the next
     * call parses again.
     */
    public Date getJoinedDate() {
        if (joinedDate == null) {
            joinedDate = PARSER.parse(joined, new ParsePosition(0));
        }
        return joinedDate;
    }

    public String getPvpMatchHistory() {
        return pvp_match_history;
    }

    public String getRecentMatchHistory() {
        return recent_match_history;
    }

    public String getShoutout() {
        return shoutout;
    }

    public int getTotalGamesPlayed() {
        return total_games_played;
    }

    public int getTrophiesAwarded() {
        return trophies_awarded;
    }

    public int getTrophiesEarned() {
        return trophies_earned;
    }

    public int getTrophiesTotal() {
        return trophies_total;
    }

    public String[] getTrophyCase() {
        return trophy_case;
    }

    public String getUsername() {
        return username;
    }

    public int getWinStreak() {
        return win_streak;
    }

    public int getWins() {
        return wins;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the Parcel format, with flag_url written last; createFromParcel must
        // read the same fields in the same sequence.
        dest.writeString(this.id);
        dest.writeString(this.username);
        dest.writeString(this.joined);
        dest.writeString(this.avatar_url);
        dest.writeString(this.shoutout);
        dest.writeInt(this.total_games_played);
        dest.writeInt(this.trophies_awarded);
        dest.writeInt(this.trophies_earned);
        dest.writeInt(this.trophies_total);
        // writeStringArray records the length, or -1 for null, so createStringArray restores
        // either the array or null.
        dest.writeStringArray(this.trophy_case);
        dest.writeInt(this.wins);
        dest.writeInt(this.win_streak);
        dest.writeString(this.recent_match_history);
        dest.writeString(this.pvp_match_history);
        dest.writeString(this.flag_url);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            // Fields are filled directly on an instance from the implicit no-arg constructor, in
            // the same sequence writeToParcel used. joinedDate stays null until getJoinedDate is
            // called.
            UserProfile profile = new UserProfile();
            profile.id = source.readString();
            profile.username = source.readString();
            profile.joined = source.readString();
            profile.avatar_url = source.readString();
            profile.shoutout = source.readString();
            profile.total_games_played = source.readInt();
            profile.trophies_awarded = source.readInt();
            profile.trophies_earned = source.readInt();
            profile.trophies_total = source.readInt();
            profile.trophy_case = source.createStringArray();
            profile.wins = source.readInt();
            profile.win_streak = source.readInt();
            profile.recent_match_history = source.readString();
            profile.pvp_match_history = source.readString();
            profile.flag_url = source.readString();
            return profile;
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
