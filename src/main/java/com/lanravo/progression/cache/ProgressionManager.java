/*
 * Validates, rate-limits and sends progression get and update requests, answering gets from
 * ProgressionCache where it can. getUserData records an analytics event and calls fetchUserData,
 * which puts fresh cache hits into pendingValues and asks the API only for the missing keys, or
 * for every key in the DefaultPlayerData namespace. createMergedCallback snapshots those hits and
 * the namespace; on success handleResponse parses the body, adds the hits, re-caches the set and
 * reports it. updateUserData sends stringified values and, on success, evicts the updated keys.
 * Rate-limit counters are static and shared by every instance; requestedKeys and currentNamespace
 * are per instance and restored by each callback.
 */
package com.lanravo.progression.cache;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.ProgressionApi;
import com.lanravo.model.ProgressionApiResponse;
import com.lanravo.progression.ProgressionCallback;
import com.lanravo.progression.ProgressionMetadata;
import com.lanravo.progression.ProgressionNamespace;
import com.lanravo.progression.ProgressionRequestException;
import com.lanravo.progression.ProgressionValue;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Handles and validates progression requests
 */
public class ProgressionManager {
    private static final String LOG_TAG = "Progression";
    /**
     * Guards requestCount and windowStartMillis while checkRateLimit reads and updates them.
     */
    private static final Object rateLimitLock = new Object();
    private static boolean enabled;
    /**
     * Calls counted in the current window, including rejected ones.
     */
    private static int requestCount;
    /**
     * Start of the current rate-limit window; starting at 0 makes the very first call open a new
     * window.
     */
    private static long windowStartMillis;
    // Default datetime used if the date received during json parsing is empty
    private final String defaultDateUpdated = "1970-01-01T00:00:00.000Z";
    /**
     * Analytics event names chosen per namespace by trackGetEvent and trackUpdateEvent.
     */
    private final String playerDataGetEventName = "PLAYERDATA_GET_API_REQUEST";
    private final String playerDataUpdateEventName = "PLAYERDATA_UPDATE_API_REQUEST";
    private final String virtualGoodGetEventName = "VIRTUALGOOD_GET_API_REQUEST";
    private final String virtualGoodUpdateEventName = "VIRTUALGOOD_UPDATE_API_REQUEST";
    private final String playerDataDefaultGetEventName = "PLAYERDATADEFAULT_GET_API_REQUEST";
    /**
     * Created lazily in isUserLoggedIn on first use.
     */
    private LanravoUserPreferences userPreferences;
    /**
     * Cache hits collected by fetchUserData; the merged callback copies and clears them when it
     * is created.
     */
    private Map<String, ProgressionValue> pendingValues = new HashMap<>();
    /**
     * Keys of the latest update; after a successful update handleResponse evicts them from the
     * cache.
     */
    private List<String> requestedKeys = new ArrayList<>();
    /**
     * Namespace handleResponse uses when caching or evicting; callbacks restore their own copy
     * before calling it.
     */
    private String currentNamespace = null;
    private LanravoPreferences preferences;

    public ProgressionManager() {
        preferences = LanravoPreferences.instance(LanravoApplicationDelegate.getContext());
        // The cache lifetime is static, so each new manager resets it for the whole process from
        // preferences.
        ProgressionCache.cacheTimeMinutes = preferences.getProgressionCacheTimeMinutes();
    }

