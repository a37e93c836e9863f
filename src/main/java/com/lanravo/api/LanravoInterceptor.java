/*
 * Adds device, session and fingerprint headers to outgoing HTTP requests and, for hosts ending in
 * ".platform.example", runs a loop that retries the request as the server's reply requires. The
 * OkHttp path builds headers in addLanravoHeaders, sends the request, and checks the status and
 * error name to pick an outcome: stop, refresh the token through apiCommon and resend, show the
 * disabled-app screen, or fetch a forced location and resend once. The Retrofit path adds a
 * similar header set. All instances share the device, game and package values, which are static
 * fields filled through the setters. A nested ETag interceptor keeps per-URL ETags so later
 * requests can be conditional.
 */
package com.lanravo.api;

import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.util.DateUtils;
import com.facebook.react.modules.network.NetworkInterceptorCreator;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.report.AppFingerprint;
import com.lanravo.report.AttestationVerifier;
import com.lanravo.activity.AppDisabledActivity;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.model.Error;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoConstants;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RequestInterceptor;

/**
 * Serves both Retrofit 1 (RequestInterceptor) and OkHttp (Interceptor). Only the auth token is per
 * instance; every other setter writes a static field that all instances share.
 */
public class LanravoInterceptor implements RequestInterceptor, Interceptor {

    public static final String TAG = "LANRAVO_INTERCEPTOR";


    /**
     * Used as milliseconds by Thread.sleep, both for the token-refresh wait and for the pause
     * between failed attempts.
     */
    private static final int RETRY_DEFAULT = 1500;
    /**
     * Caps how many token refreshes a 401 can trigger in one call to intercept.
     */
    private static final int MAX_API_ATTEMPTS = 2;
    /**
     * Caps the total attempts when sending throws, including the first attempt.
     */
    private static final int MAX_SERVER_ATTEMPTS = 3;
    private static final String DEVICE_TIME_ERROR = "INVALID_DEVICE_TIME";
    private static final String OUT_OF_DATE_PROMPT = "out.of.date.prompt";

    /**
     * React Native network factory that hands out the same interceptor instance on every call
     * after the first.
     */
    public static class Creator implements NetworkInterceptorCreator {
        private static LanravoInterceptor sLanravoInterceptor;

        @Override
        public Interceptor create() {
            if(sLanravoInterceptor == null) sLanravoInterceptor = new LanravoInterceptor();
            return sLanravoInterceptor;
        }
    }


    /**
     * intercept calls this for platform hosts without a null check, so setApiCommon must run
     * before the first such request.
     */
    private static ApiCommon apiCommon;

    /**
     * Compared by exact string equality with the parsed error name, whatever the status code. A
     * match ends the retry loop and returns that response.
     */
    private static final String[] NO_RETRY_ERRORS = {
            "JOIN_NEEDS_FULL_REG",
            "INVALID_JOINTOURNAMENT_REQUEST",
            "JOIN_ALREADY_PLAYING_SYNC",
            "JOIN_INSUFFICIENT_FUND",
            "DEPOSIT_ERROR",
            "DEPOSIT_DUPLICATE_PAYMENT_INFO",
            "OFFER_EXPIRED",
            "DEPOSIT_BAD_OFFER",
            "DEPOSIT_PROMO_INVALID",
            "DEPOSIT_PENDING_WITHDRAWAL",
            "CREDIT_CARD_DEPOSIT_DISABLED",
            "INVALID_USER_ID",
            "PARAMETER_VALIDATION_ERROR",
            "DEPOSIT_EXCEEDED_MAX_REJECTED_TRANSACTIONS"
    };

    /**
     * Has one permit. The thread that takes it starts a forced location update, and the update's
     * callback releases it.
     */
    private static Semaphore sLocationSemaphore = new Semaphore(1);

    private static String deviceId;
    private static String gameId;
    private static String packageId;
    private static String location;
    private static String acceptLanguage;
    private static String MACAddress;
    private static String serverURL;
    private String mAuth;

