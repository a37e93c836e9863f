/*
 * Game-facing static API for one match's life: reading match details, rules and a match-seeded
 * random source, sending throttled score heartbeats, submitting final or bot scores, and returning
 * to the home menu. Most entry points first check that LanravoContext holds a current match and
 * that the caller's match id matches it; a mismatched id sends the player home and clears every
 * piece of match state. Score reports go through the shared LanravoControlCenter, whose listener
 * launches home, clears its match state and then calls finalizeMatch. Match details and heartbeat
 * settings are built lazily on first use and cached in static fields until finalizeMatch resets
 * them.
 */
package com.lanravo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.report.ScoreReportUtils.ScoreListener;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.MatchInfo;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DateUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.LanravoRandom;
import com.lanravo.util.LanravoRandomUtils;

import io.vokal.soong.Soong;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Static entry points the game calls to drive a match: read match info, report scores and
 * heartbeats, and return to the Lanravo menus. Match state lives in LanravoContext plus the cached
 * mMatchInfo and heartbeatPreferences, and finalizeMatch resets all three together.
 */
public class Lanravo {

  /**
   * Heartbeat settings read once per match from preferences and cached in the static
   * heartbeatPreferences field until finalizeMatch clears it.
   */
  private static class HeartbeatPreferences {
    long lastHeartbeatTime;
    String heartbeatStatus;
    Integer intervalSeconds;
    boolean enabled;

    HeartbeatPreferences(Activity activity) {
      LanravoPreferences preferences = LanravoPreferences.instance(activity);
      this.heartbeatStatus = preferences.getSetting(GameSetting.HEARTBEAT_STATUS);
      // A "CASH" status enables heartbeats only for cash tournaments, and "OFF" disables them for
      // any tournament; for example, "CASH" with a non-cash tournament gives enabled = false.
      this.enabled = !"CASH".equals(heartbeatStatus) || LanravoContext.getCurrentTournament()
          .isCash();
      this.enabled = this.enabled && !"OFF".equals(heartbeatStatus);
      // Integer.parseInt throws NumberFormatException if the stored interval is not a whole
      // number.
      this.intervalSeconds = Integer.parseInt(preferences.getSetting(GameSetting.HEARTBEAT_SECONDS));
      this.lastHeartbeatTime = 0; // so that we get an update right away
    }

