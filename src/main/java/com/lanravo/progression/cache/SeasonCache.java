/*
 * Fetches seasons from the progression API and keeps the current season in memory for up to 15
 * minutes, as long as its end time has not passed. getCurrentSeason goes through
 * fetchCurrentSeason, which checks getCachedSeason before any network call. A successful reply
 * stamps cacheTime, so even an empty result is served from memory, as null, until it expires.
 * Previous and next season requests are never cached; each is tracked, validated and sent as a
 * pair of getSeasons arguments. Both kinds of request reply through Retrofit callbacks that parse
 * the JSON into Season objects and pass either success or a failure string to the caller's
 * callback.
 */
package com.lanravo.progression.cache;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.ProgressionApi;
import com.lanravo.progression.CurrentSeasonCallback;
import com.lanravo.progression.MultipleSeasonCallback;
import com.lanravo.progression.Season;
import com.lanravo.util.ContraUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class SeasonCache {

    private static final String TAG = "Season";

    /**
     * Event names sent through trackRequest, one for each public request method.
     */
    private final String currentRequestTag = "SEASONSETTINGS_GETCURRENT_API_REQUEST";
    private final String previousRequestTag = "SEASONSETTINGS_GETPREVIOUS_API_REQUEST";
    private final String nextRequestTag = "SEASONSETTINGS_GETNEXT_API_REQUEST";

    /**
     * Freshness limit in minutes, compared against whole minutes truncated by TimeUnit, so an
     * entry 15 minutes 59 seconds old still counts as fresh.
     */
    private final int CACHE_MINUTES = 15;
    /**
     * Both fields are set by handleCurrentSeasonSuccess; a non-null cacheTime with a null
     * cachedSeason means the last fetch returned no seasons.
     */
    private Season cachedSeason = null;
    private Date cacheTime = null;

    public SeasonCache() { }

    /**
     * Clears only the timestamp; callers that also hold a season clear it separately.
     */
    private void clearCache() {
        this.cacheTime = null;
    }

    private void clearCachedSeason() {
        cachedSeason = null;
    }

    /**
     * Returns the cached season when it is at most 15 whole minutes old and has not ended,
     * otherwise null. It also clears expired entries, which fetchCurrentSeason relies on when it
     * reads cacheTime right after.
     */
    private Season getCachedSeason() {
        if (cacheTime == null) {
            return null;
        }
        Date nowTime = new Date();
        // The difference is taken as an absolute value, so a device clock moved backwards still
        // gives a positive age.
        long difference = Math.abs(nowTime.getTime() - cacheTime.getTime());
        long differenceInMinutes = TimeUnit.MINUTES.convert(difference, TimeUnit.MILLISECONDS);

        if (cachedSeason == null) {
            // An empty result stays marked as cached, with cacheTime kept, until it is older than
            // 15 minutes.
            if (differenceInMinutes > CACHE_MINUTES) {
                clearCache();
            }
        } else {
            // True while the season has not yet ended. A null endTime, left by a
            // failed date parse, counts as not yet ended, so only the 15 minute limit applies.
            boolean seasonNotEnded = cachedSeason.endTime == null || cachedSeason.endTime.compareTo(nowTime) > 0;
            if (differenceInMinutes <= CACHE_MINUTES && seasonNotEnded) {
                ContraUtils.log(TAG, "d", "retrieving season from cache");
                return cachedSeason;
            } else {
                // The entry is either too old or already ended, so both fields are dropped and the
                // next call fetches again.
                clearCachedSeason();
                clearCache();
            }
        }
        return null;
    }

    /**
     * Records an analytics event with the count as a string under "result"; the public methods
     * call it before validating, so invalid counts are recorded too.
     */
    private void trackRequest(String requestTag, int requestCount) {
        Map<String, String> trackParams = new HashMap<>();
        String requestParameter = Integer.toString(requestCount);
        trackParams.put("result", requestParameter);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent(requestTag, trackParams, null);
    }

    /**
     * Parses the body and stamps cacheTime before calling back; only the first season in the list
     * is kept as the current one. Any parse exception, such as one from a missing field, is logged
     * and passed to callback.failure as its toString.
     */
    private void handleCurrentSeasonSuccess(Response response, final CurrentSeasonCallback callback) {
        try {
            // Reads the body as raw bytes, which assumes Retrofit delivered a TypedByteArray; the
            // String is decoded with the platform default charset.
            String apiResponse = new String(((TypedByteArray) response.getBody()).getBytes());
            List<Season> seasons = parseSeasons(apiResponse);
            cacheTime = new Date();
            if (seasons.size() == 0) {
                callback.success(null);
            } else {
                cachedSeason = seasons.get(0);
                callback.success(cachedSeason);
            }
        } catch (Exception e) {
            ContraUtils.log(TAG, "e", e, "error on currentSeasonHandleApiSuccess");
            callback.failure(e.toString());
        }
    }

    /**
     * Turns the Retrofit error into a message via describeError and passes the Exception's
     * toString to the caller, so the text carries a "java.lang.Exception: " prefix.
     */
    private void handleCurrentSeasonError(RetrofitError error, final CurrentSeasonCallback callback) {
        if (callback != null) {
            String apiError = this.describeError(error);
            Exception e = new Exception(apiError);
            callback.failure(e.toString());
        } else {
            ContraUtils.log(TAG, "w", "currentSeasonsHandleApiError callback not provided");
        }
    }

    /**
     * Uses the same parsing as the current-season path, but returns the whole list and caches
     * nothing.
     */
    private void handleMultipleSeasonsSuccess(Response response, final MultipleSeasonCallback callback) {
        try {
            String apiResponse = new String(((TypedByteArray) response.getBody()).getBytes());
            List<Season> seasons = parseSeasons(apiResponse);
            callback.success(seasons);
        } catch (Exception e) {
            ContraUtils.log(TAG, "e", e, "error on multipleSeasonsHandleApiSuccess");
            callback.failure(e.toString());
        }
    }

    private void handleMultipleSeasonsError(RetrofitError error, final MultipleSeasonCallback callback) {
        if (callback != null) {
            String apiError = this.describeError(error);
            Exception e = new Exception(apiError);
            callback.failure(e.toString());
        } else {
            ContraUtils.log(TAG, "w", "multipleSeasonsHandleApiError callback not provided");
        }
    }

    /**
     * Adapts the app's callback to Retrofit's Callback; the second Response argument is unused.
     */
    private Callback<Response> createCurrentSeasonCallback(final CurrentSeasonCallback callback) {
        return new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                handleCurrentSeasonSuccess(response, callback);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                handleCurrentSeasonError(retrofitError, callback);
            }
        };
    }

    private Callback<Response> createMultipleSeasonsCallback(final MultipleSeasonCallback callback) {
        return new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                handleMultipleSeasonsSuccess(response, callback);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                handleMultipleSeasonsError(retrofitError, callback);
            }
        };
    }

    /**
     * Tracked with a count of 1, then served from memory or the network.
     */
    public void getCurrentSeason(CurrentSeasonCallback callback) {
        trackRequest(currentRequestTag, 1);

        fetchCurrentSeason(callback);
    }

    /**
     * A count of zero or less is rejected through the callback; otherwise it is negated, so a
     * request for 3 previous seasons reaches fetchSeasons as -3.
     */
    public void getPreviousSeasons(final int amount, MultipleSeasonCallback callback) {
        trackRequest(previousRequestTag, amount);

        if (amount <= 0) {
            callback.failure("Invalid count for seasons request. Count must be >= 1.");
            return;
        }
        int finalAmount = amount * -1;
        fetchSeasons(finalAmount, callback);
    }

    /**
     * Unlike getPreviousSeasons, the count is passed on unchanged, so 2 becomes fetchSeasons(2).
     */
    public void getNextSeasons(final int amount, MultipleSeasonCallback callback) {
        trackRequest(nextRequestTag, amount);

        if (amount <= 0) {
            callback.failure("Invalid count for seasons request. Count must be >= 1.");
            return;
        }
        fetchSeasons(amount, callback);
    }

    private void fetchCurrentSeason(CurrentSeasonCallback callback) {
        Season cachedSeason = getCachedSeason();
        // getCachedSeason must run first because it clears expired timestamps. A cacheTime still
        // set here means the cache is fresh, and cachedSeason may then be null after an empty
        // reply, which is passed to success as null.
        if (cacheTime != null) {
            if (callback != null) {
                callback.success(cachedSeason);
            } else {
                ContraUtils.log(TAG, "w", "currentSeasonsHandleApiError callback not provided");
            }
            return;
        }

        ProgressionApi apiClient = LanravoApplicationDelegate.getApiClient().progression();
        // The pair (0, 0) is the request used for the current season; handleCurrentSeasonSuccess
        // handles the reply and refills the cache.
        apiClient.getSeasons(0, 0, createCurrentSeasonCallback(callback));
    }

    /**
     * Maps a signed count to getSeasons arguments: -3 becomes (-3, -1) and 2 becomes (1, 2).
     */
    private void fetchSeasons(int i, MultipleSeasonCallback callback) {
        ProgressionApi apiClient = LanravoApplicationDelegate.getApiClient().progression();
        if (i < 0) {
            apiClient.getSeasons(i, -1, createMultipleSeasonsCallback(callback));
        } else {
            apiClient.getSeasons(1, i, createMultipleSeasonsCallback(callback));
        }
    }

    /**
     * Uses only the first error in the list, formatted as "message: param"; when the error carries
     * none, a generic connectivity message is returned.
     */
    private String describeError(RetrofitError error) {
        LanravoError ex = new LanravoError(error);
        com.lanravo.model.Error[] errors = ex.getErrors();
        if (errors != null && errors.length != 0) {
            com.lanravo.model.Error err = errors[0];
            return String.format("%s: %s", err.message, err.param);
        }
        return "Looks like you're not connected to the internet. Please enable it to use Lanravo.";
    }

    /**
     * Expects a root object with an "items" array. Every field read below must be present, because
     * a missing one makes get return null and the next call throw, which fails the whole list.
     */
    private List<Season> parseSeasons(String jsonString) {
        JsonObject rootObject = JsonParser.parseString(jsonString).getAsJsonObject();
        JsonArray objectArray = rootObject.get("items").getAsJsonArray();
        List<Season> seasons = new ArrayList<>();
        // Timestamps use a literal Z suffix and are read as UTC; a new formatter is made on each
        // call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JsonElement e : objectArray) {
            JsonObject jsonObject = (JsonObject) e;
            String id = jsonObject.get("id").getAsString();
            String startTime = jsonObject.get("start_time").getAsString();
            String endTime = jsonObject.get("end_time").getAsString();
            String seasonName = jsonObject.get("season_name").getAsString();
            String description = jsonObject.get("description").getAsString();
            boolean isActive = jsonObject.get("is_active").getAsBoolean();
            JsonArray seasonParamsArray = jsonObject.get("season_params").getAsJsonArray();
            int seasonIndex = jsonObject.get("season_index").getAsInt();

            HashMap<String, String> seasonParams = new HashMap<>();
            for (JsonElement paramElement : seasonParamsArray) {
                JsonObject paramObject = (JsonObject) paramElement;
                String paramName = paramObject.get("name").getAsString();
                String paramValue = paramObject.get("value").getAsString();
                // A repeated parameter name keeps the last value.
                seasonParams.put(paramName, paramValue);
            }

            Date startDate = null;
            Date endDate = null;

            // Both dates share one try, so a bad start_time leaves both dates null while a bad
            // end_time leaves only endDate null; the season is still added either way.
            try {
                startDate = timestampFormat.parse(startTime);
                endDate = timestampFormat.parse(endTime);
            } catch (ParseException ex) {
                ContraUtils.log(TAG, "d", "Error parsing user data JSON: " + ex.getLocalizedMessage());
            }

            Season season = new Season();
            season.id = id;
            season.startTime = startDate;
            season.endTime = endDate;
            season.seasonName = seasonName;
            season.description = description;
            season.isActive = isActive;
            season.seasonParams = seasonParams;
            season.seasonIndex = seasonIndex;
            // Keeps the season's original JSON text alongside the parsed fields.
            season.jsonString = e.toString();
            seasons.add(season);
        }
        return seasons;
    }
}