    /**
     * Releasing the permit unblocks every thread waiting in acquireUninterruptibly, so they can go
     * on to read the refreshed last location.
     */
    private static void releaseLocationSemaphore(String forcedLocation) throws Exception {
        sLocationSemaphore.release();
    }

    private static String RestAPIFailureEvent = "REST_API_FAILURE";
    private static String RestAPISuccessEvent = "REST_API_SUCCESS";

    public void trackAnalyticsForRequest(Request originalRequest, Response response) {

        // Chosen from whether a response exists. intercept only calls this with a non-null
        // response, so from there it always records a success event.
        String eventName = (response == null) ? RestAPIFailureEvent : RestAPISuccessEvent;

        String path = "";
        if (originalRequest.url().encodedPath() != null) {
            path = originalRequest.url().encodedPath();
        }

        String baseURL = "";
        if (originalRequest.url().host() != null) {
            baseURL = originalRequest.url().host();
        }

        String error = "";
        if (response == null) {
            error = "There was an error";
        }

        Double roundtrip = null;
        // Time since the queue-date header was stamped in addLanravoHeaders. A header stamped 350
        // ms before this line gives 350.0. Each attempt re-stamps it, so only the last attempt is
        // measured.
        if (originalRequest.headers().get("X-Lanravo-Request-Queue-Date") != null) {
            Date queuedTime = DateUtils.parseISO8601Date(originalRequest.headers().get("X-Lanravo-Request-Queue-Date"));
            roundtrip = (double) (new Date().getTime() - queuedTime.getTime());
        }

        Double retryCount = null;
        // Stays null unless the request already carries this header. The shown code never adds it.
        if (originalRequest.headers().get("X-Lanravo-Request-Retry-Count") != null) {
            retryCount = Double.parseDouble(originalRequest.headers().get("X-Lanravo-Request-Retry-Count"));
        }

        Double contentLength = null;
        // The Content-Length header parsed as a double, for example "2048" becomes 2048.0. When
        // the header is absent the value stays null.
        if (response.headers().get("Content-Length") != null) {
            contentLength = Double.parseDouble(response.headers().get("Content-Length"));
        }

        String statusCode = String.valueOf(response.code());

        Map<String, String> stringProperties = new HashMap<>();
        stringProperties.put("path", path);
        stringProperties.put("baseURL", baseURL);
        stringProperties.put("statusCode", statusCode);
        stringProperties.put("error", error);

        Map<String, Double> numericProperties = new HashMap<>();
        numericProperties.put("roundtrip", roundtrip);
        numericProperties.put("retryCount", retryCount);
        numericProperties.put("contentLength", contentLength);

        // An absent header is still sent as a key mapped to null, so every event has the same
        // three numeric keys.
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent(eventName, stringProperties, numericProperties);
    }

    /**
     * Returns a copy of the request with the full header set. Builder.header replaces any earlier
     * value, so running it again on a request that already has these headers overwrites them
     * instead of duplicating them.
     */
    private Request addLanravoHeaders(Request request) {
        LanravoPreferences preferences = LanravoPreferences.instance();
        Request.Builder builder = request.newBuilder();

        // Add location to header.
        String lastLocation = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
        // The location header is skipped while no location is known. It is not set to empty.
        if (lastLocation != null) {
            builder = builder.header("X-Lanravo-Location", lastLocation);
        }

        // The Authorization value comes from getAuthHeader at build time. The retry loop reads the
        // token again right after this, to tell later whether a refresh changed it.
        Request newRequest = builder
                .header("Authorization", getAuthHeader())
                .header("Lanravo-Fingerprint-Token", AppFingerprint.buildToken(LanravoApplicationDelegate.getContext(), deviceId, false))
                .header("Lanravo-Fingerprint-Extended-Token", AppFingerprint.buildToken(LanravoApplicationDelegate.getContext(), deviceId, true))
                .header("X-Lanravo-Sdk-Version", "28.0.17")
                .header("X-Lanravo-Ota-Version", preferences.getOTAVersion())
                .header("X-Lanravo-Device-Id", deviceId)
                .header("X-Lanravo-Platform", "Android")
                .header("X-Lanravo-OS-Version", Build.VERSION.RELEASE)
                .header("X-Lanravo-Device", Build.MODEL)
                .header("Content-Type", "application/json")
                .header("X-Lanravo-Game", gameId)
                .header("X-Lanravo-Android-Package-Id", packageId)
                .header("Accept-Language", acceptLanguage)
                .header("Lanravo-Timezone-Offset", com.lanravo.util.DateUtils.getTimeZoneOffset(new Date()))
                .header("X-Lanravo-Request-Queue-Date", DateUtils.formatISO8601Date(new Date()))
                .removeHeader("User-Agent")
                .header("User-Agent", getUserAgent())
                .build();

        ContraUtils.log(TAG, "d", String.format(Locale.getDefault(), "addLanravoHeaders complete -> [Game: %s, %s]", gameId, newRequest.url()));
        return newRequest;
    }

