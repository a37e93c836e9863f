/*
 * Holds a user's identity, profile links, cash, bonus and z balances, support-message state and an
 * optional TicketzInfo. An instance is built from a React Native ReadableMap, rebuilt from an
 * Android Parcel, or made empty through the no-arg constructor. The ReadableMap constructor turns
 * every absent or null key into an empty string, zero or false. The Parcel path instead carries
 * nulls across with presence bytes and tri-state marker bytes. The getters for boxed numbers and
 * flags read null as 0 or false. writeToParcel and the Parcel constructor must handle fields in
 * exactly the same sequence, and the nested TicketzInfo follows the same two construction paths.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;
import com.lanravo.util.ReadableMapUtils;

public class User implements Parcelable {

    @Expose private String id;
    @Expose private String username;
    @Expose private String avatarUrl;
    @Expose private String flagUrl;
    /**
     * The balances are boxed so that "no value" stays distinct from zero through a Parcel round
     * trip; only the getters collapse null to 0.
     */
    @Expose private Double cashBalance;
    @Expose private Double bonusBalance;
    @Expose private Long zBalance;
    @Expose private String email;
    /**
     * This flag is a primitive, so it is parcelled as a plain 0/1 byte with no null marker, unlike
     * the Boolean fields below.
     */
    @Expose private boolean canUpdateUsername;
    @Expose private Boolean emailVerified;
    @Expose private Integer unreadSupportMessageCount;
    @Expose private Boolean showSupportMessages;
    @Expose private TicketzInfo ticketz;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public double getBonusBalance() {
        // Null reads as 0, for example on an instance from the no-arg constructor or updateEmail.
        return (bonusBalance == null) ? 0 : bonusBalance;
    }

    public boolean getCanUpdateUsername() {
        return canUpdateUsername;
    }

    public double getCashBalance() {
        return (cashBalance == null) ? 0 : cashBalance;
    }

    /**
     * A null map gives a null User rather than an empty one, so callers must check the result; any
     * non-null map goes to the defaulting constructor.
     */
    public static User createFromReadableMap(ReadableMap dataMap) {
        if (dataMap == null) {
            return null;
        }
        return new User(dataMap);
    }

    public String getEmail() {
        return email;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getId() {
        return id;
    }

    public TicketzInfo getTicketzInfo() {
        return ticketz;
    }

    public int getUnreadSupportMessageCount() {
        return (unreadSupportMessageCount == null) ? 0 : unreadSupportMessageCount;
    }

    public String getUsername() {
        return username;
    }

    public long getZBalance() {
        return (zBalance == null) ? 0 : zBalance;
    }

    public boolean isEmailVerified() {
        // Null counts as unverified.
        return emailVerified != null && emailVerified;
    }

    public void setCashBalance(double cashBalance) {
        this.cashBalance = cashBalance;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setZBalance(long zBalance) {
        this.zBalance = zBalance;
    }

    public boolean shouldShowSupportMessages() {
      return (showSupportMessages == null) ? false : showSupportMessages;
    }

    @Override
    public String toString() {
        return "User{"
                + "id=" + id + ","
                + "username=" + username + ","
                + "cashBalance=" + cashBalance + ","
                + "bonusBalance=" + bonusBalance + ","
                + "zBalance=" + zBalance + ","
                + "email=" + email + ","
                + "emailVerified=" + emailVerified
                + "}";
    }

    /**
     * Builds a User with only email set, leaving id and username null, not "", and every balance
     * null, so the getters report 0 and false.
     */
    public static User updateEmail(String email) {
        User user = new User();
        user.email = email;
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is the Parcel format; inserting or reordering a field here without
        // the same change in User(Parcel) shifts every later read.
        dest.writeString(this.id);
        dest.writeString(this.username);
        dest.writeByte(this.canUpdateUsername ? (byte) 1 : (byte) 0);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.flagUrl);
        dest.writeString(this.email);
        // Each nullable number gets a presence byte: 0 alone for null, or 1 followed by the value;
        // for example, a cashBalance of 5.0 writes byte 1 and then double 5.0.
        if (this.cashBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.cashBalance);
        }
        if (this.bonusBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.bonusBalance);
        }
        if (this.zBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.zBalance);
        }
        if (this.unreadSupportMessageCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.unreadSupportMessageCount);
        }
        // A byte of 2 marks a null Boolean
        if (this.emailVerified == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte(this.emailVerified ? (byte) 1 : (byte) 0);
        }
        if (this.showSupportMessages == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte(this.showSupportMessages ? (byte) 1 : (byte) 0);
        }
        // writeValue writes a type tag before the value, so a null ticketz comes back as null and
        // a non-null one is rebuilt through TicketzInfo.CREATOR.
        dest.writeValue(this.ticketz);
    }

    protected User(Parcel in) {
        this.id = in.readString();
        this.username = in.readString();
        // Any nonzero byte reads as true.
        this.canUpdateUsername = in.readByte() != 0;
        this.avatarUrl = in.readString();
        this.flagUrl = in.readString();
        this.email = in.readString();
        // The presence byte decides whether a value follows; reading the double unconditionally
        // would misalign every field after it.
        this.cashBalance = (in.readByte() == 0) ? null : in.readDouble();
        this.bonusBalance = (in.readByte() == 0) ? null : in.readDouble();
        this.zBalance = (in.readByte() == 0) ? null : in.readLong();
        this.unreadSupportMessageCount = (in.readByte() == 0) ? null : in.readInt();
        byte tmpEmailVerified = in.readByte();
        // Decodes the tri-state byte: 2 gives null, 1 gives true and 0 gives false.
        this.emailVerified = tmpEmailVerified == 2 ? null : tmpEmailVerified != 0;
        byte tmpShowSupportMessages = in.readByte();
        this.showSupportMessages =
                tmpShowSupportMessages == 2 ? null : tmpShowSupportMessages != 0;
        // Passing TicketzInfo's class loader lets readValue locate that class and its CREATOR.
        this.ticketz = (TicketzInfo) in.readValue(TicketzInfo.class.getClassLoader());
    }

    public User() {
    }

    /**
     * Android rebuilds User instances from a Parcel through this static CREATOR field.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Apart from id and ticketz, each field takes the map value only when the key is present and
     * non-null, and otherwise falls back to "", 0 or false, so these fields are never null on a
     * map-built User.
     */
    protected User(ReadableMap dataMap) {
        this.id = ReadableMapUtils.getLongString(dataMap, "id", "");
        this.username = dataMap.hasKey("username") && !dataMap.isNull("username")
                ? dataMap.getString("username") : "";
        this.canUpdateUsername = dataMap.hasKey("can_update_username")
                && !dataMap.isNull("can_update_username") && dataMap.getBoolean("can_update_username");
        this.avatarUrl = dataMap.hasKey("avatar_url") && !dataMap.isNull("avatar_url")
                ? dataMap.getString("avatar_url") : "";
        this.flagUrl = dataMap.hasKey("flag_url") && !dataMap.isNull("flag_url")
                ? dataMap.getString("flag_url") : "";
        this.email = dataMap.hasKey("email") && !dataMap.isNull("email")
                ? dataMap.getString("email") : "";
        this.cashBalance = dataMap.hasKey("cash_balance") && !dataMap.isNull("cash_balance")
                ? dataMap.getDouble("cash_balance") : 0;
        this.bonusBalance = dataMap.hasKey("bonus_balance") && !dataMap.isNull("bonus_balance")
                ? dataMap.getDouble("bonus_balance") : 0;
        // The value is read as a double and cast, which truncates toward zero; for example, 12.9
        // becomes 12.
        this.zBalance = dataMap.hasKey("z_balance") && !dataMap.isNull("z_balance")
                ? (long) dataMap.getDouble("z_balance") : 0;
        this.unreadSupportMessageCount = dataMap.hasKey("unread_support_message_count")
                && !dataMap.isNull("unread_support_message_count")
                ? dataMap.getInt("unread_support_message_count") : 0;
        // The result here is always true or false, never null, so a map-built User never writes
        // marker byte 2 for these flags.
        this.emailVerified = dataMap.hasKey("email_verified") && !dataMap.isNull("email_verified")
                && dataMap.getBoolean("email_verified");
        this.showSupportMessages = dataMap.hasKey("show_support_messages")
                && !dataMap.isNull("show_support_messages")
                && dataMap.getBoolean("show_support_messages");
        // Ticketz stays null when the key is absent or null, and the nested map is parsed by the
        // TicketzInfo map constructor.
        this.ticketz = dataMap.hasKey("ticketz") && !dataMap.isNull("ticketz")
                ? new TicketzInfo(dataMap.getMap("ticketz")) : null;
    }

    /**
     * Holds a ticket balance, current and next multipliers, and progress toward a goal. Every
     * field is a primitive, so its Parcel form has no presence bytes and missing map keys simply
     * become 0.
     */
    public static class TicketzInfo implements Parcelable {
        @Expose private long balance;
        @Expose private double multiplier;
        @Expose private double nextMultiplier;
        @Expose private long progress;
        @Expose private long goal;

        protected TicketzInfo(Parcel in) {
            this.balance = in.readLong();
            this.multiplier = in.readDouble();
            this.nextMultiplier = in.readDouble();
            this.progress = in.readLong();
            this.goal = in.readLong();
        }

        public long getBalance() {
            return balance;
        }

        public long getGoal() {
            return goal;
        }

        public double getMultiplier() {
            return multiplier;
        }

        public double getNextMultiplier() {
            return nextMultiplier;
        }

        public long getProgress() {
            return progress;
        }

        public static final Creator<TicketzInfo> CREATOR = new Creator<TicketzInfo>() {
            @Override
            public TicketzInfo createFromParcel(Parcel source) {
                return new TicketzInfo(source);
            }

            @Override
            public TicketzInfo[] newArray(int size) {
                return new TicketzInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write sequence must match the read sequence in TicketzInfo(Parcel).
            dest.writeLong(this.balance);
            dest.writeDouble(this.multiplier);
            dest.writeDouble(this.nextMultiplier);
            dest.writeLong(this.progress);
            dest.writeLong(this.goal);
        }

        protected TicketzInfo(ReadableMap dataMap) {
            // Balance is read as a double and truncated, so 7.5 becomes 7, while progress and goal
            // below are read with getInt and widened to long.
            this.balance = dataMap.hasKey("balance") && !dataMap.isNull("balance")
                    ? (long) dataMap.getDouble("balance") : 0L;
            this.multiplier = dataMap.hasKey("multiplier") && !dataMap.isNull("multiplier")
                    ? dataMap.getDouble("multiplier") : 0.0;
            this.nextMultiplier = dataMap.hasKey("next_multiplier")
                    && !dataMap.isNull("next_multiplier")
                    ? dataMap.getDouble("next_multiplier") : 0.0;
            this.progress = dataMap.hasKey("progress") && !dataMap.isNull("progress")
                    ? (long) dataMap.getInt("progress") : 0L;
            this.goal = dataMap.hasKey("goal") && !dataMap.isNull("goal")
                    ? (long) dataMap.getInt("goal") : 0L;
        }
    }
}
