/*
 * Stand-in for an ad of the ad service (com.applovin.mediation.MaxAd). The stand-in ads have no
 * creative and carry no values from an ad server: only their ad unit id.
 */
package com.applovin.mediation;

public class MaxAd {
    private final String mAdUnitId;

    public MaxAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /** No creative is served here. */
    public String getCreativeId() {
        return null;
    }

    /** No ad server sets values on these ads. */
    public String getAdValue(String key) {
        return null;
    }
}