    /**
     * Requests to other hosts go straight through. Platform requests go through the header and
     * retry loop below.
     */
    @Override
    @SuppressWarnings("checkstyle:MagicNumber")
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // A host that is empty or some variation of the word "null" is rejected without a retry
        String host = request.url().host();
        if (request.url() == null || host.equals("") || host.equals("null") || host.equals("undefined")) {
            ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Invalid request, please try again");
            // Code 0 is not a real HTTP status, so callers can tell this local failure apart from
            // a server reply. No network call is made.
            return new Response.Builder().code(0).protocol(Protocol.HTTP_1_1).message("LanravoInterceptor Failure").body(body).request(request).build();
        }

        // If the host is not something like "42.ts.platform.example" or "qa.platform.example", just carry on
        if (!host.endsWith(".platform.example")) {
            Response response = null;

            try {
                // Non-platform requests get no added headers and no retries. An IOException
                // reaches the caller unchanged.
                response = chain.proceed(request);

                ContraUtils.log(getClass().getSimpleName(), "d", String.format("REQUEST %s", request.url().toString()));
                ContraUtils.log(getClass().getSimpleName(), "d", String.format("RESPONSE %d", response.code()));

                if (response != null) {
                    return response;
                } else {
                    ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Unable to contact server, please try again");
                    return new Response.Builder().code(0).protocol(Protocol.HTTP_1_1).message("LanravoInterceptor Failure").body(body).request(request).build();
                }
            } catch (IOException e) {
                // Pass the network error on to the caller
                throw e;
            }
        }

        Response response = null;

        // retryCount counts attempts that threw an exception. accessTokenAttempTimes counts token
        // refreshes. The loop stops as soon as either one passes its cap.
        int retryCount = 1;
        int retryRequestedTime = RETRY_DEFAULT;
        int accessTokenAttempTimes = 1;

