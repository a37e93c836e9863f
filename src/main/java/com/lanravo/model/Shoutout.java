package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A shoutout (a taunt shown on the profile) from GET /v1/users/{id}/shoutouts: its text, its price
 * in Z and whether the user owns it. The same class is the PATCH body that buys one or makes an
 * owned one the active shoutout; the fields left null are not sent.
 */
public class Shoutout implements Parcelable {

    @Expose
    private String id;
    @Expose
    private String text;
    /**
     * The fields are boxed so that unset ones stay null and are left out of a PATCH body.
     */
    @Expose
    private Integer price;
    @Expose
    private Boolean owned;
    @Expose
    private Boolean active;

    /**
     * This constructor is private. Bodies come from the two factories, and parsed instances from
     * Gson or the parcel.
     */
    private Shoutout() {
    }

    /**
     * Body that makes an owned shoutout the user's active one.
     */
    public static Shoutout createActivateShoutOut() {
        Shoutout shoutout = new Shoutout();
        shoutout.active = true;
        return shoutout;
    }

    /**
     * Body that buys a shoutout with Z.
     */
    public static Shoutout createBuyShoutOut() {
        Shoutout shoutout = new Shoutout();
        shoutout.owned = true;
        return shoutout;
    }

    public String getId() {
        return id;
    }

    public int getPrice() {
        // A missing price reads as 0.
        return price == null ? 0 : price;
    }

    public String getText() {
        return text;
    }

    public boolean isOwned() {
        // A null value counts as not owned.
        return owned != null && owned;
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
        dest.writeString(text);
        // writeValue tags each value, so null boxed fields come back null.
        dest.writeValue(price);
        dest.writeValue(owned);
        dest.writeValue(active);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A change to one must be made
     * in the other.
     */
    protected Shoutout(Parcel in) {
        id = in.readString();
        text = in.readString();
        price = (Integer) in.readValue(Integer.class.getClassLoader());
        owned = (Boolean) in.readValue(Boolean.class.getClassLoader());
        active = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<Shoutout> CREATOR = new Parcelable.Creator<Shoutout>() {
        @Override
        public Shoutout createFromParcel(Parcel in) {
            return new Shoutout(in);
        }

        @Override
        public Shoutout[] newArray(int size) {
            return new Shoutout[size];
        }
    };
}