    /**
     * Creates the default callback for handling progression API responses
     */
    private Callback<Response> createUserDataCallback(final ProgressionCallback externalCallback) {
        // Snapshots taken now, because another call on this instance may change requestedKeys and
        // currentNamespace before the response arrives; success writes them back so the right keys
        // are evicted.
        final List<String> keys = new ArrayList<>(requestedKeys);
        final String namespace = currentNamespace;
        return new Callback<Response>() {
            @Override
            public void success(Response networkResponse, Response response) {
                // Uses whichever of the two responses is non-null.
                Response body = networkResponse == null ? response : networkResponse;
                requestedKeys.clear();
                requestedKeys.addAll(keys);
                currentNamespace = namespace;
                // includeCachedData is false, so the body is not parsed and the update path only
                // evicts keys.
                handleResponse(body, false, null, externalCallback);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, externalCallback);
            }
        };
    }

    private boolean isUserLoggedIn() {
        if (preferences == null) {
            preferences = LanravoPreferences.instance(LanravoApplicationDelegate.getContext());
        }
        if (userPreferences == null) {
            userPreferences = LanravoUserPreferences.instance(LanravoApplicationDelegate.getContext());
        }
        // Both a current user id and a username must be stored.
        return preferences.getCurrentUserId() != null && userPreferences.getUsername() != null;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Fixed-window limiter: the count rises before the check, so rejected calls use up quota too.
     * With a limit of 5 and a 60-second interval, the sixth call within 60 s of the window start
     * returns false, and the first call 60 s or more after it resets the count to 1.
     */
    private boolean checkRateLimit() {
        synchronized (rateLimitLock) {
            requestCount++;
            if (preferences == null) preferences = LanravoPreferences.instance(LanravoApplicationDelegate.getContext());
            // Seconds to milliseconds; an interval of 0 makes diff always reach the window, so
            // every call is allowed.
            int windowMillis = preferences.getProgressionRateLimitIntervalSeconds() * 1000;
            long diff = System.currentTimeMillis() - windowStartMillis;
            if (diff >= windowMillis) {
                requestCount = 1;
                windowStartMillis = System.currentTimeMillis();
                return true;
            } else {
                return requestCount <= preferences.getProgressionRateLimitMaxRequests();
            }
        }
    }

    /**
     * Creates a callback for handling merged responses (cached + network)
     */
    private Callback<Response> createMergedCallback(final ProgressionCallback externalCallback) {
        // Merge developer keys
        final HashMap<String, ProgressionValue> values = new HashMap<>(pendingValues);
        // Cleared so the next fetch starts empty; this callback owns the copy.
        pendingValues.clear();
        final String namespace = currentNamespace;
        return new Callback<Response>() {
            @Override
            public void success(Response networkResponse, Response response) {
                Response body = networkResponse == null ? response : networkResponse;

                // body is null only when fetchUserData calls success(null, null) itself because
                // every key was fresh in the cache.
                if (body != null) {
                    currentNamespace = namespace;
                    handleResponse(body, true, values, externalCallback);
                } else {  // If we have all cached and nothing from the network, return immediately
                    // This path skips re-caching, so the cached entries keep their earlier
                    // dateCached stamps.
                    externalCallback.success(values);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, externalCallback);
            }
        };
    }

    public void reset() {
        // Clears the count and cache but keeps windowStartMillis, so the current window restarts
        // its quota from zero.
        requestCount = 0;
        ProgressionCache.clearCache();
    }

    public void getUserData(String key_namespace, List<String> keys,
                            final ProgressionCallback externalCallback) {
        Map<String, String> properties = new HashMap<>();
        // The result property is the number of keys asked for, not the number returned.
        properties.put("result", String.valueOf(keys.size()));
        trackGetEvent(key_namespace, properties);
        fetchUserData(key_namespace, keys, false, externalCallback);
    }

    private void fetchUserData(String key_namespace, List<String> keys, boolean isAutoload, final ProgressionCallback externalCallback) {
        try {
            // Gets pass ignoreKeyLimit as true, so the 25-key limit does not apply; getUserData
            // passes isAutoload false, which keeps the rate limit in force.
            boolean validRequest = validateRequestState(keys.size(), true, isAutoload, externalCallback);

            if (validRequest) {
                // Set before the callback is built, since createMergedCallback captures it.
                currentNamespace = key_namespace;
                ProgressionApi api = LanravoApplicationDelegate.getApiClient().progression();
                boolean performServerRequest = false;

                // For default namespace, just build the list and make single network request
                StringBuilder keyBuilder = new StringBuilder();
                // Default-namespace keys skip the cache lookup and all go to the network.
                if (key_namespace.equals(ProgressionNamespace.DefaultPlayerData.name())) {
                    for (String key : keys) {
                        // Keys are percent-encoded, commas included, then joined: ["a b", "c"]
                        // builds "a%20b,c,", trimmed below to "a%20b,c".
                        keyBuilder.append(Uri.encode(key)).append(",");
                    }
                    performServerRequest = true;
                } else {
                    // Try to fill from cache
                    for (String key : keys) {
                        ProgressionValue cachedValue = ProgressionCache.getFreshValue(key_namespace, key);
                        if (cachedValue != null) {
                            // Hits wait in pendingValues until createMergedCallback copies them.
                            pendingValues.put(key, cachedValue);
                        } else {
                            keyBuilder.append(Uri.encode(key)).append(",");
                            performServerRequest = true;
                        }
                    }
                }

                // Drop the trailing comma
                if (keyBuilder.length() > 1)
                {
                    // Removes the comma appended after the last key.
                    keyBuilder.deleteCharAt(keyBuilder.length() - 1);
                }

                // Only perform network request if there are keys not cached
                if (performServerRequest) {
                    // Performing a network request for the keys not cached
                    api.getProgressionUserData(key_namespace, keyBuilder.toString(),
                            createMergedCallback(externalCallback));
                } else {
                    // do not perform a network request, but return the fully cached data through the callback
                    createMergedCallback(externalCallback).success(null, null);
                }
            } else {
                // validateRequestState has already reported the reason through the callback.
                ContraUtils.log(LOG_TAG, "e", "getUserData aborted");
            }
        } catch (Exception ex) {
            ContraUtils.log(LOG_TAG, "e", ex, "Error fetching user progression data");
            // Any exception, such as one from a null namespace, reaches the caller as a failure
            // instead of propagating.
            externalCallback.failure(ex);
        }
    }

    private void trackUpdateEvent(String key_namespace, Map<String, String> properties) {
        // Only PlayerData and InGameItems updates are tracked; other namespaces send no event.
        if (key_namespace.equals(ProgressionNamespace.PlayerData.name())) {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent(playerDataUpdateEventName, properties, null);
        } else if (key_namespace.equals(ProgressionNamespace.InGameItems.name())) {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent(virtualGoodUpdateEventName, properties, null);
        }
    }

    public void updateUserData(final String key_namespace, final Map<String, Object> developerKeys,
                               final ProgressionCallback externalCallback) {
        try {
            Map<String, String> properties = new HashMap<>();
            properties.put("result", String.valueOf(developerKeys.size()));
            trackUpdateEvent(key_namespace, properties);

            // Updates enforce the rate limit and the 25-key limit, and reject the literal
            // namespace "Default".
            boolean validateRequest = validateNamespaceAndRequest(key_namespace, developerKeys.size(), false, false, externalCallback);
            if (validateRequest) {
                ProgressionApi api = LanravoApplicationDelegate.getApiClient().progression();
                // Recorded before the request so createUserDataCallback snapshots these keys and
                // this namespace.
                requestedKeys.clear();
                requestedKeys.addAll(developerKeys.keySet());
                currentNamespace = key_namespace;

                //Converting Object values to String
                final Map<String, String> data = new HashMap<>();
                for (String key : developerKeys.keySet()) {
                    if (developerKeys.containsKey(key)) {
                        // A null value throws here; the catch below reports it through failure.
                        data.put(key, developerKeys.get(key).toString());
                    }
                }

                api.updateProgressionUserData(key_namespace, data, createUserDataCallback(externalCallback));
            } else {
                ContraUtils.log(LOG_TAG, "e", "updateUserData aborted");
            }
        } catch (Exception ex) {
            ContraUtils.log(LOG_TAG, "e", ex, "Error updating user progression data");
            externalCallback.failure(ex);
        }
    }

    /**
     * Handles responses from the get/update user progression data API methods
     *
     * @param response         The response
     * @param includeCachedData Determines if the response body is parsed and the cached data is added to it
     * @param cachedData       set of cached ProgressionValues
     * @param callback         Callback to resolve with the response data
     */
    private void handleResponse(Response response, boolean includeCachedData, HashMap<String, ProgressionValue> cachedData,
                                ProgressionCallback callback) {
        if (callback != null) {
            try {
                // Any 2xx status counts as success.
                if (response.getStatus() >= 200 && response.getStatus() < 300) {
                    if (includeCachedData) {
                        // If this is a GET request, then parse response
                        byte[] bytes = ((TypedByteArray) response.getBody()).getBytes();
                        String body = new String(bytes);
                        ProgressionApiResponse result = parseResponse(body);

                        // If there are cached values, add them into the developer keys.
                        if (cachedData != null) {
                            for (String key : cachedData.keySet()) {
                                // Cached hits are added on top of the parsed values; on a key
                                // clash the cached value wins.
                                result.developerKeys.put(key, cachedData.get(key));
                            }
                        }

                        // Always cache
                        ProgressionCache.cacheValues(currentNamespace, result.developerKeys);

                        // Send to callback
                        callback.success(result.developerKeys);
                    } else {
                        // An update returns no values; evicting the written keys makes the next
                        // get fetch them from the server.
                        ProgressionCache.removeValues(currentNamespace, requestedKeys);
                        callback.success(null);
                    }
                } else if (response.getStatus() == 422) {
                    callback.failure(ProgressionRequestException.status422());
                } else {
                    // Other statuses become a generic error carrying the status code and reason.
                    callback.failure(ProgressionRequestException.httpError(response));
                }
            } catch (Exception ex) {
                callback.failure(ex);
            }
        } else {
            // Without a callback the outcome can only be logged.
            ContraUtils.log(LOG_TAG, "e", "externalCallback is null");
        }
    }

    private void handleError(RetrofitError error, ProgressionCallback callback) {
        if (callback != null) {
            // Network errors are wrapped in a plain Exception whose message comes from
            // getErrorMessage.
            callback.failure(new Exception(getErrorMessage(error)));
        }
    }

    private boolean validateNamespaceAndRequest(String namespace, int numKeys, boolean ignoreKeyLimit, boolean ignoreRateLimit, ProgressionCallback callback) {
        // Compares against the literal "Default", not ProgressionNamespace.DefaultPlayerData.
        if (namespace.equals("Default")) {
            ContraUtils.log(LOG_TAG, "e", "validateRequest failed: Incorrect namespace.");
            callback.failure(ProgressionRequestException.defaultNamespace());
            return false;
        }
        return validateRequestState(numKeys, ignoreKeyLimit, ignoreRateLimit, callback);
    }

    private boolean validateRequestState(int numKeys, boolean ignoreKeyLimit, boolean ignoreRateLimit, ProgressionCallback callback) {

        // Checks run in a fixed order: rate limit, login, key limit, key count; the first that
        // fails sends one failure to the callback and returns false. Skipping the rate limit also
        // skips its counter update.
        if (ignoreRateLimit || checkRateLimit()) {
            // If user is not logged in, respond immediately
            if (isUserLoggedIn()) {
                if (ignoreKeyLimit || isWithinKeyLimit(numKeys)) {
                    // Zero keys are rejected even when the key limit is ignored.
                    if (numKeys > 0) {
                        return true;
                    } else {
                        ContraUtils.log(LOG_TAG, "e", "validateRequest failed: No keys provided");
                        callback.failure(ProgressionRequestException.noKeysProvided());
                        return false;
                    }
                } else {
                    ContraUtils.log(LOG_TAG, "e", "validateRequest failed: more than 25 keys");
                    callback.failure(ProgressionRequestException.tooManyKeys());
                    return false;
                }
            } else {
                ContraUtils.log(LOG_TAG, "e", "validateRequest failed: User not logged in");
                callback.failure(ProgressionRequestException.notLoggedIn());
                return false;
            }
        } else {
            ContraUtils.log(LOG_TAG, "e", "validateRequest failed: Rate limited");
            callback.failure(ProgressionRequestException.rateLimited());
            return false;
        }
    }

    /**
     * Returns true if the number of keys is 25 or fewer
     */
    private boolean isWithinKeyLimit(int numKeys) {
        // The limit is inclusive: 25 keys pass, 26 fail.
        return numKeys <= 25;
    }

    /**
     * Expects {"key_namespace": ..., "payload": {key: {developer_value, developer_value_type,
     * date_updated, display_name, meta}}}; a missing field throws, and handleResponse reports it
     * as a failure.
     */
    private ProgressionApiResponse parseResponse(String jsonString) {
        JsonElement element = JsonParser.parseString(jsonString);
        JsonObject object = element.getAsJsonObject();

        // Get the key_namespace value
        String keyNamespace = object.get("key_namespace").getAsString();

        // Get the payload object
        JsonObject payload = object.get("payload").getAsJsonObject();

        HashMap<String, ProgressionValue> valueMap = new HashMap<>();

        // A new formatter per call; the pattern matches a literal Z, and the UTC zone makes that
        // suffix read as UTC.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (Map.Entry<String, JsonElement> entry : payload.entrySet()) {
            JsonObject valueObject = entry.getValue().getAsJsonObject();
            String key = entry.getKey();
            String valueString = valueObject.get("developer_value").getAsString();
            String valueType = valueObject.get("developer_value_type").getAsString();
            String dateUpdated = valueObject.get("date_updated").getAsString();
            String displayName = valueObject.get("display_name").getAsString();
            // meta is turned back into JSON text and decoded by Gson into ProgressionMetadata.
            String metaObject = valueObject.get("meta").toString();
            ProgressionMetadata meta = Lanravo.GSON.fromJson(metaObject, ProgressionMetadata.class);
            // An empty date becomes the epoch instead of failing to parse.
            if (dateUpdated.length() == 0) {
                dateUpdated = defaultDateUpdated;
            }

            Date date = null;
            try {
                // A malformed date is only logged and leaves dateUpdated null, so one bad field
                // does not fail the response.
                date = sdf.parse(dateUpdated);
            } catch (ParseException ex) {
                ContraUtils.log(LOG_TAG, "d", "Error parsing user data JSON: " + ex.getLocalizedMessage());
            }

            // dateCached stays null here; ProgressionCache.cacheValues sets it.
            ProgressionValue progressionValue = new ProgressionValue();
            progressionValue.value = valueString;
            progressionValue.valueType = valueType;
            progressionValue.dateUpdated = date;
            progressionValue.displayName = displayName;
            progressionValue.meta = meta;

            // Store in map
            valueMap.put(key, progressionValue);
        }

        // Create response object
        ProgressionApiResponse progressionApiResponse = new ProgressionApiResponse();
        // keyNamespace is stored, but handleResponse caches under currentNamespace.
        progressionApiResponse.keyNamespace = keyNamespace;
        progressionApiResponse.developerKeys = valueMap;

        return progressionApiResponse;
    }

    /**
     * Takes a RetrofitError and generates a LanravoError to extract a human-readable error message.
     *
     * @param error The original Retrofit exception
     * @return The message from the LanravoError
     */
    private String getErrorMessage(RetrofitError error) {
        LanravoError lanravoError = new LanravoError(error);
        com.lanravo.model.Error[] errors = lanravoError.getErrors();
        if (errors == null || errors.length == 0) {
            // No structured errors are taken to mean no connection.
            return "Looks like you're not connected to the internet. Please enable it to use Lanravo.";
        } else {
            com.lanravo.model.Error err = errors[0];
            // Only the first error is shown, as "message: param".
            return String.format("%s: %s", err.message, err.param);
        }
    }

    public static void setEnabled(boolean value) {
        // Static, so the flag is shared by every instance.
        enabled = value;
    }

    private void trackGetEvent(String key_namespace, Map<String, String> properties) {
        // Each of the three namespaces has its own get event; any other name sends none.
        if (key_namespace.equals(ProgressionNamespace.PlayerData.name())) {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent(playerDataGetEventName, properties, null);
        } else if (key_namespace.equals(ProgressionNamespace.InGameItems.name())) {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent(virtualGoodGetEventName, properties, null);
        } else if (key_namespace.equals(ProgressionNamespace.DefaultPlayerData.name())) {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent(playerDataDefaultGetEventName, properties, null);
        }
    }
}