        while (retryCount <= MAX_SERVER_ATTEMPTS && accessTokenAttempTimes <= MAX_API_ATTEMPTS) {
            try {

                // Wait while the ApiCommon is refreshing the token.
                if (apiCommon.isRefreshingToken()) {
                    // Neither counter changes here, so the thread keeps sleeping in this loop
                    // until the refresh finishes.
                    Thread.sleep(retryRequestedTime);
                    continue;
                }

                // Impute request with Authentication header and client/device specific headers.
                Request newRequest = addLanravoHeaders(request);
                // Read right after the headers are built, so it holds the token this attempt
                // actually sends.
                String currentAuth = getAuthHeader();

                // OkHttp does not let an interceptor call proceed again while the previous
                // response is still open, so the old response is closed before resending.
                if (response != null) {
                    response.close();
                }
                response = chain.proceed(newRequest);

                if (response.headers() != null) {
                    // Check for retry-after header from server if there is one.
                    String httpHeaderRetryTime = response.header("X-Lanravo-Retry-After");
                    if (httpHeaderRetryTime != null) {
                        // Overrides the pause before the next attempt, in milliseconds. A value
                        // that is not a number throws, is caught below, and counts as a failed
                        // attempt.
                        retryRequestedTime = Integer.valueOf(httpHeaderRetryTime);
                    }

                    int statusCode = response.code();
                    // Any 2xx status is treated as final. Other statuses fall through to the
                    // checks below, in the order written.
                    boolean isFinalResponse = (statusCode >= 200 && statusCode < 300);

                    // Only a 401 response is retried; a 403 or stale location error is handled once
                    if (isFinalResponse || isDeclinedDepositResponse(response) || isNonRetryErrorResponse(response)) {
                        // The final response or an error we don't want to reattempt, stop retrying
                        break;

                    } else if (response.code() == 401) {

                        // The currentAuth is equal to what we have tried before which means there isn't any update from refresh.
                        if (currentAuth.equals(getAuthHeader())) {
                            // Refreshes only if the token is still the one this attempt sent. If
                            // another thread already replaced it, the request is resent with the
                            // new token and no refresh is counted.
                            apiCommon.refreshToken();
                            // With two 401s in a row and no token change elsewhere, this reaches
                            // 3, the loop ends, and the second 401 is returned to the caller.
                            accessTokenAttempTimes++;
                        }
                        // Resends at once, without sleeping. The refreshing-token check at the top
                        // of the loop then waits for the refresh to finish.
                        continue;

                    } else if (response.code() == 403) {
                        // No continue follows, so the loop ends at the break below and the 403
                        // response is returned after handling.
                        handleForbiddenStatusCode(request, response);

                    } else if (isStaleLocationResponse(response)) {
                        ContraUtils.log(getClass().getSimpleName(), "i", "Received Stale Location Error");
                        // Only the first thread to see a stale location starts the forced update.
                        // Other threads fail tryAcquire and just wait for the release.
                        if (sLocationSemaphore.tryAcquire()) {
                            LanravoApplicationDelegate.getLocationUtils().getForceUpdatedLocation(forcedLocation -> releaseLocationSemaphore(forcedLocation));
                        }
                        // Blocks until the forced-update callback returns the permit, then gives
                        // it back at once, so the semaphore ends with one permit again.
                        sLocationSemaphore.acquireUninterruptibly();
                        location = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
                        sLocationSemaphore.release();
                        ContraUtils.log(getClass().getSimpleName(), "i", String.format("Retry Location Header: %s", request.header("X-Lanravo-Location")));

                        // Update new location header.
                        request = addLanravoHeaders(request);
                        response.close();
                        response = chain.proceed(request);

                    }
                }

            } catch (Exception e) {
                // Any exception lands here, including an interrupted sleep, an HTTP failure, or a
                // bad retry-after header.
                ContraUtils.log(LanravoInterceptor.class.getSimpleName(), "e", e, "Request failed; request: " + request.toString());
                // The attempt count goes up before the test. Three failures in a row give 2
                // (sleep), then 3 (sleep), then 4, which throws.
                if (++retryCount <= MAX_SERVER_ATTEMPTS) {
                    try {
                        Thread.sleep(retryRequestedTime);
                        continue;
                    } catch (InterruptedException ex) {
                        ContraUtils.log(LanravoInterceptor.class.getSimpleName(), "e", ex, "Interrupted Exception");
                    }
                }
                // Wraps the failure in an IOException, as OkHttp's Interceptor contract requires,
                // and keeps the original as its cause.
                throw new IOException(e.getMessage(), e);
            }
            // Reached by every attempt that neither continues nor throws. Statuses such as 500 are
            // therefore returned after a single try.
            break;
        }

