/*
 * Keeps one user's settings, tutorial flags, counters and cached profile in the Android
 * SharedPreferences file "lanravo", and reaches a separate global preferences object for the
 * current user id and OAuth grant. Callers get the single shared object through instance(). On the
 * first build, the constructor copies any per-user file into "lanravo" once. Getters read with a
 * default value, and most setters write with apply(), which saves in the background. The profile
 * is kept as Gson JSON: it is refreshed from the API through updateUser and read back as a new
 * User object on each getUser call.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.LanravoInternalActivity;
import com.lanravo.api.OAuthApi;
import com.lanravo.model.User;
import com.lanravo.model.events.FooterUpdateEvent;
import com.lanravo.push.PushRouter;
import com.lanravo.util.BusProvider;
import com.lanravo.util.ContraUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("unused")
public class LanravoUserPreferences {
    /**
     * Each value is the name a setting is stored under. Changing a string would strand any value
     * already saved under the old name.
     */
    static final String CURRENT_USER = "current_user";
    static final String SEEN_FTUE = "seen_FTUE";
    static final String HAS_SEEN_LEAGUE_FTUE = "hasSeenLeagueFTUE";
    static final String LEADERBOARD_SEEN = "hasSeenLeaderboard";
    static final String LEAGUE_TAB_TOOLTIP_SEEN = "hasSeenLeagueTabTooltip";
    static final String TOOLTIP_WIN_EARN_SEEN = "hasSeenWinEarnTooltip";
    static final String TOOLTIP_SHARE_SEEN = "hasSeenShareTooltip";
    static final String SYNC_FTUE_MATCH_SELECT_SEEN = "hasSeenSyncFTUEMatchSelectSKZ";
    static final String SYNC_FTUE_FAST_MATCH_SEEN = "hasSeensyncFTUEFastMatchSKZ";
    static final String SYNC_FTUE_SECOND_VERSUS_SEEN = "hasSeenSecondSyncFTUEVersusSKZ";
    static final String SYNC_FTUE_SECOND_RESULTS_SEEN = "hasSeenSecondSyncFTUEResultsSKZ";
    static final String SYNC_FTUE_NTH_GAME_VERSUS_SEEN = "syncFTUENumNthVersusSeenSKZ";
    static final String SYNC_FTUE_NTH_GAME_RESULTS_SEEN = "syncFTUENumNthResultsSeenSKZ";
    static final String SYNC_FTUE_MATCH_STREAM_SEEN = "hasSeenSyncFTUEMatchStreamSKZ";
    static final String SYNC_FTUE_FIRST_VERSUS_SEEN = "hasSeenFirstSyncFTUEVersusSKZ";
    static final String SYNC_FTUE_FIRST_RESULTS_SEEN = "hasSeenFirstSyncFTUEResultsSKZ";
    static final String SYNC_FTUE_FIRST_WIN_SEEN = "hasSeenSyncFTUEFirstWin";
    static final String SYNC_FTUE_FIRST_LOSS_SEEN = "hasSeenSyncFTUEFirstLoss";
    static final String SYNC_FTUE_FIRST_PENDING_SEEN = "hasSeenSyncFTUEPendingLoss";
    static final String SKZ_INTRO_CHAT_FTUE_SEEN = "user.chat.ftue.intro_seen";
    static final String SKZ_SWIPE_FTUE_SEEN = "user.chat.ftue.swipe_seen";
    static final String SKZ_MENTIONS_FTUE_SEEN = "user.chat.ftue.mentions_seen";
    static final String SKZ_PENDING_FTUE_SEEN = "user.chat.ftue.pending_seen";
    static final String SKZ_GROUP_FTUE_SEEN = "user.chat.ftue.group_seen";
    static final String SKZ_PENDING_PLOW_FTUE_SEEN = "seenPendingTutorialSKZ";
    /**
     * This marker is a boolean in the "lanravo" file itself. Once it is set, the constructor never
     * migrates again, whatever user id is current.
     */
    static final String SHARED_PREFERENCE_KEY = "LanravoUserMigrated";
    static final String HAS_COMPLETED_SYNC_FTUE = "hasCompletedSyncFTUESKZ";
    static final String SKZ__IS_COMING_FROM_SKIP_FTUE_DEEP_LINK = "skipFTUEDeepLink";
    static final String UNCLAIMED_TROPHIES_COUNT = "trophiesAwardedAmountSKZ";
    static final String UNREAD_CHAT_MESSAGES_COUNT = "unreadChatMessagesCountSKZ";
    static final String UNREAD_SUPPORT_MESSAGES = "unreadSupportMessagesCountSKZ";
    static final String SEEN_TROPHIES = "shownTrophyTutorialSKZ";
    static final String SEEN_STORE_TUTORIAL = "hasSeenStoreTutorialSKZ";

    // FTUE
    static final String SEEN_FTUE_INTRO = "seen_FTUE_VIDEO_OR_SLIDE";
    static final String SEEN_FTUE_SSO = "seen_FTUE_SSO_prompt_skz";
    static final String SEEN_MAIN_TUTORIAL = "seen_main_tutorial";

    // Tutorials
    static final String SEEN_MATCH_STREAM_TUTORIAL = "SKZFTUEMatchStreamTutorialViewed";
    static final String kMatchSelectTutorialKey = "SKZFTUEMatchSelectTutorialViewed";
    /**
     * This is the same string as SEEN_MATCH_STREAM_TUTORIAL, so setSeenFTUE also sets the flag
     * that hasSeenMatchStreamTutorial reads.
     */
    static final String kMatchStreamTutorialKey = "SKZFTUEMatchStreamTutorialViewed";
    static final String kVersusTutorialOneKey = "SKZFTUEVersusTutorialOneViewed";
    static final String kVersusTutorialTwoKey = "SKZFTUEVersusTutorialTwoViewed";

    static final String kPLOWWinTutorialOneKey = "SKZFTUEPLOWWinTutorialOneViewed";
    static final String kPLOWWinTutorialTwoKey = "SKZFTUEPLOWWinTutorialTwoViewed";
    static final String kPLOWWinTutorialThreeKey = "SKZFTUEPLOWWinTutorialThreeViewed";

    static final String kPLOWPendLossTutorialOneKey = "SKZFTUEPLOWPendLossTutorialOneViewed";
    static final String kPLOWPendLossTutorialTwoKey = "SKZFTUEPLOWPendLossTutorialTwoViewed";
    static final String kPLOWPendLossTutorialThreeKey = "SKZFTUEPLOWPendLossTutorialThreeViewed";

    static final String kPLOWCompletedTutorialOneKey = "SKZFTUEPLOWCompletedTutorialOneViewed";
    static final String kPLOWCompletedTutorialTwoKey = "SKZFTUEPLOWCompletedTutorialTwoViewed";
    static final String kFTUELegacyTabTutorialKey = "SKZFTUETabTutorialViewed";
    static final String kPLOWStaffRefundTutorialKey = "plow.staff_refund.ftue.seen";

    static final String BIRTH_DATE = "birth_date";
    static final String RATE_APP_REMINDER = "rate_app_reminder";
    static final String MOST_RECENT_IP = "most_recent_ip";
    static final String SEEN_CASH_TUTORIAL = "seen_cash_tutorial";
    static final String SEEN_LEADERBOARDS = "seen_leaderboards";
    static final String SEEN_PENDING_TUTORIAL = "seen_pending_tutorial";
    static final String SEEN_PLAY_AGAIN_PROMPT = "seen_play_again_prompt";
    static final String MOST_RECENT_IP_TIME_STAMP = "most_recent_ip_time_stamp";
    static final String SEEN_LIVE_EVENTS = "seen_live_events";
    static final String LTO_SHOW_BADGE = "lto_show_badge";
    static final String SEEN_TICKETZ = "seen_ticketz";
    static final String LANRAVO_MUSIC_VOLUME = "lanravo_music_volume";
    static final String SFX_VOLUME = "sfx_volume";
    static final String FIRST_LAUNCH = "first_launch";
    static final String PENDING_SSO_CRED = "pending_sso_cred_skz";
    static final String GENERATED_PASSWORD = "generated_password";
    static final String LEADERBOARD_COMPLETE = "leaderboard_complete";
    static final String IS_CURRENTLY_MATCHMAKING = "isCurrentlyMatchmaking";

    /**
     * Built on the first instance() call and kept for the life of the process. The API callbacks
     * write through it.
     */
    private static LanravoUserPreferences sInstance;
    /**
     * Holds the current user id and the OAuth grant that isLoggedIn checks.
     */
    private LanravoPreferences globalPrefs;
    /**
     * Every getter and setter in this class reads and writes this "lanravo" file.
     */
    private SharedPreferences prefs;
    Context context;

    @SuppressWarnings("unchecked")
    public LanravoUserPreferences(Context context) {
        // Only the application context is kept, so the singleton does not hold an Activity.
        this.context = context.getApplicationContext();

        globalPrefs = LanravoPreferences.instance(context);

        prefs = context.getSharedPreferences("lanravo", Context.MODE_PRIVATE);
        // The per-user file name is built from this id, so migration needs a user id recorded by
        // an earlier updateUser call.
        String userId = globalPrefs.getCurrentUserId();
        // The per-user file is migrated only when a current user id is known. With no id, this
        // constructor only opens the shared "lanravo" file.
        if (userId != null) {
            // Migrate user prefs over.
            SharedPreferences userPrefs = context.getSharedPreferences("lanravo_user_" + userId, Context.MODE_PRIVATE);
            // If we haven't already migrated, migrate!
            if (!prefs.contains(SHARED_PREFERENCE_KEY)) {
                // getAll gives the old file's entries as a read-only view, so they are copied into
                // a new map before being handed on.
                Map<String, ?> oldValues = userPrefs.getAll();
                HashMap newValues = new HashMap<>(oldValues);
                // setValuesToPreference commits first and the marker is committed second. If the
                // process stops in between, the next launch finds no marker and copies again,
                // which rewrites the same values.
                setValuesToPreference(newValues, prefs);
                prefs.edit().putBoolean(SHARED_PREFERENCE_KEY, true).commit();
            }
        }
    }

    /**
     * Synchronized so two threads cannot each build an object. Only the first caller's context
     * builds the object, and it must not be null, because the constructor calls
     * getApplicationContext on it. Each later non-null context is still passed to PushRouter on
     * every call.
     */
    public static synchronized LanravoUserPreferences instance(Context context) {
        if (sInstance == null) {
            sInstance = new LanravoUserPreferences(context);
        }
        if (context != null) {
            PushRouter.registerLifeCycleMonitor(context);
        }
        return sInstance;
    }

    /**
     * Fires only for changes to the "lanravo" file, not the global preferences. Android keeps
     * these listeners weakly, so the caller must hold its own strong reference.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }


    /**
     * Asks the API for the current profile. On success it caches the profile and then posts
     * FooterUpdateEvent, so bus subscribers read the new user. A failed request leaves the cached
     * profile unchanged.
     */
    public void updateUser(final Context context) {
        LanravoApplicationDelegate.getApiClient().user().getUser(new Callback<User>() {
            @Override
            public void success(User user, Response r) {
                sInstance.updateUser(user);
                BusProvider.getInstance().post(new FooterUpdateEvent());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Records the user id in the global preferences and stores the whole User as JSON under
     * CURRENT_USER. A later constructor run uses that id to find a per-user file.
     */
    public void updateUser(User user) {
        globalPrefs.setCurrentUserId(user.getId());
        String s = Lanravo.GSON.toJson(user);
        prefs.edit().putString(CURRENT_USER, s).apply();
        // Logs the full JSON of the stored user.
        ContraUtils.log(LanravoUserPreferences.class.getSimpleName(), "d", String.format("User updated: %s", s));
    }

    public void removeUser()
    {
        // Intentionally does nothing.
    }

    public void initLanravoPref()

    {
        // The refresh runs only when a cached user exists and the stored context is a
        // LanravoInternalActivity. The constructor stores the application context, so that check
        // depends on how this object was built.
        if (sInstance.getUser() != null &&
                context instanceof LanravoInternalActivity)
            LanravoApplicationDelegate.getApiClient().user().getUser(new Callback<User>() {


                @Override
                public void success(User user, Response r) {
                    // On success this only stores the profile. Unlike updateUser(Context), it
                    // posts no FooterUpdateEvent.
                    sInstance.updateUser(user);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
    }

    /**
     * May be null.  Caller should handle that.
     */
    public User getUser() {
        // Each call parses the JSON again and returns a new object. Changes made to it are not
        // saved unless it is passed back to updateUser.
        String json = prefs.getString(CURRENT_USER, null);
        if (json != null) {
            return Lanravo.GSON.fromJson(json, User.class);
        }
        return null;
    }

    /**
     * Returns null both when no user is cached and when the cached user has no username.
     */
    public String getUsername() {
        User user = getUser();
        if (user != null) {
            return user.getUsername();
        }
        return null;
    }

    public boolean hasSeenFTUE() {
        return prefs.getBoolean(SEEN_FTUE, false);
    }

    /**
     * Sets only the SEEN_FTUE key. setSeenFTUE sets this key along with all the tutorial keys.
     */
    public void setHasSeenFTUE(boolean hasSeenFTUE) {
        prefs.edit().putBoolean(SEEN_FTUE, hasSeenFTUE).apply();
    }

    /**
     * Denotes user has seen the FTUE Intro video or image slides.
     */
    public boolean hasSeenFTUEIntro() {
        return prefs.getBoolean(SEEN_FTUE_INTRO, false);
    }

    /**
     * Denotes user has seen the FTUE Intro video or image slides.
     */
    public void setHasSeenFTUEIntro(boolean hasSeenFTUEIntroSlides) {
        prefs.edit().putBoolean(SEEN_FTUE_INTRO, hasSeenFTUEIntroSlides).apply();
    }

    public boolean hasSeenFTUESSO() {
        return prefs.getBoolean(SEEN_FTUE_SSO, false);
    }

    public void setHasSeenFTUESSO(boolean hasSeenFTUESSO) {
        prefs.edit().putBoolean(SEEN_FTUE_SSO, hasSeenFTUESSO).apply();
    }

    /**
     * Reads the device locale, not the stored preferences. For example, en_US gives "en".
     */
    public String getAcceptLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Checks only that the key exists, not what it holds. On Android, setBirthDate(null) removes
     * the key, so this then returns false.
     */
    public boolean hasSetBirthDate() {
        return prefs.contains(BIRTH_DATE);
    }

    public void setBirthDate(String birthDate) {
        prefs.edit().putString(BIRTH_DATE, birthDate).apply();
    }

    public boolean hasRateAppReminder() {
        // Defaults to true, so the reminder is on until setRateAppReminder(false) is called.
        return prefs.getBoolean(RATE_APP_REMINDER, true);
    }

    public void setRateAppReminder(boolean willRateApp) {
        prefs.edit().putBoolean(RATE_APP_REMINDER, willRateApp).apply();
    }

    public String getMostRecentIp() {
        return prefs.getString(MOST_RECENT_IP, "null");
    }

    public boolean hasSeenCashTutorial() {
        return prefs.getBoolean(SEEN_CASH_TUTORIAL, false);
    }

    public void setSeenCashTutorial(boolean hasSeenCashTutorial) {
        prefs.edit().putBoolean(SEEN_CASH_TUTORIAL, hasSeenCashTutorial).apply();
    }

    public boolean hasSeenMainTutorial() {
        return prefs.getBoolean(SEEN_MAIN_TUTORIAL, false);
    }

    public void setSeenMainTutorial(boolean hasSeenMainTutorial) {
        prefs.edit().putBoolean(SEEN_MAIN_TUTORIAL, hasSeenMainTutorial).apply();
    }

    public boolean hasSeenMatchStreamTutorial()

    {
        // Reads the same key as kMatchStreamTutorialKey, so it turns true after setSeenFTUE(true).
        return prefs.getBoolean(SEEN_MATCH_STREAM_TUTORIAL, false);
    }

    public void setSeenFTUE(boolean seen)

    {
        // All of these keys are written in one editor, so one apply() changes them together. The
        // SSO prompt, main tutorial, cash, pending, trophy, store and staff-refund flags are not
        // in this list and keep their values.
        prefs.edit().
                putBoolean(SKZ__IS_COMING_FROM_SKIP_FTUE_DEEP_LINK, seen).
                putBoolean(SEEN_FTUE, seen).
                putBoolean(SEEN_FTUE_INTRO, seen).
                putBoolean(kVersusTutorialOneKey, seen).
                putBoolean(kVersusTutorialTwoKey, seen).
                putBoolean(kMatchSelectTutorialKey, seen).
                putBoolean(kMatchStreamTutorialKey, seen).
                putBoolean(kPLOWWinTutorialOneKey, seen).
                putBoolean(kPLOWWinTutorialTwoKey, seen).
                putBoolean(kPLOWWinTutorialThreeKey, seen).
                putBoolean(kPLOWPendLossTutorialOneKey, seen).
                putBoolean(kPLOWPendLossTutorialTwoKey, seen).
                putBoolean(kPLOWPendLossTutorialThreeKey, seen).
                putBoolean(kFTUELegacyTabTutorialKey, seen).
                putBoolean(kPLOWCompletedTutorialOneKey, seen).
                putBoolean(kPLOWCompletedTutorialTwoKey, seen).
                putBoolean(SKZ_INTRO_CHAT_FTUE_SEEN, seen).
                putBoolean(SKZ_SWIPE_FTUE_SEEN, seen).
                putBoolean(SKZ_MENTIONS_FTUE_SEEN, seen).
                putBoolean(SKZ_PENDING_FTUE_SEEN, seen).
                putBoolean(SKZ_GROUP_FTUE_SEEN, seen).
                putBoolean(SKZ_PENDING_PLOW_FTUE_SEEN, seen).
                putBoolean(HAS_COMPLETED_SYNC_FTUE, seen).
                putBoolean(SYNC_FTUE_FIRST_VERSUS_SEEN, seen).
                putBoolean(SYNC_FTUE_FIRST_RESULTS_SEEN, seen).
                putBoolean(SYNC_FTUE_MATCH_SELECT_SEEN, seen).
                putBoolean(SYNC_FTUE_FAST_MATCH_SEEN, seen).
                putBoolean(SYNC_FTUE_SECOND_VERSUS_SEEN, seen).
                putBoolean(SYNC_FTUE_SECOND_RESULTS_SEEN, seen).
                putBoolean(SYNC_FTUE_NTH_GAME_VERSUS_SEEN, seen).
                putBoolean(SYNC_FTUE_NTH_GAME_RESULTS_SEEN, seen).
                putBoolean(SYNC_FTUE_MATCH_STREAM_SEEN, seen).
                putBoolean(SYNC_FTUE_FIRST_WIN_SEEN, seen).
                putBoolean(SYNC_FTUE_FIRST_LOSS_SEEN, seen).
                putBoolean(SYNC_FTUE_FIRST_PENDING_SEEN, seen).
                putBoolean(HAS_SEEN_LEAGUE_FTUE, seen).
                putBoolean(LEAGUE_TAB_TOOLTIP_SEEN, seen).
                putBoolean(TOOLTIP_WIN_EARN_SEEN, seen).
                putBoolean(TOOLTIP_SHARE_SEEN, seen).
                putBoolean(LEADERBOARD_SEEN, seen).
                apply();
    }

    public boolean hasSeenVersusTutorialTwo()

    {
        // Set only through setSeenFTUE, since this class has no setter of its own for this key.
        return prefs.getBoolean(kVersusTutorialTwoKey, false);
    }

    public boolean hasSeenPlayAgainPrompt()

    {
        return prefs.getBoolean(SEEN_PLAY_AGAIN_PROMPT, false);
    }

    public void setHasSeenPlayAgainPrompt(boolean hasSeenPlayAgainPrompt)

    {
        prefs.edit().putBoolean(SEEN_PLAY_AGAIN_PROMPT, hasSeenPlayAgainPrompt).apply();
    }

    public String getGeneratedPassword()

    {
        return prefs.getString(GENERATED_PASSWORD, "");
    }

    public void setGeneratedPassword(String pw)

    {
        prefs.edit().putString(GENERATED_PASSWORD, pw).apply();
    }

    public void removeGeneratedPassword()

    {
        // Unlike setting an empty string, this removes the key, so the getter falls back to its
        // default.
        prefs.edit().remove(GENERATED_PASSWORD).apply();
    }

    public String getPendingCred()

    {
        // Returns null when nothing has been stored.
        return prefs.getString(PENDING_SSO_CRED, null);
    }

    public void setPendingCred(String cred)

    {
        prefs.edit().putString(PENDING_SSO_CRED, cred).apply();
    }


    public boolean isLoggedIn()

    {
        // grantTime is in milliseconds and expiresIn in seconds. For example, grantTime 1,000,000
        // and expiresIn 3600 give a deadline of 1,000,000 + 3,600,000 = 4,600,000 ms, and the user
        // counts as logged in up to and including that moment.
        long grantTime = globalPrefs.getGrantTime();
        OAuthApi.Grant grant = globalPrefs.getGrant();
        // A missing grant or a missing expiresIn counts as logged out.
        return grant != null && grant.expiresIn != null && System.currentTimeMillis() <= grantTime + (grant.expiresIn * 1000L);
    }

    public boolean isFirstLaunch()

    {
        // Stays true while no user is cached, even after setFirstLaunch(false).
        return getUser() == null || prefs.getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean isFirstLaunch)

    {
        prefs.edit().putBoolean(FIRST_LAUNCH, isFirstLaunch).apply();
    }

    public float getLanravoMusicVolume()

    {
        // Defaults to 0.5 when no value has been saved. The setter stores whatever it is given,
        // with no range check.
        return prefs.getFloat(LANRAVO_MUSIC_VOLUME, 0.5f);
    }

    public void setLanravoMusicVolume(float volume)

    {
        prefs.edit().putFloat(LANRAVO_MUSIC_VOLUME, volume).apply();
    }


    public float getSFXVolume()

    {
        return prefs.getFloat(SFX_VOLUME, 0.5f);
    }

    public void setSFXVolume(float volume)

    {
        prefs.edit().putFloat(SFX_VOLUME, volume).apply();
    }

    public boolean hasSeenLiveEvent(String eventId)

    {
        // Returns false before any event is recorded and for an id not in the set.
        Set<String> seenEvents = prefs.getStringSet(SEEN_LIVE_EVENTS, null);
        return seenEvents != null && seenEvents.contains(eventId);
    }

    public void setSeenLiveEvents(String eventId)

    {

        // Starts with the stored ids when there are any, or with an empty set on the first call.
        Set<String> seenEvents = null;
        if (prefs.contains(SEEN_LIVE_EVENTS)) {
            Set<String> stored = prefs.getStringSet(SEEN_LIVE_EVENTS, null);
            // The stored set must not be modified in place; copy it.
            if (stored != null) {
                seenEvents = new HashSet<>(stored);
            }
        }
        if (seenEvents == null) {
            seenEvents = new HashSet<>();
        }
        // Adding an id already present leaves the set the same, but it is still written back.
        seenEvents.add(eventId);
        prefs.edit().putStringSet(SEEN_LIVE_EVENTS, seenEvents).apply();
    }

    public boolean hasSeenLeaderboardComplete(String startTime) {
        // Requires an exact string match with the start time last passed to
        // setSeenLeaderboardComplete. A null argument gives false.
        return prefs.contains(LEADERBOARD_COMPLETE) && prefs.getString(LEADERBOARD_COMPLETE, "").equals(startTime);
    }

    public void setSeenLeaderboards(boolean hasSeenLeaderboards) {
        prefs.edit().putBoolean(SEEN_LEADERBOARDS, hasSeenLeaderboards).apply();
    }

    public void setSeenLeaderboardComplete(String startTime) {
        prefs.edit().putString(LEADERBOARD_COMPLETE, startTime).apply();
    }

    public void setSeenPendingTutorial(boolean hasSeenPendingTutorial)

    {
        prefs.edit().putBoolean(SEEN_PENDING_TUTORIAL, hasSeenPendingTutorial).apply();
    }

    public void setSeenTrophies(boolean hasSeenTrophies)

    {
        prefs.edit().putBoolean(SEEN_TROPHIES, hasSeenTrophies).apply();
    }

    public boolean hasSeenTrophies() {
        return prefs.getBoolean(SEEN_TROPHIES, false);
    }

    public boolean hasSeenPendingTutorial()

    {
        return prefs.getBoolean(SEEN_PENDING_TUTORIAL, false);
    }

    public void setSeenStaffRefund(boolean seenStaffRefund)

    {
        prefs.edit().putBoolean(kPLOWStaffRefundTutorialKey, seenStaffRefund).apply();
    }


    public String getMostRecentIpTimeStamp()

    {
        // Returns this fixed timestamp string when no timestamp has been saved.
        return prefs.getString(MOST_RECENT_IP_TIME_STAMP, "1970-01-01T00:00:01UTC");
    }

    public void setMostRecentIP(String IP)

    {
        prefs.edit().putString(MOST_RECENT_IP, IP).apply();
    }

    public void setMostRecentIpTimeStamp(String timeStamp)

    {
        prefs.edit().putString(MOST_RECENT_IP_TIME_STAMP, timeStamp).apply();
    }

    public boolean getShouldShowLTO()

    {
        return prefs.getBoolean(LTO_SHOW_BADGE, false);
    }

    public void setShouldShowLTO(boolean shouldShowLTO)

    {
        prefs.edit().putBoolean(LTO_SHOW_BADGE, shouldShowLTO).apply();
    }


    public boolean hasSeenTicketz()

    {
        return prefs.getBoolean(SEEN_TICKETZ, false);
    }

    public void setSeenTicketz(boolean hasSeenTicketz)

    {
        prefs.edit().putBoolean(SEEN_TICKETZ, hasSeenTicketz).apply();
    }

    public void setSeenStoreTutorial(boolean hasSeenStoreTutorial)

    {
        prefs.edit().putBoolean(SEEN_STORE_TUTORIAL, hasSeenStoreTutorial).apply();
    }


    public int getUnreadChatMessageCount()

    {
        try {
            // A count saved as a float, including one migrated from a Number, is read here. The
            // cast drops the fraction, so 3.9 gives 3.
            float count = prefs.getFloat(UNREAD_CHAT_MESSAGES_COUNT, 0f);
            return (int) count;

        } catch (ClassCastException e) {
            // Reached when the key holds a String. The text must be a whole number: "7" gives 7,
            // while "7.5" makes parseInt throw NumberFormatException, which this method does not
            // catch.
            String count = prefs.getString(UNREAD_CHAT_MESSAGES_COUNT, "0");
            return Integer.parseInt(count);
        }
    }

    public int getUnclaimedTrophies()

    {
        // Rounds to the nearest whole number, so 2.5 gives 3 and 2.4 gives 2. This differs from
        // the chat count, which drops the fraction.
        return Math.round(prefs.getFloat(UNCLAIMED_TROPHIES_COUNT, 0));
    }

    public void setUnclaimedTrophies(float trophies)

    {

        prefs.edit().
                putFloat(UNCLAIMED_TROPHIES_COUNT, trophies).
                apply();
    }

    public void decrementUnclaimedTrophiesCount()

    {
        // Clamps at zero, so 0 stays 0, 2 becomes 1 and 0.5 becomes 0.
        float numTrophies = Math.max(0,
                prefs.getFloat(UNCLAIMED_TROPHIES_COUNT, 0) - 1);

        prefs.edit().
                putFloat(UNCLAIMED_TROPHIES_COUNT, numTrophies).
                apply();
    }



    public int getUnreadSupportMessages()

    {
        // Rounds the stored float the same way as getUnclaimedTrophies.
        return Math.round(prefs.getFloat(UNREAD_SUPPORT_MESSAGES, 0));
    }

    public void setUnreadSupportMessages(float supportMessages)

    {
        prefs.edit().putFloat(UNREAD_SUPPORT_MESSAGES, supportMessages).apply();
    }


    public boolean isCurrentlySyncMatchmaking() {
        // This class only reads this key and has no setter for it.
        return prefs.getBoolean(IS_CURRENTLY_MATCHMAKING, false);
    }

    /**
     * Copies each entry into the given file through one editor. A null value removes its key.
     * Strings and booleans are stored as they are, and any Number is stored as a float, so the int
     * 5 becomes 5.0 and the long 16777217 becomes 16777216.0.
     */
    public void setValuesToPreference(HashMap<String, Object> oldValues, SharedPreferences prefs) {
        final SharedPreferences.Editor edit = prefs.edit();

        for (Map.Entry<String, Object> entry : oldValues.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value == null) {
                edit.remove(key);
                continue;
            }

            // Arrays are left out of the String and Number branch.
            if (!value.getClass().isArray()) {
                if (value instanceof String) {
                    edit.putString(key, (String) oldValues.get(key));
                } else if (value instanceof Number) {
                    edit.putFloat(key, ((Number) oldValues.get(key)).floatValue());
                }
            }
            // Booleans are checked outside the array test. Their value is stored unchanged.
            if (value instanceof Boolean) {
                edit.putBoolean(key, (Boolean) oldValues.get(key));
            }
        }
        // commit() writes synchronously, so the copied values are saved before the constructor
        // commits the migration marker.
        edit.commit();
    }
}