    boolean isIntervalElapsed(long now) {
      // Reads the static cached instance, which is the object both callers invoke this on. With a
      // 30-second interval the limit is 30000 ms: last = 100000 and now = 125000 gives 25000, so
      // the interval has not elapsed. The starting value of 0 makes the first check pass.
      if (now - heartbeatPreferences.lastHeartbeatTime >= heartbeatPreferences.intervalSeconds * 1000) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Request code that launch passes to startActivityForResult, so the result comes back to the
   * calling activity with 2455.
   */
  public static final int START_LANRAVO_CODE = 2455;
  public static final String TAG = "LANRAVO";
  public static final String SKZ_PUBLISHER_ANALYTICS_EVENT = "PUBLISHER_METADATA";
  public static boolean mIsLanravoActivityInForeground;
  private static HeartbeatPreferences heartbeatPreferences;

  /**
   * Lazily built by getMatchInfo and kept until finalizeMatch, even if LanravoContext moves to
   * another match.
   */
  private static MatchInfo mMatchInfo = null;

  static {
    Soong.register(Match.class, Player.class);
  }

  /**
   * Snake-case naming, so a field such as reportedAt is written as reported_at.
   */
  public static final Gson GSON = new GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .create();

  /**
   * Package-private and always throws, so Lanravo cannot be instantiated.
   */
  Lanravo() {
    // Not used, exists just to prevent instantiation of Lanravo.
    throw new RuntimeException("Lanravo is intended to be used statically");
  }

  /**
   * The given score goes in as the bot score and the player score is null.
   */
  public static void abortBotMatch(Activity activity, BigDecimal score, String matchId) {
    reportScoreForBotMatch(activity, null, score, matchId);
  }

  /**
   * Uses the deprecated path, which skips any match id check.
   */
  public static void abortMatch(Activity activity) {
    reportScore(activity, null);
  }

  public static void addMetadataForMatchInProgress(Map<?, ?> metaData, boolean isTesting) {
    Map<String, String> properties = new HashMap<>();

    // Only HashMap instances are read; a null map or any other Map type sends no event at all.
    if (metaData != null && metaData instanceof HashMap) {
      for (Object propertyKey : metaData.entrySet()) {
        Map.Entry entry = (Map.Entry) propertyKey;

        Object key = entry.getKey();
        Object value = entry.getValue();

        // Entries whose key or value is not a String are skipped, and at most 10 are kept. Which
        // 10 depends on HashMap iteration order.
        if (key instanceof String && value instanceof String && properties.size() < 10) {
          properties.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
      }

      // Sent even when no entry passed the filter, with an empty property map.
      LanravoApplicationDelegate.getCognitoTrackManager()
          .trackEvent(SKZ_PUBLISHER_ANALYTICS_EVENT, properties, null, isTesting);
    }
  }

  public static void addMetadataForUnityMatchInProgress(String metaData, boolean isTesting)
      throws JSONException {
    HashMap<String, String> hashMap = new HashMap<String, String>();
    // Throws JSONException on malformed input; getString turns number and nested values into
    // strings, so each one passes the String filter later.
    JSONObject jsonObject = new JSONObject(metaData);

    @SuppressWarnings("unchecked")
    Iterator<String> it = jsonObject.keys();

    while (it.hasNext()) {
      String key = it.next();
      String val = jsonObject.getString(key);
      hashMap.put(key, val);
    }

    addMetadataForMatchInProgress(hashMap, isTesting);
  }

  public static String currentUserDisplayName(Activity activity) {
    User user = LanravoUserPreferences.instance(activity.getApplicationContext()).getUser();
    // Returns an empty string rather than null when no user is stored.
    return user == null ? "" : user.getUsername();
  }

  public static void displayTournamentResultsWithScore(Activity activity, final BigDecimal score,
      String matchId) {
    // Just return if there's no match in progress to report to
    if (LanravoContext.getCurrentMatch() == null) {
      return;
    }

    // getMatchInfo is non-null here because a current match exists; matchId must not be null,
    // since equals is called on it.
    if (!matchId.equals(getMatchInfo(activity).getId())) {
      handleMatchIdError(activity, matchId);
      return;
    }

    final LanravoControlCenter lanravoControlCenter = LanravoControlCenter.get();
    lanravoControlCenter.registerActivity(activity);
    // The listener's steps run in order: go home, clear the control center's match state, then
    // reset this class's cached state.
    lanravoControlCenter.submitScoreSimple(activity, score, new ScoreListener() {

      @Override
      public void onScoresReported() {
        lanravoControlCenter.launchHome(activity, true, null);
        lanravoControlCenter.clearMatchState(activity);

        finalizeMatch();
      }
    });
  }

  public static boolean endReplayRecording(String id) {
    boolean validMatchId = LanravoControlCenter.get().isLastReportedMatch(id);
    // The replay event is tracked whether or not the id matches; the replay is stopped only for
    // the last reported match.
    ReplayUtil.trackReplayEvent(validMatchId);

    if (validMatchId) {
      ReplayUtil.stopReplay();

      return true;
    }

    return false;
  }

  /**
   * Clears all three together so the next match rebuilds MatchInfo and rereads heartbeat settings.
   */
  private static void finalizeMatch() {
    LanravoContext.clearCurrentMatch();
    mMatchInfo = null;
    heartbeatPreferences = null;
  }

  /**
   * Return information about the match currently in progress.
   *
   * @param activity
   * @return an object describing the current match
   */
  public static MatchInfo getMatchInfo(Activity activity) {
    Match currentMatch = LanravoContext.getCurrentMatch();

    // Returns null when there is no current match and nothing cached.
    if (mMatchInfo == null && currentMatch != null) {
      // Initialize shared preferences as Lanravo has been initialized.
      LanravoPreferences.instance(activity);

      Tournament currentTournament = LanravoContext.getCurrentTournament();
      mMatchInfo = new MatchInfo(currentTournament, currentMatch,
          currentMatch.getConnectionInfo());
    }
    return mMatchInfo;
  }

  private static String getMatchInfoJsonString(Activity activity) {
    // Uses a plain Gson, so field names keep their Java spelling instead of the GSON snake-case
    // policy.
    return new Gson().toJson(getMatchInfo(activity));
  }

  /**
   * Allows the game to read custom variables from the match.
   * <p/>
   * Example return: {key: "round length", value: "5min"}
   *
   * @return key value pairs of custom variables ("rules") from the current match;
   */
  public static Map<String, String> getMatchRules() {
    Map<String, String> rules = new HashMap<>();

    // Needs a match in progress, or getCurrentMatch() returns null and this throws; with duplicate
    // rule names the last one wins.
    for (Tournament.Rule r : LanravoContext.getCurrentMatch().getRules()) {
      rules.put(r.getName(), r.getValue());
    }

    return rules;
  }

  /**
   * Gets details about the player currently signed in.
   *
   * @param activity
   * @return details about the signed in player
   */
  public static LanravoPlayer getPlayerDetails(Activity activity) {
    User user = null;
    try {
      // A NullPointerException means the user preferences are not available yet. The user then
      // stays null and LanravoPlayer is built from null.
      user = LanravoUserPreferences.instance(activity).getUser();
    } catch (NullPointerException e) {
      ContraUtils.log("Lanravo", "w", "Attempt to getPlayerDetails before Lanravo has initialized");
    }
    return new LanravoPlayer(user);
  }

  /**
   * Allows the game to retrieve an instance of {@code LanravoRandom} for the current match.
   *
   * @return a LanravoRandom instance seeded based on the current match
   */
  public static LanravoRandom getRandom() {
    // Each match gets its own seeded generator, so every caller in the same match draws from one
    // sequence.
    return LanravoRandomUtils.getInstance(LanravoContext.getCurrentMatch()).getRandom();
  }

  private static void handleMatchIdError(Activity activity, String matchId) {
    LanravoPreferences prefs = LanravoPreferences.instance(activity);
    // Clears the suspend flag before going home, so the home activity is not held in its suspended
    // state.
    prefs.setSuspsendHomeActivityState(false);

    LanravoControlCenter lanravoControlCenter = LanravoControlCenter.get();
    lanravoControlCenter.registerActivity(activity);
    lanravoControlCenter.launchHome(activity, true, null);

    // Clear the current match from Lanravo.
    lanravoControlCenter.clearMatchState(activity);
    finalizeMatch();

    // Notify the game about the bad match id
    LanravoModule.handleMatchIdError(matchId);
  }

  /**
   * Check if the player is in a Lanravo match against the bot.
   */
  public static boolean isBotMatchInProgress() {
    return LanravoContext.getCurrentMatch() != null && LanravoContext.getCurrentMatch().isSyncBotMatch();
  }

  /**
   * Determine if a match is currently in progress.
   */
  public static boolean isMatchInProgress() {
    return LanravoContext.getCurrentMatch() != null;
  }

  /**
   * Launches the Lanravo home menu.
   *
   * @param activity
   */
  public static void launch(Activity activity) {
    final Intent intent = new Intent(activity, LoadingActivity.class);
    activity.startActivityForResult(intent, START_LANRAVO_CODE);
    // Swaps the default activity transition for a fade.
    activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
  }

  /**
   * Gets details about the player currently signed in.
   *
   * @param activity
   * @return details about the player in the current match
   */
  public static Player player(Activity activity) {
    User user = LanravoUserPreferences.instance(activity).getUser();
    if (LanravoContext.getCurrentMatch() != null) {
      // Looks up the signed-in user's Player entry in the current match; returns null when no
      // match is in progress.
      return LanravoContext.getCurrentMatch().getPlayerByUser(user);
    } else {
      return null;
    }
  }

  public static void registerPushToken(Context context, String pushToken) {
    PushRegistrationService.register(context, pushToken);
  }

  /**
   * Unlike the match-id overloads, this reports against whatever match is current without checking
   * an id.
   */
  @Deprecated
  public static void reportScore(Activity activity, final BigDecimal score) {
    // Just return if there's no match in progress to report to
    if (LanravoContext.getCurrentMatch() == null) {
      return;
    }
    final LanravoControlCenter lanravoControlCenter = LanravoControlCenter.get();
    lanravoControlCenter.registerActivity(activity);
    lanravoControlCenter.submitScoreSimple(activity, score, new ScoreListener() {

      @Override
      public void onScoresReported() {
        lanravoControlCenter.launchHome(activity, true, null);
        lanravoControlCenter.clearMatchState(activity);

        finalizeMatch();
      }
    });
  }

  public static void reportScoreForBotMatch(Activity activity, final BigDecimal playerScore,
      final BigDecimal botScore, String matchId) {
    // Just return if there's no match in progress to report to
    if (LanravoContext.getCurrentMatch() == null) {
      return;
    }

    // Same checks as displayTournamentResultsWithScore, but both scores go to submitDualScore.
    if (!matchId.equals(getMatchInfo(activity).getId())) {
      handleMatchIdError(activity, matchId);
      return;
    }

    final LanravoControlCenter lanravoControlCenter = LanravoControlCenter.get();
    lanravoControlCenter.registerActivity(activity);
    lanravoControlCenter.submitDualScore(activity, playerScore, botScore, new ScoreListener() {

      @Override
      public void onScoresReported() {
        lanravoControlCenter.launchHome(activity, true, null);
        lanravoControlCenter.clearMatchState(activity);

        finalizeMatch();
      }
    });
  }

  public static boolean returnToLanravo(Activity activity, String matchId) {
    boolean matchReadyToReport;
    LanravoControlCenter lanravoControlCenter = LanravoControlCenter.get();

    // Just return if there's no match in progress to report to
    if (!isMatchInProgress()) {
      // With no match in progress the result is always true.
      lanravoControlCenter.returnToLanravoNotInMatch(activity);
      matchReadyToReport = true;
    } else {
      // Match state is cleared only when the control center reports the match ready; otherwise it
      // stays for a later call.
      matchReadyToReport = lanravoControlCenter.returnToLanravoForMatch(activity, matchId);
      if (matchReadyToReport) {
        lanravoControlCenter.clearMatchState(activity);
        finalizeMatch();
      }
    }

    return matchReadyToReport;
  }

  public static void setCrossplatformGameEnvironment(Activity activity, String environment) {
    // Calling instance first initializes the preferences that the static setter writes to; the
    // next two setters follow the same order.
    LanravoPreferences.instance(activity);
    LanravoPreferences.setCrossplatformGameEnvironment(environment);
  }

  public static void setCrossplatformGameId(Activity activity, String id) {
    LanravoPreferences.instance(activity);
    LanravoPreferences.setCrossplatformGameId(id);
  }

  public static void setCrossplatformGameOrientation(Activity activity, String orientation) {
    LanravoPreferences.instance(activity);
    LanravoPreferences.setCrossplatformGameOrientation(orientation);
  }

  public static void setServerUrl(Activity activity, String url) {
    LanravoPreferences.instance(activity).setServerUrlForTestApp(url);
  }

  public static String SDKVersionShort() {
    return BuildConfig.VERSION_NAME;
  }

  public static void abortMatch(final Activity activity, String matchId) {
    displayTournamentResultsWithScore(activity, null, matchId);
  }

  @Deprecated
  public static void reportScore(final Activity activity, final BigDecimal score, String matchId) {
    displayTournamentResultsWithScore(activity, score, matchId);
  }

  public static void submitScore(Activity activity, final BigDecimal score, String matchId,
      final LanravoScoreCallback callback) {
    // Just return if there's no match in progress to report to
    if (LanravoContext.getCurrentMatch() == null) {
      Exception error = new Exception("No current match");
      callback.failure(error);
      return;
    }

    String currentId = Lanravo.getMatchInfo(activity).getId();
    // A null matchId skips the id check here, unlike the other overloads.
    if (matchId != null && !matchId.equals(currentId)) {
      Exception error =
          new Exception("Fatal: wrong match id, moving to results screen");
      // The callback hears about the failure before the player is sent home and the state is
      // cleared.
      callback.failure(error);
      handleMatchIdError(activity, matchId);
      return;
    }

    final LanravoControlCenter lanravoControlCenter = LanravoControlCenter.get();
    lanravoControlCenter.registerActivity(activity);
    // The empty listener does not clear the match state, so ending the match is left to
    // returnToLanravo.
    lanravoControlCenter.submitScoreWithCallback(
        activity,
        score,
        new ScoreListener() {

        },
        callback);
  }

  /**
   * Sends at most one heartbeat per interval. With a 10-second interval, calls at 0 ms, 4000 ms
   * and 10000 ms send, skip and send. Needs a current match and a stored user, or the request
   * building below throws a NullPointerException.
   */
  public static void updatePlayersCurrentScore(Activity activity, BigDecimal score) {
    if (heartbeatPreferences == null) {
      heartbeatPreferences = new HeartbeatPreferences(activity);
    }

    if (!heartbeatPreferences.enabled) {
      return;
    }

    long now = new Date().getTime();

    if (!heartbeatPreferences.isIntervalElapsed(now)) {
      return;
    }

    ApiClient api = LanravoApplicationDelegate.getApiClient();
    UserApi.HeartbeatScore newScore = new UserApi.HeartbeatScore();
    newScore.score = score;
    newScore.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();
    LanravoUserPreferences prefs = LanravoUserPreferences.instance(activity.getApplicationContext());
    api.user().createHeartbeatScore(prefs.getUser().getId(), LanravoContext.getCurrentMatch().getId(),
        LanravoContext.getCurrentMatch().getPlayerByUser(prefs.getUser()).getId(), newScore,
        new Callback<Heartbeat>() {
          @Override
          public void failure(RetrofitError error) {

          }

          @Override
          public void success(Heartbeat heartbeat, Response response) {

          }
        });
    // The timestamp is set when the request is queued, not when it succeeds, and both callbacks
    // are empty, so a failed heartbeat is not retried before the next interval.
    heartbeatPreferences.lastHeartbeatTime = now;
  }

  public static void updatePlayersCurrentScore(Activity activity, BigDecimal score, String matchId) {
    // Checks the id before anything else, so a mismatch ends the match even when heartbeats are
    // disabled.
    if (!matchId.equals(getMatchInfo(activity).getId())) {
      handleMatchIdError(activity, matchId);
      return;
    }

    if (heartbeatPreferences == null) {
      heartbeatPreferences = new HeartbeatPreferences(activity);
    }

    if (!heartbeatPreferences.enabled) {
      return;
    }

    long now = new Date().getTime();

    if (!heartbeatPreferences.isIntervalElapsed(now)) {
      return;
    }

    ApiClient api = LanravoApplicationDelegate.getApiClient();
    UserApi.HeartbeatScore newScore = new UserApi.HeartbeatScore();
    newScore.score = score;
    newScore.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();
    LanravoUserPreferences prefs = LanravoUserPreferences.instance(activity.getApplicationContext());
    api.user().createHeartbeatScore(prefs.getUser().getId(), LanravoContext.getCurrentMatch().getId(),
        LanravoContext.getCurrentMatch().getPlayerByUser(prefs.getUser()).getId(), newScore,
        new Callback<Heartbeat>() {
          @Override
          public void failure(RetrofitError error) {

          }

          @Override
          public void success(Heartbeat heartbeat, Response response) {

          }
        });
    // As in the other overload, the throttle moves forward whatever the request's outcome.
    heartbeatPreferences.lastHeartbeatTime = now;
  }
}