        if (response != null) {
            // Analytics are recorded only for the final response, with the request as last
            // rebuilt.
            trackAnalyticsForRequest(request, response);
            return response;
        } else {
            ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Unable to contact server, please try again");
            return new Response.Builder()
                    .code(0)
                    .protocol(Protocol.HTTP_1_1)
                    .body(body)
                    .message("LanravoInterceptor Failure")
                    .request(request)
                    .build();
        }
    }

    /**
     * Retrofit 1 path. Unlike addLanravoHeaders, it also sends Lanravo-secure and X-Lanravo-State,
     * and it adds headers rather than replacing them.
     */
    @Override
    public void intercept(RequestFacade requestFacade) {
        requestFacade.addHeader("Authorization", getAuthHeader());

        // Add location to header.
        String location = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
        if (location != null) {
            requestFacade.addHeader("X-Lanravo-Location", location);
        }

        LanravoPreferences preferences = LanravoPreferences.instance();

        requestFacade.addHeader("Lanravo-Fingerprint-Token", AppFingerprint.buildToken(LanravoApplicationDelegate.getContext(), deviceId, false));
        requestFacade.addHeader("Lanravo-Fingerprint-Extended-Token", AppFingerprint.buildToken(LanravoApplicationDelegate.getContext(), deviceId, true));
        // Sends "1" or "0" according to the attestation check at the moment the request is built.
        requestFacade.addHeader("Lanravo-secure", AttestationVerifier.isAttestationValid() ? "1" : "0");

        requestFacade.addHeader("X-Lanravo-State", String.valueOf(preferences.getDeviceState()));
        requestFacade.addHeader("X-Lanravo-Ota-Version", preferences.getOTAVersion());
        requestFacade.addHeader("X-Lanravo-Sdk-Version", "28.0.17");
        requestFacade.addHeader("X-Lanravo-Device-Id", deviceId);
        requestFacade.addHeader("X-Lanravo-Platform", "Android");
        requestFacade.addHeader("X-Lanravo-OS-Version", Build.VERSION.RELEASE);
        requestFacade.addHeader("X-Lanravo-Device", android.os.Build.MODEL);
        requestFacade.addHeader("X-Lanravo-Game", gameId);
        requestFacade.addHeader("X-Lanravo-Android-Package-Id", packageId);
        requestFacade.addHeader("Lanravo-Timezone-Offset", com.lanravo.util.DateUtils.getTimeZoneOffset(new Date()));
        requestFacade.addHeader("Accept-Language", acceptLanguage);
        requestFacade.addHeader("User-Agent", getUserAgent());
    }

    /**
     * Formats "<packageId>/<app version> (<model>, Android <release>)". It is built again for
     * every request, so a version change shows up right away.
     */
    private String getUserAgent() {
        LanravoPreferences preferences = LanravoPreferences.instance();
        return String.format("%s/%s (%s, Android %s)",
                packageId,
                preferences.getApplicationVersion(),
                android.os.Build.MODEL,
                Build.VERSION.RELEASE);
    }

    /**
     * Does nothing while the disabled screen is already showing, which stops repeated 403s from
     * opening it again.
     */
    private void handleForbiddenStatusCode(Request request, Response response) {
        if (AppDisabledActivity.isPresented()) {
            return;
        }

        // Path segments are matched whole, so a path like /api/settings matches and /api/settings2
        // does not.
        HttpUrl requestUrl = request.url();

        // Oauth requests and cdn hosts are left alone on a 403 (Forbidden) Status Code
        if (!requestUrl.pathSegments().contains("oauth") && !requestUrl.host().contains("cdn")) {
            // A forbidden settings request displays the AppDisabledActivity
            if (requestUrl.pathSegments().contains("settings")) {
                // Without a parseable error body, the mode stays binary-disabled and the screen
                // gets no server message.
                Error error = Error.fromResponse(response);
                LanravoConstants.AppDisabledMode mode = LanravoConstants.AppDisabledMode.BINARY_DISABLED_MODE;
                if (error != null) {
                    // The error name is compared ignoring case, unlike the exact matches in the
                    // other error checks.
                    if (DEVICE_TIME_ERROR.equalsIgnoreCase(error.name)) {
                        mode = LanravoConstants.AppDisabledMode.INVALID_DEVICE_TIME;
                    }
                }

                // Prefers the loading screen and falls back to the home screen as the activity to
                // launch from.
                AppCompatActivity currentActivity = LoadingActivity.getInstance();
                if (currentActivity == null) {
                    currentActivity = HomeActivity.getHomeActivity();
                }
                final Intent intent = new Intent(currentActivity, AppDisabledActivity.class);
                intent.putExtra(LanravoConstants.AppDisabledMode.class.getSimpleName(), mode.name());
                intent.putExtra(AppDisabledActivity.EXTRA_SERVER_ERROR_MESSAGE, error != null ? error.message : null);

                if (currentActivity != null) {
                    currentActivity.startActivityForResult(intent, AppDisabledActivity.BINARY_DISABLED_ON_INTERCEPTOR_REQUEST);
                } else {
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // non-activity context such as the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LanravoApplicationDelegate.getContext().startActivity(intent);
                }

            } else {
                // A 403 on any other platform path only triggers a settings refresh. The response
                // is still returned to the caller.
                if (apiCommon != null) {
                    apiCommon.refreshSettings();
                }
            }
        }
    }

    /**
     * True only for a 422 whose error name is exactly DEPOSIT_ERROR.
     */
    private boolean isDeclinedDepositResponse(Response response) {
        if (response.code() != 422) {
            return false;
        }
        Error error = Error.fromResponse(response);
        if (error == null) {
            return false;
        }
        return "DEPOSIT_ERROR".equals(error.name);
    }

    /**
     * True only for a 409 whose error name is one of the three location errors. Any other 409
     * falls through to the final break.
     */
    private boolean isStaleLocationResponse(Response response) {
        if (response.code() != 409) {
            return false;
        }
        Error error = Error.fromResponse(response);
        if (error == null) {
            return false;
        }
        return "JOIN_STALE_LOCATION".equals(error.name)
                || "JOIN_NO_LOCATION".equals(error.name)
                || "JOIN_NO_CASH_LOCATION".equals(error.name);
    }

    /**
     * Checks the error name whatever the status code, so even a 401 carrying a listed name stops
     * the loop before any token refresh.
     */
    private boolean isNonRetryErrorResponse(Response response) {
        Error error = Error.fromResponse(response);
        if (error == null) {
            return false;
        }
        String responseErrorName = error.name;
        for (String arrayError : NO_RETRY_ERRORS) {
            if (responseErrorName.equals(arrayError)) {
                return true;
            }
        }

        return false;
    }


    public void setApiCommon(ApiCommon api) {
        apiCommon = api;
    }

    /**
     * Writes a static field through this, so the value applies to every instance, including the
     * one the Creator shares.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMACAddress(String mac) {
        this.MACAddress = mac;
    }

    public void setAcceptLanguage(String language) {
        this.acceptLanguage = language;
    }

    /**
     * Synchronized together with getAuthHeader, so the 401 comparison in intercept sees the latest
     * token set by any thread.
     */
    public synchronized void setAuthHeader(String token) {
        mAuth = token;
    }

    public synchronized String getAuthHeader() {
        return mAuth;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    /**
     * Sends the stored ETag as if-none-match and saves any non-empty ETag that comes back, keyed
     * by the full URL string including the query.
     */
    @Singleton
    public static class ETagInterceptor implements Interceptor {
        private static final String IF_NONE_MATCH = "if-none-match";
        private static final String E_TAG = "ETag";

        @Inject
        PreferencesManager.LanravoManager mLanravoManager;

        @Inject
        LanravoAssetManager mAssetManager;

        @Inject
        ETagInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            String url = request.url().toString();

            // The key is the exact URL text, so the same path with a different query gets its own
            // entry.
            if (mLanravoManager.hasETag(url)) {
                request = request.newBuilder()
                        .addHeader(IF_NONE_MATCH, mLanravoManager.getETag(url))
                        .build();
            }

            // Whether the reply is a 304 or a fresh body, the caller receives it unchanged. Only
            // the stored ETag is updated.
            Response response = chain.proceed(request);
            String eTag = response.header(E_TAG);
            if (eTag != null && !eTag.equals("")) {
                mLanravoManager.updateETag(url, eTag);
            }

            return response;
        }
    }
}
