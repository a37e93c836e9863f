package com.lanravo.api;

import com.lanravo.model.User;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Endpoints called with the game-id basic auth: account creation and the token grants (password
 * and refresh_token). Their paths carry the "oauth" segment that LanravoInterceptor leaves alone
 * on a 403.
 */
public interface OAuthApi {

    /**
     * Creates an account from the patch (its password) and returns the new user.
     */
    @POST("/oauth/users")
    void createUser(@Body UserApi.UserPatch user, Callback<User> callback);

    /**
     * Blocking token request; failures are thrown as RetrofitError.
     *
     * @param params grant_type, username, password or refresh_token, and scope
     */
    @POST("/oauth/token")
    Grant token(@Body Map<String, String> params);

    /**
     * The same request as the blocking token. The outcome, failure included, goes to the callback
     * instead of being thrown.
     */
    @POST("/oauth/token")
    void token(@Body Map<String, String> params, Callback<Grant> callback);

    /**
     * A token grant (access_token, refresh_token, expires_in in seconds), stored as JSON in the
     * preferences.
     */
    class Grant {
        public String accessToken;
        public String refreshToken;
        /**
         * The value is boxed, so a grant without expires_in keeps null rather than 0.
         */
        public Long expiresIn;
    }
}
