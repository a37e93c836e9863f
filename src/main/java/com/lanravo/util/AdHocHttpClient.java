/*
 * Wraps a blocking OkHttp GET so callers always receive a Response rather than an exception. A
 * failed call or an unparsable URL yields a synthetic response with code 0, the error message and
 * a fixed body text.
 */
package com.lanravo.util;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Singleton
public class AdHocHttpClient {

    static final String RANDOM_DEFAULT_URL = "http://random.default.com/";

    @Inject
    OkHttpClient mClient;

    public AdHocHttpClient(OkHttpClient client) {
        mClient = client;
    }

    @Inject
    AdHocHttpClient() {
    }

    /**
     * OkHttp's Response.Builder refuses to build without a request or message, hence the request
     * argument and the empty-string fallback.
     */
    private Response defaultResponse(Request request, String errorMessage) {
        return new Response.Builder()
                .code(0)
                .message(errorMessage == null ? "" : errorMessage)
                .body(ResponseBody.create(
                        MediaType.parse("application/json"),
                        "Unable to contact server, please try again"))
                .request(request)
                .protocol(Protocol.HTTP_2)
                .build();
    }

    public Response defaultResponse(String errorMessage) {
        // Supplies a placeholder URL because a Response needs a request even when none could be
        // built.
        return defaultResponse(new Request.Builder().url(RANDOM_DEFAULT_URL).build(), errorMessage);
    }

    public Response get(String urlString) {
        Request request = null;
        try {
            // Build request
            request = new Request.Builder().url(urlString).build();
            // Make sure Client exists.
            if (mClient == null) {
                // Used when the no-argument constructor ran without injection; created once and
                // kept.
                mClient = new OkHttpClient();
            }
            // Initiate request
            return mClient.newCall(request).execute();
        } catch (IOException httpCallFailed) {
            return defaultResponse(request, httpCallFailed.getMessage());
        } catch (IllegalArgumentException urlParseFailed) {
            return defaultResponse(urlParseFailed.getMessage());
        }
    }
}
