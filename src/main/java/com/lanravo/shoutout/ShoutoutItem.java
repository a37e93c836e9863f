/*
 * Wraps one Shoutout as a list item of view type 0. It is parcelled by writing the shoutout as a
 * nested Parcelable and restored by reading it back.
 */
package com.lanravo.shoutout;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Shoutout;
import com.lanravo.widget.AdapterItem;

/**
 * One shoutout row of the list.
 */
public class ShoutoutItem implements AdapterItem {

    public static final int VIEW_TYPE = 0;

    public final Shoutout shoutout;

    public ShoutoutItem(Shoutout shoutout) {
        this.shoutout = shoutout;
    }

    protected ShoutoutItem(Parcel in) {
        // Reads the shoutout using Shoutout's class loader, matching the single writeParcelable
        // call in writeToParcel. The read and the write must stay symmetric for parcelling to
        // restore the item.
        shoutout = in.readParcelable(Shoutout.class.getClassLoader());
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(shoutout, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShoutoutItem> CREATOR = new Parcelable.Creator<ShoutoutItem>() {
        @Override
        public ShoutoutItem createFromParcel(Parcel source) {
            return new ShoutoutItem(source);
        }

        @Override
        public ShoutoutItem[] newArray(int size) {
            return new ShoutoutItem[size];
        }
    };
}
