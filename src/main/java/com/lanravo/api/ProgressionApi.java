/*
 * Declares progression endpoints for seasons and per-namespace user data; every callback receives
 * the raw Retrofit Response, so callers read and parse the body themselves.
 */
package com.lanravo.api;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ProgressionApi {

  @GET("/v1/progression-seasons")
  void getSeasons(
          @Query("min-index") int minIndex,
          @Query("max-index") int maxIndex,
          Callback<Response> callback);

  /**
   * Reading and writing share the namespace path; the update sends the whole string map as the
   * request body.
   */
  @PUT("/v1/progression_user_data/{namespace}")
  void updateProgressionUserData(
          @Path("namespace") String namespace,
          @Body Map<String, String> progressionUserData,
          Callback<Response> callback
  );

  @GET("/v1/progression_user_data/{namespace}")
  void getProgressionUserData(
          @Path("namespace") String namespace,
          @Query("developer_keys") String developerKeys,
          Callback<Response> callback
  );

}
