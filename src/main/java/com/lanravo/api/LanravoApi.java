/*
 * Declares the Retrofit 1 endpoints for ads, settings, store, tournaments, promo codes, support,
 * ticketz, OTA and replay configuration. Every method returns void and takes a Callback last, so
 * each call runs asynchronously and delivers the parsed body to that callback, as an array for
 * list endpoints. LanravoClient.getApiInstance turns the interface into a working proxy bound to a
 * RestAdapter.
 */
package com.lanravo.api;

import com.lanravo.model.AppLovinAdUnits;
import com.lanravo.model.EventSubscription;
import com.lanravo.model.OTAConfig;
import com.lanravo.model.PromoCode;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Store;
import com.lanravo.model.SupportInfo;
import com.lanravo.model.TicketzPrize;
import com.lanravo.model.TicketzTierStatus;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface LanravoApi {

    @GET("/v1/ads/mopub")
    void getAdUnits(Callback<AppLovinAdUnits[]> appLovinSettings);

    /**
     * Same path as getAdUnits but adds a match query parameter; Retrofit leaves a null match out
     * of the URL.
     */
    @GET("/v1/ads/mopub")
    void getAdUnitsMatch(@Query("match") String match, Callback<AppLovinAdUnits[]> appLovinSettings);

    @GET("/v1/settings")
    void getSettings(Callback<SettingCell[]> cells);

    @GET("/v1/store")
    void getStore(Callback<Store> store);

    @GET("/v1/tournament_categories")
    void getTournamentCategories(Callback<TournamentCategory[]> callback);

    /**
     * The caller supplies the Content-Type header value on each request instead of an annotation
     * fixing it.
     */
    @GET("/v1/tournaments")
    void getTournamentsByCode(@Header("Content-Type") String applicationJson, @Query("match_code") String code, Callback<Tournament[]> callback);

    @GET("/v1/tournaments/{id}")
    void getTournament(@Path("id") long id, Callback<Tournament> tournament);

    /**
     * Subscribe and unsubscribe share one path and differ only in method: POST carries the event
     * as a raw String body, while DELETE sends no body.
     */
    @POST("/v1/tournaments/{id}/notification_subscriptions")
    void subscribeToEvent(@Path("id") String id, @Body String tournamentEvent, Callback<EventSubscription> callback);

    @DELETE("/v1/tournaments/{id}/notification_subscriptions")
    void unsubscribeToEvent(@Path("id") String id, Callback<EventSubscription> callback);

    /**
     * Validating reads the promo with GET; claiming sends a PromoCode body with PATCH to the same
     * path.
     */
    @GET("/v1/promos/{code}")
    void validatePromoCode(@Path("code") CharSequence code, Callback<PromoCode> store);

    @PATCH("/v1/promos/{code}")
    void claimPromoCode(@Path("code") String code, @Body PromoCode promoCode, Callback<PromoCode> store);

    @GET("/v1/support")
    void getSupportTicketSubjects(Callback<SupportInfo> callback);

    @GET("/v1/ticketz_prizes")
    void getTicketzPrizes(Callback<TicketzPrize[]> callback);

    @GET("/v1/ticketz")
    void getTicketzTierStatus(Callback<TicketzTierStatus> callback);

    @GET("/v1/ota_version_config")
    void getOTAVersionConfig(Callback<OTAConfig> callback);

    @GET("/v1/settings/replay")
    void getReplaySettings(Callback<ReplaySettings> callback);
}
