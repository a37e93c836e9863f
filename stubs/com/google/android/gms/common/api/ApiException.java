/*
 * Stand-in for Play services' API failure (com.google.android.gms.common.api.ApiException): a
 * status code and a message.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /** The service the API needs is not there. */
    public static final int API_NOT_CONNECTED = 17;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
