package com.lanravo.model;

import com.lanravo.Lanravo;
import com.lanravo.util.ContraUtils;

import okhttp3.Response;

/**
 * One server error from the JSON array the server sends with a failed request, e.g.
 * [{"name": "PERMISSION_DENIED", "message": "...", "param": "email"}].
 */
public class Error {
    public String name;
    public String message;
    public String param;

    /**
     * Reads the first error of the response body, or null when there is none or the body is not an
     * error array. The body is peeked, so it can still be read by whoever receives the response.
     */
    public static Error fromResponse(Response response) {
        try {
            // peekBody with Long.MAX_VALUE copies the whole body and leaves the original unread. A
            // single object instead of an array fails to parse.
            Error[] errors = Lanravo.GSON.fromJson(response.peekBody(Long.MAX_VALUE).string(), Error[].class);
            // An empty array [] also gives null.
            if (errors != null && errors.length > 0) {
                return errors[0];
            }
        } catch (Exception e) {
            // Read and parse failures both end here and return null.
            ContraUtils.log("Error", "w", "failed to parse error object from response");
        }
        return null;
    }
}
