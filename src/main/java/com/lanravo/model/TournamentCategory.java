/*
 * Groups tournaments under a category with a type, name, description and highlight text, and moves
 * that group across an Android Parcel, handing each tournament to Tournament.CREATOR.
 * writeToParcel and the private Parcel constructor share one field order, name first and the
 * tournament list last. Categories sort by name in descending order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import io.vokal.soong.annotation.Unique;

import java.util.ArrayList;
import java.util.List;

public class TournamentCategory implements Parcelable, Comparable<TournamentCategory> {

  @Unique
  @Expose
  private String type;

  @Expose
  private String name;

  @Expose
  private String description;

  @Expose
  private List<Tournament> tournaments;

  @Expose
  private String highlight_text;

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public List<Tournament> getTournaments() {
    return tournaments;
  }

  public String getType() {
    return type;
  }

  public String getHighlightText() {
    return highlight_text;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(description);
    dest.writeString(type);
    dest.writeString(highlight_text);
    // Each tournament is written with its own writeToParcel; the Parcel constructor reads them
    // back into a fresh list.
    dest.writeTypedList(tournaments);
  }

  private TournamentCategory(Parcel parcel) {
    name = parcel.readString();
    description = parcel.readString();
    type = parcel.readString();
    highlight_text = parcel.readString();
    tournaments = new ArrayList<>();
    parcel.readTypedList(tournaments, Tournament.CREATOR);
  }

  public static Parcelable.Creator<TournamentCategory> CREATOR = new Creator<TournamentCategory>() {
    @Override
    public TournamentCategory createFromParcel(Parcel source) {
      return new TournamentCategory(source);
    }

    @Override
    public TournamentCategory[] newArray(int size) {
      return new TournamentCategory[size];
    }
  };

  @Override
  public int compareTo(TournamentCategory another) {
    // The reversed comparison gives descending order, so categories named B and A sort as B, then
    // A; both names must be non-null or this throws.
    return another.getName().compareTo(name);
  }
}
