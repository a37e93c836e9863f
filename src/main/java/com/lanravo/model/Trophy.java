package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.lanravo.Lanravo;

/**
 * A trophy of a user (GET /v1/users/{id}/trophies): what it is, the progress toward its goal, its
 * prize and its state ("AWARDED" when it can be claimed, "CLAIMED" once claimed). The same class
 * is the PATCH body that claims one; the fields left null are not sent.
 */
public class Trophy implements Parcelable {

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private String pictureUrl;
    @Expose
    private Prize prize;
    @Expose
    private String state;
    /**
     * progress and goal are boxed, so either may be null when the server leaves it out. Callers of
     * getProgress and getGoal must allow for that.
     */
    @Expose
    private Integer progress;
    @Expose
    private Integer goal;

    private Trophy() {
    }

    /**
     * Body that claims an awarded trophy.
     */
    public static Trophy createClaimTrophy() {
        Trophy trophy = new Trophy();
        // This is the spelling that isClaimed tests for.
        trophy.state = "CLAIMED";
        return trophy;
    }

    public String getDescription() {
        return description;
    }

    public Integer getGoal() {
        return goal;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public Prize getPrize() {
        return prize;
    }

    public Integer getProgress() {
        return progress;
    }

    public String getState() {
        return state;
    }

    public boolean isClaimed() {
        // The test ignores case, so "claimed" counts too. A null state is not claimed.
        return "CLAIMED".equalsIgnoreCase(state);
    }

    /**
     * The trophy as JSON, in the server's field names.
     */
    @Override
    public String toString() {
        return Lanravo.GSON.toJson(this);
    }

    /**
     * A trophy's prize: its type ("ticketz", "Z" or "cash") and amount.
     */
    public static class Prize {
        @Expose
        private String type;
        /**
         * This is a primitive, so it is 0 when the response leaves it out.
         */
        @Expose
        private float amount;

        public float getAmount() {
            return amount;
        }

        public String getType() {
            return type;
        }
    }

    // ===========================================================
    // Parcelable
    // ===========================================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(pictureUrl);
        // This is a presence byte. 1 is followed by the prize's type and amount, and 0 by nothing,
        // so a null prize survives the parcel.
        dest.writeByte((byte) (prize != null ? 1 : 0));
        if (prize != null) {
            dest.writeString(prize.type);
            dest.writeFloat(prize.amount);
        }
        dest.writeString(state);
        // writeValue tags each value, so a null progress or goal comes back null.
        dest.writeValue(progress);
        dest.writeValue(goal);
    }

    /**
     * Fields are read in the order writeToParcel writes them. A Prize is rebuilt only when the
     * presence byte is non-zero.
     */
    protected Trophy(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        pictureUrl = in.readString();
        if (in.readByte() != 0) {
            prize = new Prize();
            prize.type = in.readString();
            prize.amount = in.readFloat();
        }
        state = in.readString();
        progress = (Integer) in.readValue(Integer.class.getClassLoader());
        goal = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Trophy> CREATOR = new Parcelable.Creator<Trophy>() {
        @Override
        public Trophy createFromParcel(Parcel in) {
            return new Trophy(in);
        }

        @Override
        public Trophy[] newArray(int size) {
            return new Trophy[size];
        }
    };
}
