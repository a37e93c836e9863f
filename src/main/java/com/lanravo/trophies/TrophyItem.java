/*
 * Parcelable list rows for the trophy adapter. Each subclass reports a view type, which the
 * adapter uses to pick a layout. Each also writes its trophies to a Parcel so that saved rows can
 * be rebuilt, reading them back in the same field order they were written.
 */
package com.lanravo.trophies;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Trophy;
import com.lanravo.widget.AdapterItem;

/**
 * One row of the trophy list: a single card in portrait, two cards side by side in landscape.
 */
public abstract class TrophyItem implements AdapterItem {

    /**
     * getViewType returns one of these; the adapter inflates the landscape layout for 1 and the
     * portrait layout otherwise.
     */
    public static final int VIEW_TYPE_PORTRAIT = 0;
    public static final int VIEW_TYPE_LANDSCAPE = 1;

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written contents.
        return 0;
    }

    public static class Portrait extends TrophyItem {
        public final Trophy trophy;

        public Portrait(Trophy trophy) {
            this.trophy = trophy;
        }

        protected Portrait(Parcel in) {
            // Trophy's class loader lets the parcel find the Trophy class when unmarshalling.
            trophy = in.readParcelable(Trophy.class.getClassLoader());
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_PORTRAIT;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(trophy, flags);
        }

        /**
         * Android finds this static field by the name CREATOR to rebuild a Portrait from a parcel.
         */
        public static final Parcelable.Creator<Portrait> CREATOR = new Parcelable.Creator<Portrait>() {
            @Override
            public Portrait createFromParcel(Parcel source) {
                return new Portrait(source);
            }

            @Override
            public Portrait[] newArray(int size) {
                return new Portrait[size];
            }
        };
    }

    /**
     * trophyR is null when the row holds only one trophy.
     */
    public static class Landscape extends TrophyItem {
        public final Trophy trophyL;
        public final Trophy trophyR;

        public Landscape(Trophy trophyL, Trophy trophyR) {
            this.trophyL = trophyL;
            this.trophyR = trophyR;
        }

        protected Landscape(Parcel in) {
            // These must be read in the same order writeToParcel writes them; swapping them would
            // swap the two cards on restore. A null trophyR is written as a null parcelable and
            // reads back as null.
            trophyL = in.readParcelable(Trophy.class.getClassLoader());
            trophyR = in.readParcelable(Trophy.class.getClassLoader());
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_LANDSCAPE;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(trophyL, flags);
            dest.writeParcelable(trophyR, flags);
        }

        public static final Parcelable.Creator<Landscape> CREATOR = new Parcelable.Creator<Landscape>() {
            @Override
            public Landscape createFromParcel(Parcel source) {
                return new Landscape(source);
            }

            @Override
            public Landscape[] newArray(int size) {
                return new Landscape[size];
            }
        };
    }
}
