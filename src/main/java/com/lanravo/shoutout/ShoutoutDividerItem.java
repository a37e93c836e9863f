/*
 * A stateless list item of view type 1 that the shoutout adapter shows as a divider row. It writes
 * nothing to a parcel and is rebuilt empty from one.
 */
package com.lanravo.shoutout;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.widget.AdapterItem;

/**
 * The divider row between two shoutouts.
 */
public class ShoutoutDividerItem implements AdapterItem {

    public static final int VIEW_TYPE = 1;

    public ShoutoutDividerItem() {
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    /**
     * Nothing is written because the item has no fields, and createFromParcel correspondingly
     * reads nothing back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShoutoutDividerItem> CREATOR = new Parcelable.Creator<ShoutoutDividerItem>() {
        @Override
        public ShoutoutDividerItem createFromParcel(Parcel source) {
            return new ShoutoutDividerItem();
        }

        @Override
        public ShoutoutDividerItem[] newArray(int size) {
            return new ShoutoutDividerItem[size];
        }
    };
}
