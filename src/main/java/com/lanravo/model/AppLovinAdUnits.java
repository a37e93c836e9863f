/*
 * Parcelable model for ad configuration at one location: the location, keywords, an SDK key and a
 * list of type/unit pairs. Instances come from Gson through the @Expose fields, from a Parcel
 * through CREATOR, or from createFromMap. createFromMap takes a nested map keyed by location whose
 * inner maps map ad type to unit id. getValue flattens the pairs back into a type-to-unit map.
 * writeToParcel and CREATOR must keep the same order: location, keywords, SDK key, then the typed
 * list.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLovinAdUnits implements Parcelable {

    @Expose
    private List<AdUnits> adUnits;

    @Expose
    private String location;

    @Expose
    private String keywords;

    @Expose
    private String applovinSdkKey;

    private Date startsAtDate;
    private Date endsAtDate;

    public AppLovinAdUnits() {
        // The list starts empty, so the private map constructor and CREATOR can add to it
        // directly.
        adUnits = new ArrayList<>();
    }

    public static final Creator<AppLovinAdUnits> CREATOR = new Creator<AppLovinAdUnits>() {
        @Override
        public AppLovinAdUnits createFromParcel(Parcel source) {
            AppLovinAdUnits object = new AppLovinAdUnits();
            object.location = source.readString();
            object.keywords = source.readString();
            object.applovinSdkKey = source.readString();
            // readTypedList fills the list created by the constructor rather than replacing it.
            source.readTypedList(object.adUnits, AdUnits.CREATOR);
            return object;
        }

        @Override
        public AppLovinAdUnits[] newArray(int size) {
            return new AppLovinAdUnits[size];
        }
    };

    /**
     * Returns null for a null map; otherwise it builds one object per outer key, in key-set order.
     * Example: {"home": {"banner": "u1"}} gives one object with location "home" and a single
     * AdUnits("banner", "u1"). A non-String key or a non-Map value fails the cast with
     * ClassCastException.
     */
    public static AppLovinAdUnits[] createFromMap(final Map map) {
        if (map == null) {
            return null;
        }

        List<AppLovinAdUnits> objects = new ArrayList<>();
        Object keys[] = map.keySet().toArray();

        for (Object key : keys) {
            Map unit = (Map<String, String>) map.get(key);
            AppLovinAdUnits object = new AppLovinAdUnits((String) key, unit);
            objects.add(object);
        }

        // The array is sized to the key count, so toArray fills it exactly and returns this same
        // array.
        AppLovinAdUnits[] result = new AppLovinAdUnits[keys.length];

        objects.toArray(result);

        return result;
    }

    public List<AdUnits> getAdUnits() {
        return adUnits;
    }

    public String getApplovinSdkKey() {
        return applovinSdkKey;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLocation() {
        return location;
    }

    /**
     * If two entries share a type, the later one in the list overwrites the earlier one in the
     * result.
     */
    public HashMap<String, String> getValue() {
        HashMap<String, String> value = new HashMap<>();

        for (AdUnits adUnit : adUnits) {
            value.put(adUnit.type, adUnit.unit);
        }

        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(location);
        dest.writeString(keywords);
        dest.writeString(applovinSdkKey);
        dest.writeTypedList(adUnits);
    }

    /**
     * Each inner-map entry becomes one AdUnits (key as type, value as unit). Keywords and the SDK
     * key stay null.
     */
    private AppLovinAdUnits(String location, Map<String, String> adUnits) {
        this();

        this.location = location;

        Object keys[] = adUnits.keySet().toArray();

        for (Object key : keys) {
            String value = adUnits.get(key);
            this.adUnits.add(new AdUnits((String) key, value));
        }
    }

    /**
     * Returns a fixed key that does not depend on the instance's data.
     */
    public String getKey() {
        return "moPubAdInfo";
    }

    /**
     * One ad type paired with its unit id. Its parcel order is type, then unit.
     */
    public static class AdUnits implements Parcelable {
        @Expose
        private String type;

        @Expose
        private String unit;

        public String getType() {
            return type;
        }

        public String getUnit() {
            return unit;
        }

        public AdUnits() {}

        public AdUnits(String type, String unit) {
            this.type = type;
            this.unit = unit;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AdUnits> CREATOR = new Creator<AdUnits>()
        {
            @Override
            public AdUnits createFromParcel(final Parcel source)
            {

                AdUnits object = new AdUnits();
                object.type = source.readString();
                object.unit = source.readString();

                return object;
            }

            @Override
            public AdUnits[] newArray(final int size)
            {
                return new AdUnits[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(unit);
        }
    }
}
