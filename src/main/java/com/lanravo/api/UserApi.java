/*
 * Declares the client's REST calls for user accounts, matches, shoutouts, transactions, trophies,
 * support tickets and push tokens as a Retrofit interface, which a RestAdapter turns into a
 * working implementation. Methods that take a Callback run asynchronously and deliver the parsed
 * response or error to that callback. The few that return a value instead block the calling
 * thread, so they belong off Android's main thread. The nested classes are request bodies whose
 * public fields the converter writes out, which is why several field names are snake_case keys.
 * Member classes of an interface are implicitly public and static, so each can be built without an
 * outer instance.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.model.CognitoIdentity;
import com.lanravo.model.Device;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.Shoutout;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.SupportTicketComment;
import com.lanravo.model.Tournament;
import com.lanravo.model.Transaction;
import com.lanravo.model.TransactionCategory;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.push.PushToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface UserApi
{
    /**
     * The {id} segment is filled from userId and the Transaction is sent as the body. The raw
     * Response comes back, so the caller reads the status and body itself.
     */
    @POST("/v1/users/{id}/incentives/download_tokens")
    public void createDownloadIncentiveToken(@Path("id") String userId, @Body Transaction transaction, Callback<Response>
            callback);

    @PATCH("/v1/users/{id}/matches/{match}/players/{player}")
    public void updateScore(@Path("id") String id,
                            @Path("match") String matchId,
                            @Path("player") String playerId,
                            @Query("transactionId") String transactionId,
                            @Body MatchPatch patch,
                            Callback<HashMap> updatedScoreCallback);

    /**
     * Body for a password reset: one field holding either an email or a username, under the key
     * email_or_username.
     */
    public static class ResetData {
        public String email_or_username;
        /**
         * Returns the raw value with no label.
         */
        @Override public String toString() { return this.email_or_username; }
    }

    @POST("/v1/users/password_resets")
    public void sendPasswordReset(@Body ResetData data, Callback<Response> cb);

    /**
     * The body is a DummyRequest, so the request carries a fixed one-field body and everything it
     * means is in the path.
     */
    @POST("/v1/users/{id}/email/verification_tokens")
    public void sendEmailVerification(@Path("id") String id,
                                      @Body DummyRequest request,
                                      Callback<Response> cb);

    /**
     * Synchronous: returns the server's PushToken directly and blocks until the call completes, or
     * throws a RetrofitError, so it must run on a background thread.
     */
    @POST("/v1/users/{id}/notification_tokens")
    PushToken registerPushToken(@Path("id") String userId,
                                      @Body PushToken token);

    /**
     * The user id and the token id fill two separate path segments.
     */
    @DELETE("/v1/users/{user_id}/notification_tokens/{token_id}")
    void deletePushToken(
            @Path("user_id") String userId,
            @Path("token_id") String tokenId,
            Callback<Response> cb);

    public static class NotificationCountPatch {
        /**
         * A primitive int, so a patch whose count is never set reads 0.
         */
        public int count;
        @Override public String toString() { return String.valueOf(this.count); }
    }

    @PATCH("/v1/users/{user_id}/notifications/count")
    public void updateNotificationCount(@Path("user_id") String user_id,
                        @Body NotificationCountPatch body,
                        Callback<Response> cb);

    /**
     * Body for one heartbeat: score is a BigDecimal so fractional scores keep exact decimal
     * digits, and reportedAt is a string in whatever form the caller sets.
     */
    public static class HeartbeatScore {
        public BigDecimal score;
        public String reportedAt;

        @Override public String toString() {
            // Joins the two values with no separator: score 12.5 and reportedAt "t1" give
            // "12.5t1".
            return this.score.toString() + this.reportedAt;
        }
    }

    /**
     * Posts under the same match/player path that updateScore patches, and returns the created
     * Heartbeat.
     */
    @POST("/v1/users/{id}/matches/{match}/players/{player}/heartbeats")
    public void createHeartbeatScore(@Path("id") String id,
                                @Path("match") String matchId,
                                @Path("player") String playerId,
                                @Body HeartbeatScore patch,
                                Callback<Heartbeat> heartbeatCb);

    /**
     * Partial update for a user: the Boolean wrappers, unlike boolean, can stay null when a flag
     * is not being changed.
     */
    public static class UserPatch {
        public String username;
        public String avatar_url;
        public String email;
        public Boolean email_opt_in;
        public String password;
        public String old_password;
        public Boolean archive_user;

        @Override
        public String toString() {
            // Reports only the lengths of password and old_password, so the text never holds the
            // passwords themselves.
            return String.format("UserPatch - Username: %s, avatar url: %s, email: %s, email_opt_in: %b, password length: %d, old password length: %d, archive user: %b",
                    this.username,
                    this.avatar_url,
                    this.email,
                    this.email_opt_in,
                    this.password.length(),
                    this.old_password.length(),
                    this.archive_user);
        }
    }

    /**
     * Body with one constant field, used by calls that send no data of their own. It is declared
     * without static, but as an interface member it is implicitly static.
     */
    public class DummyRequest {
        public final String bar = "kat";
    }

    public static class MatchPatch {

        /**
         * Scores are BigDecimal like HeartbeatScore's. matchmakerMatchId is camelCase while the
         * other keys are snake_case, so it goes out under that exact name.
         */
        public BigDecimal score;
        public BigDecimal bot_score;
        public String state;
        public String abort_state;
        public String matchmakerMatchId;

        @Override
        public String toString() {
            return String.format("MatchPatch - Score: %s, Bot Score: %s, State: %s, Abort State: %s, Matchmaker Match Id: %s",
                    score.toString(),
                    bot_score.toString(),
                    state,
                    abort_state,
                    matchmakerMatchId);
        }
    }

    @GET("/v1/users/{id}/matches")
    public void getMatches(@Path("id") String id, Callback<Match[]> matchesCallback);

    @GET("/v1/users/{id}/friend_invitation")
    public void getFriendInvitation(@Path("id") String id, Callback<FriendInvitation> cb);

    @GET("/v1/users/{id}")
    public void getUser(@Path("id") String id, Callback<User> userCallback);

    /**
     * Same User resource through a path without an id. This overload delivers by callback, and the
     * next one returns the User and blocks.
     */
    @GET("/v1/user")
    public void getUser(Callback<User> userCallback);

    @GET("/v1/user")
    public User getUser();

    /**
     * Blocking variant by id: failures surface as a thrown RetrofitError rather than through a
     * callback.
     */
    @GET("/v1/users/{id}")
    public User getUser(@Path("id") String id);

    @PATCH("/v1/users/{id}")
    public void updateUser(@Path("id") String id, @Body UserPatch userPatch, Callback<User> userCallback);

    /**
     * Adds the user as a player of the match. The AcceptRematch body carries only the device
     * description.
     */
    @POST("/v1/users/{id}/matches/{match}/players")
    public void acceptMatch(@Path("id") String id, @Path("match") String matchId, @Body AcceptRematch accept, Callback<Match> matchCallback);

    /**
     * Only the status in the Response matters to the caller.
     */
    @DELETE("/v1/users/{userId}/matches/{matchId}")
    public void declineMatch(@Path("userId") String userId, @Path("matchId") String matchId, Callback<Response> callback);

    @GET("/v1/users/{id}/matches/{match_id}")
    public void getMatch(@Path("id") String id, @Path("match_id") String matchId, Callback<Match> matchCallback);

    /**
     * Paged variant of the same GET. It adds an explicit Content-Type header, a limit, the
     * starting_after and ending_before match history ids, and a centered flag.
     */
    @GET("/v1/users/{id}/matches/{match_id}")
    public void getMatch(@Header("Content-Type") String contentType,
                         @Path("id") String id,
                         @Path("match_id") String matchId,
                         @Query("limit") Integer limitNumeric,
                         @Query("starting_after") String startingAfterMatchHistoryId,
                         @Query("ending_before") String endingBeforeMatchHistoryId,
                         @Query("centered") Boolean centeredAroundUserId,
                         Callback<Match> matchCallback);

    @GET("/v1/users/{id}/shoutouts")
    public void getShoutouts(@Path("id") String id, Callback<Shoutout[]> shoutOutCallBack);

    @PATCH("/v1/users/{userId}/shoutouts/{shoutoutId}")
    public void updateUserShoutout(@Path("userId") String userId, @Path("shoutoutId") String shoutoutId, @Body Shoutout shoutout, Callback<Shoutout> shoutOutCallBack);

    /**
     * Same method, path and body type as updateUserShoutout, so the request differs only by the
     * Shoutout passed in.
     */
    @PATCH("/v1/users/{userId}/shoutouts/{shoutoutId}")
    public void purchaseShoutout(@Path("userId") String userId, @Path("shoutoutId") String shoutoutId, @Body Shoutout shoutout, Callback<Shoutout> shoutOutCallBack);

    /**
     * limit is a primitive int, so it is always sent. nextValue goes out as starting_after for
     * paging, and category filters the list.
     */
    @GET("/v1/users/{id}/transactions")
    public void getTransactions(@Path("id") String id, @Query("limit") int limit, @Query("starting_after") String nextValue, @Query("category") String category, Callback<Transaction[]> transactionsCallback);

    @GET("/v1/users/{id}/trophies")
    public void getTrophies(@Path("id") String id, Callback<Trophy[]> trophiesCallback);

    /**
     * Claiming is a PATCH on one trophy; the callback receives the updated Trophy.
     */
    @PATCH("/v1/users/{userId}/trophies/{trophyId}")
    public void claimTrophy(@Path("userId") String userId, @Path("trophyId") String trophyId, @Body Trophy trophy, Callback<Trophy> trophyCallback);

    /**
     * joinMatch and createRematch post to the same path. They differ in the body, where Rematch
     * adds is_rematch and previous_match_id to JoinMatch's fields, and in joinMatch's
     * transactionId query parameter.
     */
    @POST("/v1/users/{id}/matches")
    public void joinMatch(@Path("id") String id, @Query("transactionId") String transactionId, @Body JoinMatch join, Callback<Match> matchCallback);

    @POST("/v1/users/{id}/matches")
    public void createRematch(@Path("id") String id, @Body Rematch rematch, Callback<Match> matchCallback);

    /**
     * Body for entering a tournament's match. It is filled once in the constructor and immutable
     * after that.
     */
    public static class JoinMatch {
        public final String tournament;
        public final Device device;
        public final String match_code;

        public JoinMatch(Context context, Tournament tournament) {
            this.tournament = tournament.getId();
            this.device = Device.getDevice(context);

            // match_code comes from the tournament's live event when one exists and is null
            // otherwise, so a tournament with no live event is joined without a code.
            this.match_code = (tournament.getLiveEvent() == null) ? null : tournament.getLiveEvent().getMatch_code_entered();
        }
    }

    /**
     * Extends JoinMatch so the request keeps tournament, device and match_code and adds the two
     * rematch fields.
     */
    public static class Rematch extends UserApi.JoinMatch {
        public final boolean is_rematch;
        public final String previous_match_id;

        public Rematch(Context context, Tournament tournament, Match previousMatch) {
            super(context, tournament);
            // Always true for this type, marking the serialized body as a rematch.
            this.is_rematch = true;
            this.previous_match_id = previousMatch.getId();
        }

        @Override public String toString() {
            // Yields "true" followed by the previous id, for example "truem9" for previous match
            // m9.
            return "true" + previous_match_id;
        }
    }

    /**
     * Body for accepting a match: only the device, read through Device.getDevice at construction.
     */
    public static class AcceptRematch {
        public final Device device;
        public AcceptRematch(Context context) {
            super();
            device = Device.getDevice(context);
        }

        @Override
        public String toString() {
            // Delegates entirely to the device's own toString.
            return this.device.toString();
        }
    }

    /**
     * The categories come back as an ArrayList rather than an array like the other list calls.
     */
    @GET("/v1/transaction_categories")
    public void getTransactionCategories(Callback<ArrayList<TransactionCategory>> categoriesCallback);

    @POST("/v1/users/{id}/avatar")
    @Multipart
    public void setAvatar(@Path("id") String id, @Part("avatar") TypedFile avatar, Callback<User> callback);

    @GET("/v1/users/{id}/support_tickets")
    public void getSupportTickets(@Path("id") String id, Callback<SupportTicket[]> callback);

    @POST("/v1/users/{id}/support_tickets")
    public void sendSupportTicket(@Path("id") String id, @Body SupportTicket ticket, Callback<SupportTicket> ticketCallback);

    /**
     * Adding a comment returns the whole SupportTicket, not just the comment.
     */
    @POST("/v1/users/{userId}/support_tickets/{ticketId}/comments")
    public void addSupportTicketComment(@Path("userId") String userId,
                                        @Path("ticketId") String ticketId,
                                        @Body SupportTicketComment comment, Callback<SupportTicket> callback);

    /**
     * The comments are typed as an array of SupportTicket.
     */
    @GET("/v1/users/{userId}/support_tickets/{ticketId}/comments")
    public void getSupportTicketComments(@Path("userId") String userId, @Path("ticketId") String ticketId, Callback<SupportTicket[]> ticketCallback);

    /**
     * No user id in the path. Only match_id and match_code are read from the reply into
     * DeferredTournamentResponse.
     */
    @GET("/v1/tournaments/friends/active")
    public void getUserDeferredFriendTournament(Callback<DeferredTournamentResponse> tournamentCallback);

    /**
     * Blocking call that returns the identities array directly.
     */
    @GET("/v1/users/{id}/cognito_identities")
    public CognitoIdentity[] getUserIdentity(@Path("id") String user);

    @GET("/v1/users/{id}/profile")
    public void getUserProfile(@Path("id") String id, Callback<UserProfile> userProfileCallBack);

    /**
     * Check-in carries no data, so the body is a DummyRequest.
     */
    @POST("/v1/users/{user_id}/checkin")
    public void userCheckin(@Path("user_id") String user_id, @Body DummyRequest request, Callback<Response> cb);

    /**
     * Has no public modifier, but as an interface member it is implicitly public and static.
     */
    static class DeferredTournamentResponse {

        public String match_id;
        public String match_code;
    }
}
