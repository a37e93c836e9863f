/*
 * Carries a list of matches and three totals through an Android Parcel. writeToParcel and the
 * Parcel constructor must keep the same order: totalCash, totalZ, totalTicketz, a presence byte,
 * then the list.
 */
package com.lanravo.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Match;

import java.util.ArrayList;
import java.util.List;

public class MatchSummaryEvent implements Parcelable {
  public List<Match> matches;
  public double totalCash;
  public int totalZ;
  public int totalTicketz;


  public MatchSummaryEvent() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(this.totalCash);
    dest.writeInt(this.totalZ);
    dest.writeInt(this.totalTicketz);
    // The flag byte lets the reader restore a null list as null rather than as an empty list.
    if (matches == null) {
      dest.writeByte((byte)0);
    } else {
      dest.writeByte((byte)1);
      dest.writeList(this.matches);
    }
  }

  protected MatchSummaryEvent(Parcel in) {
    this.totalCash = in.readDouble();
    this.totalZ = in.readInt();
    this.totalTicketz = in.readInt();
    if (in.readByte() == 1) {
      // readList appends into the list it is given, so an empty ArrayList is created first; any
      // flag other than 1 leaves matches null.
      this.matches = new ArrayList<>();
      in.readList(this.matches, Thread.currentThread().getContextClassLoader());
    } else {
      this.matches = null;
    }
  }

  public static final Parcelable.Creator<MatchSummaryEvent> CREATOR = new Parcelable.Creator<MatchSummaryEvent>() {
    @Override
    public MatchSummaryEvent createFromParcel(Parcel source) {
      return new MatchSummaryEvent(source);
    }

    @Override
    public MatchSummaryEvent[] newArray(int size) {
      return new MatchSummaryEvent[size];
    }
  };
}
