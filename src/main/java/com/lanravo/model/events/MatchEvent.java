/*
 * Carries one Match through an Android Parcel: writeToParcel stores it with writeValue and the
 * Parcel constructor, reached via CREATOR, reads it back with readValue.
 */
package com.lanravo.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Match;

public class MatchEvent implements Parcelable {
    public Match match;


    public MatchEvent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.match);
    }

    public MatchEvent(Match match) {
        this.match = match;
    }

    protected MatchEvent(Parcel in) {
        // readValue resolves the stored class with the thread's context class loader; a null match
        // written by writeValue comes back as null.
        this.match = (Match) in.readValue(Thread.currentThread().getContextClassLoader());
    }

    public static final Parcelable.Creator<MatchEvent> CREATOR = new Parcelable.Creator<MatchEvent>() {
        @Override
        public MatchEvent createFromParcel(Parcel source) {
            return new MatchEvent(source);
        }

        @Override
        public MatchEvent[] newArray(int size) {
            return new MatchEvent[size];
        }
    };
}
