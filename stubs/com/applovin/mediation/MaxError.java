/*
 * Stand-in for an ad service error (com.applovin.mediation.MaxError): a code and a message.
 */
package com.applovin.mediation;

public class MaxError {
    /** The ad unit id is missing. */
    public static final int INVALID_AD_UNIT = -1;
    /** showAd was called with no ad loaded. */
    public static final int AD_NOT_READY = -2;

    private final int mCode;
    private final String mMessage;

    public MaxError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + mCode + ", message=" + mMessage + "}";
    }
}
