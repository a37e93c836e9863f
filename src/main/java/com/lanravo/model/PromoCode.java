/*
 * Holds a promotional code's details, read from a React Native bridge map and passed between
 * Android components as a Parcelable. Every field is boxed, so a value can be null. The primitive
 * getters unbox their field, so each one needs that field to be set first, or unboxing throws a
 * NullPointerException.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;

public class PromoCode implements Parcelable {

    @Expose
    private String type;
    /**
     * The map constructor never reads this field, so it stays null until setUses is called or a
     * parcel supplies a value.
     */
    @Expose
    private Integer uses;
    @Expose
    private String code;
    @Expose
    private Double cashAmount;
    @Expose
    private Integer zAmount;
    @Expose
    private Boolean valid;
    @Expose
    private Boolean depositRequired;

    public static PromoCode createFromReadableMap(ReadableMap readableMap) {
        return readableMap != null ? new PromoCode(readableMap): null;
    }

    /**
     * Returns the same value as getCashAmount.
     */
    public double getAmount() {
        return cashAmount;
    }

    public double getCashAmount() {
        return cashAmount;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public Integer getUses() {
        return uses;
    }

    public int getZAmount() {
        return zAmount;
    }

    public boolean isDepositRequired() {
        return depositRequired;
    }

    /**
     * The comparison ignores case, so "percent" also matches. A null type gives false.
     */
    public Boolean isPercent() {
        return "PERCENT".equalsIgnoreCase(getType());
    }

    public boolean isValid() {
        return valid;
    }

    public void setUses(int value) {
        uses = value;
    }

    // ===========================================================
    // Parcelable
    // ===========================================================

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed fields so that nulls survive the round trip. The order
        // must match the Parcel constructor.
        dest.writeString(type);
        dest.writeValue(uses);
        dest.writeString(code);
        dest.writeValue(cashAmount);
        dest.writeValue(zAmount);
        dest.writeValue(valid);
        dest.writeValue(depositRequired);
    }

    public static final Parcelable.Creator<PromoCode> CREATOR = new Parcelable.Creator<PromoCode>() {
        @Override
        public PromoCode createFromParcel(Parcel source) {
            return new PromoCode(source);
        }

        @Override
        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // ===========================================================
    // Constructors
    // ===========================================================

    public PromoCode(){}

    private PromoCode(Parcel parcel) {
        type = parcel.readString();
        uses = (Integer)parcel.readValue(Integer.class.getClassLoader());
        code = parcel.readString();
        cashAmount = (Double)parcel.readValue(Double.class.getClassLoader());
        zAmount = (Integer)parcel.readValue(Integer.class.getClassLoader());
        valid = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
        depositRequired = (Boolean)parcel.readValue(Boolean.class.getClassLoader());

    }

    /**
     * Reads every key without a hasKey check, unlike Player, so the map must contain all six keys
     * with matching types. uses is not read here.
     */
    private PromoCode(ReadableMap readableMap) {
        type = readableMap.getString("type");
        depositRequired = readableMap.getBoolean("deposit_required");
        code = readableMap.getString("code");
        cashAmount = readableMap.getDouble("cash_amount");
        zAmount = readableMap.getInt("z_amount");
        valid = readableMap.getBoolean("valid");
    }
}
