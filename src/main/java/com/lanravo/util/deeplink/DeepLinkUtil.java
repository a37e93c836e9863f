/*
 * Routes incoming deep-link intents to in-app screens, either by sending React Native device
 * events or by navigating through the home activity, and builds outgoing intents that open another
 * game for a friend tournament. An intent's link comes from its push message or its data. It is
 * matched against a fixed order of URL patterns before falling back to a keyword taken from the
 * link's last segment. While the home screen is not ready, the intent waits in
 * pendingDeepLinkIntent and is retried with delayed handler posts. Because the instance is a
 * singleton, the readiness flags, retry count and pending link are shared by every caller.
 */
package com.lanravo.util.deeplink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.push.PushMessage;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * One shared instance holds the readiness flags and pending links, so setters called from one
 * screen affect processing started from another.
 */
@Singleton
public class DeepLinkUtil {

    @Inject
    Context mContext;

    @Inject
    Provider<HomeActivity> mHomeActivity;

    @Inject
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    PreferencesManager.UserManager mUserPreferences;

    /**
     * The intent being processed right now. clearIntent nulls it together with
     * pendingDeepLinkIntent.
     */
    private Intent deepLinkIntent;
    /**
     * Set only through setHomeScreenMounted. It is combined with a live HomeActivity in
     * isHomeScreenReadyForDeepLink.
     */
    private boolean isHomeScreenReady = false;
    /**
     * When this is true, readiness also requires wasWelcomeBackCompleted, so links wait until the
     * welcome-back flow finishes.
     */
    private boolean wasWelcomeBackTriggered = false;
    private boolean wasWelcomeBackCompleted = false;
    /**
     * Counts delayed runs that found the home screen not ready. It resets to 0 on success, and
     * also after MAX_PROCESS_DEEPLINK_RETRY_SHORT_DELAY failures.
     */
    private int processDeepLinkAttempts = 0;
    /**
     * Holds an intent that arrived before the home screen was ready. Each handler's clearIntent
     * call nulls it, so a processed link is not replayed.
     */
    public Intent pendingDeepLinkIntent = null;
    /**
     * A bare keyword for mapWebLink. Its only reader here is processPendingDeepLinkHost, which
     * maps it without an intent and then nulls it.
     */
    public String pendingDeepLinkHost = null;

    /**
     * Friend tournament type codes. getTypeAsString maps 0 to "invite" and 1 to "join"; any other
     * value becomes "".
     */
    public static final int WRONG_GAME_DEEP_LINK_FT_INVITE = 0;
    public static final int WRONG_GAME_DEEP_LINK_FT_JOIN = 1;

    private static final String TAG = "DeepLinkUtil";
    public static final String JOIN = "join";
    public static final String INVITE = "invite";

    private static final String HIGHLIGHT_TOURNAMENT_FROM_DEEP_LINK = "HighlightTournamentFromDeepLink";
    /**
     * Matches when "?link=" is followed anywhere later by "?code=".
     */
    private static final Pattern PROMO_CODE_PATTERN = Pattern.compile("\\?link=.*\\?code=");
    private static final Pattern CHAT_ROOM_PATTERN = Pattern.compile("\\?link=.*\\?roomName=");
    /**
     * Needs at least one character after "?link=" and after "?templateId=", followed by "&text=".
     */
    private static final Pattern TOURNAMENT_TEMPLATE_PATTERN = Pattern.compile("\\?link=.+?\\?templateId=.+?\\&text=.*");
    private static final Pattern TICKETZ_STORE_TEMPLATE_PATTERN = Pattern.compile("\\bshowTicketz/\\?prizeId\\b");
    private static final Pattern JOIN_TOURNAMENT_PATTERN = Pattern.compile("\\bjoinTournament/\\?templateId=\\b");

    //Deep link parameter keys (React uses camel case)
    public static final String PRIZE_ID = "prizeId";
    public static final String MATCH_ID = "tournament_id";
    public static final String MATCH_ID_REACT = "matchId";
    private static final String MATCH_CODE = "matchCode";
    public static final String INVITED_USER_ID = "user_id";
    public static final String INVITED_USER_ID_REACT = "userId";
    public static final String TEMPLATE_ID = "templateId";

    //Deep link parameters for 'type'
    private static final String TYPE = "type";

    @Inject
    DeepLinkUtil() {}

    /**
     * Delay used when the home screen is already ready. A not-ready screen gets
     * HOME_SCREEN_READY_LONG_WAIT_TIME.
     */
    private static final int PROCESS_DEEPLINK_RETRY_DELAY = 1000; // 1 second
    private static final int MAX_PROCESS_DEEPLINK_RETRY_SHORT_DELAY = 3;
    /**
     * Each run either processes the pending intent at once, resetting the count, or increments the
     * count and reschedules itself. Starting from 0, this gives at most three delayed runs:
     * failures take the count to 1, 2 and then 3, where tryProcessDeepLinkRunnable gives up.
     */
    private Runnable processDeepLinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (isHomeScreenReadyForDeepLink()) {
                processDeepLinkAttempts = 0;
                processDeepLinkIntent();
            } else {
                processDeepLinkAttempts++;
                tryProcessDeepLinkRunnable();
            }
        }
    };

    /** The link an intent carries: its push message's deep link when it comes from a notification, else its data. */
    public static String getDeepLinkUrl(Intent intent) {
        // Null when the intent carries no data URI. The notification branch below may replace it.
        String url = intent.getDataString();

        // For a local notification or a push bundle, the push message's link overrides the data.
        // If the message unwraps to null, the data string is kept.
        if (intent.getBooleanExtra("LANRAVO_LOCAL_NOTIFICATION", false) || intent.hasExtra("pushMessageBundle")) {
            Bundle extras = intent.getBundleExtra("pushMessageBundle");
            PushMessage pushMessage = PushMessage.unwrapFrom(extras);
            if (pushMessage != null) {
                url = pushMessage.deepLinkUrl;
            }
        }
        return url;
    }

    /**
     * Stores the intent and resolves its URL. A null URL clears all stored state and stops.
     * Otherwise the intent is either parked as pending or dispatched to the first handler whose
     * pattern matches.
     */
    public void processDeepLinkIntent(Intent intent) {
        deepLinkIntent = intent;
        String url = getDeepLinkUrl(deepLinkIntent);

        if (url == null) {
            ContraUtils.log(TAG, "e", "Trying to process deeplink intent with null data");
            clearIntent();
            return;
        }
        ContraUtils.log(TAG, "d", "Deep link intent data: " + url);


        // We check for skip FTUE before seeing if the home screen is ready or not
        if (SKZ_DEEP_LINK_SKIP_FTUE.equals(parseParam(url))) {
            ContraUtils.log(TAG, "d", "Deep link skip ftue check");
            // mapWebLink clears both stored intents here. The readiness branch below still runs,
            // and may park this intent as pending again.
            mapWebLink(parseParam(url), intent);
        }

        if (!isHomeScreenReadyForDeepLink()) {
            ContraUtils.log(TAG, "d", "Deep link home screen isn't ready");
            // Only the intent is kept. Processing resumes through processPendingDeepLinkIntent or
            // the retry runnable.
            pendingDeepLinkIntent = intent;
        } else {
            // Open modals are closed before any route, so the target screen is not hidden behind
            // them.
            HomeActivity.emitRCTDeviceEvent("closeOpenModals");

            Matcher matcher;

            matcher = TOURNAMENT_TEMPLATE_PATTERN.matcher(url);
            if (matcher.find()) {
                ContraUtils.log(TAG, "d", "Deep link tournament template pattern");
                highlightTournamentWithDeepLink(url);
                return;
            }

            matcher = PROMO_CODE_PATTERN.matcher(url);
            if (matcher.find()) {
                ContraUtils.log(TAG, "d", "Deep link promo code pattern");
                showPromoCode(url);
                return;
            }

            matcher = CHAT_ROOM_PATTERN.matcher(url);
            if (matcher.find()) {
                ContraUtils.log(TAG, "d", "Deep link chat room pattern");
                showChatMenuWithRoom(url);
                return;
            }

            matcher = TICKETZ_STORE_TEMPLATE_PATTERN.matcher(url);
            if (matcher.find()) {
                ContraUtils.log(TAG, "d", "Deep link ticketz room with prize pattern");
                parseTicketzPrizeId(url);
                return;
            }

            matcher = JOIN_TOURNAMENT_PATTERN.matcher(url);
            if (matcher.find()) {
                ContraUtils.log(TAG, "d", "Deep link begin join for tournament");
                parseJoinTournament(url);
                return;
            }

            ContraUtils.log(TAG, "d", "Deep link other pattern");
            mapWebLink(parseParam(url), intent);
        }
    }

    private static final int HOME_SCREEN_READY_SHORT_WAIT_TIME = 1000; // 1 second
    private static final int HOME_SCREEN_READY_LONG_WAIT_TIME = 3000; // 3 seconds

    /**
     * When logged in, shows a progress dialog and waits 1 s if the home screen is ready or 3 s if
     * not, then maps the host. The second null check covers the host being consumed during that
     * wait. When not logged in, the host is mapped at once.
     */
    public void processPendingDeepLinkHost(boolean isLoggedIn) {
        if (isLoggedIn) {
            if (pendingDeepLinkHost != null) {
                ProgressModalDialog.show(HomeActivity.getHomeActivity().getHomeFragmentManager());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
                        if (pendingDeepLinkHost != null) {
                            mapWebLink(pendingDeepLinkHost, null);
                            pendingDeepLinkHost = null;
                        }
                    }
                }, isHomeScreenReadyForDeepLink() ? HOME_SCREEN_READY_SHORT_WAIT_TIME : HOME_SCREEN_READY_LONG_WAIT_TIME);

            }
        } else {
            if (pendingDeepLinkHost != null) {
                mapWebLink(pendingDeepLinkHost, null);
                pendingDeepLinkHost = null;
            }
        }
    }

    public boolean hasPendingDeepLinkHost() {
        return pendingDeepLinkHost != null;
    }

    /**
     * Processes the pending deep link now, or schedules retries for it when isRetry is set.
     */
    public void processPendingDeepLinkIntent(boolean isRetry) {
        // A retry only schedules the runnable, and only if an intent is pending. It does not reset
        // processDeepLinkAttempts, so an ongoing count continues.
        if (isRetry) {
            if (pendingDeepLinkIntent != null) {
                tryProcessDeepLinkRunnable();
            }
        } else {
            processDeepLinkIntent();
        }
    }

    public void setHomeScreenMounted(boolean ready) {
        isHomeScreenReady = ready;
    }

    public void setWelcomeBackWasCompleted(boolean wasCompleted) {
        wasWelcomeBackCompleted = wasCompleted;
    }

    public void setWelcomeBackWasTriggered(boolean wasTriggered) {
        wasWelcomeBackTriggered = wasTriggered;
    }

    private boolean isHomeScreenReadyForDeepLink() {
        // The local shadows the field: it requires both a live HomeActivity and the mounted flag.
        // For example, with welcome-back triggered but not completed, the method returns false
        // even when mounted.
        boolean isHomeScreenReady = HomeActivity.getHomeActivity() != null && this.isHomeScreenReady;
        return wasWelcomeBackTriggered ? isHomeScreenReady && wasWelcomeBackCompleted : isHomeScreenReady;
    }

    private void launchIntent(String routeName) {
        launchIntent(routeName, null, null);
    }

    private void showChatMenuWithRoom(String url) {
        // The room name is the raw text after the last '=', for example "lobby" from
        // "?link=chat?roomName=lobby". It is not URL-decoded.
        String roomName = url.substring(url.lastIndexOf("=") + 1);
        WritableMap params = new WritableNativeMap();
        params.putString("chatRoomName", roomName);
        HomeActivity.emitRCTDeviceEvent("ShowChatMenu", params);
        clearIntent();
    }

    /**
     * The prize id is the text after the last '='. It reaches the Ticketz route as an initial prop
     * under "prizeId".
     */
    private void parseTicketzPrizeId(String url) {
        final String prize = url.substring(url.lastIndexOf("=") + 1);
        final WritableNativeMap map = new WritableNativeMap();
        map.putString(PRIZE_ID, prize);
        launchIntent("Ticketz", null, map);
    }

    private String[] parsePromoCodeData(String url) {
        String[] data = new String[2];
        String promoCodeLocation = "";
        Pattern linkPattern;

        linkPattern = Pattern.compile(Pattern.quote("?link=") + "(.*?)" + Pattern.quote("/?code="));
        Matcher codeMatcher = linkPattern.matcher(url);

        // Each match overwrites the previous one, so the last match wins.
        while (codeMatcher.find()) {
            promoCodeLocation = codeMatcher.group(1);
        }

        String promoCode = url.substring(url.lastIndexOf("=") + 1);

        data[0] = promoCodeLocation;
        data[1] = promoCode;

        return data;

    }

    /**
     * Clears fragments, then takes the template id between "?templateId=" and "&text=" and the
     * name after the last '='. For example, "?link=t?templateId=12&text=Weekly%20Cup" gives id 12
     * and text "Weekly Cup". A non-numeric id logs the error and clears the intent without
     * emitting anything.
     */
    private void highlightTournamentWithDeepLink(String url) {
        final HomeActivity activity = mHomeActivity.get();
        if (activity != null) {
            activity.clearFragments();
        }

        String templateId = "";

        Pattern tp = Pattern.compile(Pattern.quote("?templateId=") + "(.*?)" + Pattern.quote("&text="));
        Matcher templateMatcher = tp.matcher(url);
        while (templateMatcher.find()) {
            templateId = templateMatcher.group(1);
        }

        String tournamentName = url.substring(url.lastIndexOf("=") + 1);
        try {
            tournamentName = URLDecoder.decode(tournamentName, "UTF-8"); //uri hosts encode special characters, decode them so we can use them.
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        WritableMap params = new WritableNativeMap();
        try {
            params.putInt("id", Integer.parseInt(templateId));
        } catch (NumberFormatException e) {
            ContraUtils.log(TAG, "e", "Deep link tournament template id is invalid: " + templateId);
            clearIntent();
            return;
        }
        params.putString("text", tournamentName);

        HomeActivity.emitRCTDeviceEvent(HIGHLIGHT_TOURNAMENT_FROM_DEEP_LINK, params);

        clearIntent();

    }

    /**
     * Every handler ends here, so both the current and the pending intent are dropped once a link
     * is acted on.
     */
    private void clearIntent() {
        pendingDeepLinkIntent = null;
        deepLinkIntent = null;
    }

    /**
     * Keywords compared against the link's last segment in mapWebLink.
     */
    private static final String SKZ_DEEP_LINK_SKIP_FTUE = "skipFTUE";
    private static final String SKZ_DEEP_LINK_TROPHIES = "showTrophies";
    private static final String SKZ_DEEP_LINK_INVITE = "showInviteFriend";
    private static final String SKZ_DEEP_LINK_HOME = "showHome";
    private static final String SKZ_DEEP_LINK_STORE = "showStore";
    private static final String SKZ_DEEP_LINK_MATCH_SELECT = "matchSelect";
    private static final String SKZ_DEEP_LINK_LEADERBOARDS = "showLeaderboards";
    private static final String SKZ_DEEP_LINK_TICKETZ = "showTicketz";
    private static final String SKZ_DEEP_LINK_PERSONAL_INFO= "showPersonalInfo";
    private static final String SKZ_DEEP_LINK_CHAT = "showChat";
    private static final String SKZ_DEEP_LINK_CHAT_FRIENDS = "showChatFriends";
    private static final String SKZ_DEEP_LINK_NEWS = "showNews";
    private static final String SKZ_DEEP_LINK_FAST_MATCH = "showFastMatch";
    private static final String SKZ_DEEP_LINK_FRIEND_TOURNAMENT = "showFriendTournament";
    private static final String SKZ_DEEP_LINK_JOIN_TOURNAMENT = "joinTournament";

    /**
     * The template id after the last '=' is passed as a string prop to the BeginTournamentJoinFlow
     * route.
     */
    private void parseJoinTournament(String url) {
        String templateId = url.substring(url.lastIndexOf("=") + 1);
        ContraUtils.log(TAG, "d", "Deep link begin join for tournament: " + templateId);
        final WritableNativeMap map = new WritableNativeMap();
        map.putString("templateId", templateId);
        launchIntent("BeginTournamentJoinFlow", null, map);
    }

    /**
     * Dispatches a keyword to a device event or route. The intent may be null, as on the
     * pending-host path. All cases end in clearIntent except the friend tournament case without an
     * intent, which returns early.
     */
    private void mapWebLink(String crossPromoIntentParam, Intent intent) {
        ContraUtils.log(TAG, "d", "Deep link map web link with param: " + crossPromoIntentParam);
        // A String switch dereferences its value, so the keyword must be non-null. Both callers
        // here pass non-null values.
        switch (crossPromoIntentParam) {
            case SKZ_DEEP_LINK_SKIP_FTUE:
                mUserPreferences.setSeenFTUE(true);
                break;
            case SKZ_DEEP_LINK_TROPHIES:
                LanravoModule.sendShowTrophies(null);
                break;
            case SKZ_DEEP_LINK_INVITE:
                HomeActivity.emitRCTDeviceEvent("DisplayReferralScreen");
                break;
            case SKZ_DEEP_LINK_HOME:
                launchIntent("Home");
                break;
            case SKZ_DEEP_LINK_STORE:
                launchIntent("Store");
                break;
            case SKZ_DEEP_LINK_MATCH_SELECT:
                launchIntent("Play");
                break;
            case SKZ_DEEP_LINK_LEADERBOARDS:
                launchIntent("Leagues");
                break;
            case SKZ_DEEP_LINK_TICKETZ:
                launchIntent("Ticketz");
                break;
            case SKZ_DEEP_LINK_PERSONAL_INFO:
                HomeActivity.emitRCTDeviceEvent("ShowPersonalInfo");
                break;
            case SKZ_DEEP_LINK_CHAT:
                HomeActivity.emitRCTDeviceEvent("ShowChatMenu", new WritableNativeMap());
                break;
            case SKZ_DEEP_LINK_CHAT_FRIENDS:
                HomeActivity.emitRCTDeviceEvent("ShowChatFriends", new WritableNativeMap());
                break;
            case SKZ_DEEP_LINK_NEWS:
                HomeActivity.emitRCTDeviceEvent("LaunchLanravoNews");
                break;
            case SKZ_DEEP_LINK_FAST_MATCH:
                HomeActivity.emitRCTDeviceEvent("ShowFastMatch");
                break;
            case SKZ_DEEP_LINK_FRIEND_TOURNAMENT:
                // The friend tournament details travel as intent extras set by getDirectIntent, so
                // a bare keyword without an intent cannot launch it.
                if (intent == null) {
                    ContraUtils.log(TAG, "d", "Deep link friend tournament intent is null");
                    return;
                }
                ContraUtils.log(TAG, "d", "Deep link friend tournament");
                int type = intent.getIntExtra(TYPE, -1);
                String userId = "";
                if (intent.hasExtra(INVITED_USER_ID)) {
                    userId = intent.getStringExtra(INVITED_USER_ID);
                }
                String matchId = "";
                if (intent.hasExtra(MATCH_ID)) {
                    matchId = intent.getStringExtra(MATCH_ID);
                }

                String matchCode = "";
                if (intent.hasExtra(MATCH_CODE)) {
                    matchCode = intent.getStringExtra(MATCH_CODE);
                }

                WritableMap params = new WritableNativeMap();
                params.putString("userId", userId);
                params.putString("matchId", matchId);
                params.putString("matchCode", matchCode);

                // The route name is "FT" plus the type string: 0 gives "FTinvite", 1 gives
                // "FTjoin", and a missing type (-1) gives plain "FT".
                launchIntent("FT" + getTypeAsString(type), null, params);
                break;
            case SKZ_DEEP_LINK_JOIN_TOURNAMENT:
                // The keyword alone carries no template id. When the intent's own URL has
                // "joinTournament/?templateId=", it is reprocessed, and the pattern check there
                // routes it to parseJoinTournament.
                String joinUrl = intent == null ? null : getDeepLinkUrl(intent);
                if (joinUrl != null && JOIN_TOURNAMENT_PATTERN.matcher(joinUrl).find()) {
                    processDeepLinkIntent(intent);
                } else {
                    ContraUtils.log(TAG, "d", "Deep link join tournament without template id");
                }
                break;
            default:
                // Unknown keywords send the user home when the provider yields an activity.
                HomeActivity homeActivity = mHomeActivity.get();
                if (homeActivity != null) {
                    homeActivity.gotoHome();
                }
                break;
        }
        clearIntent();
    }

    private void showPromoCode(String url) {
        // Emits an event named by the link location, with the promo code as its data.
        HomeActivity.emitRCTDeviceEvent(parsePromoCodeData(url)[0], parsePromoCodeData(url)[1]);
        clearIntent();
    }

    // Returns the text after the last '=' or, if there is none, after the last '/'
    private static String parseParam(String string) {
        if (string.contains("=")) {
            return string.substring(string.lastIndexOf("=") + 1);
        } else {
            return string.substring(string.lastIndexOf("/") + 1);
        }
    }

    /**
     * Gives the delayed lambda below a named target for re-entering launchIntent.
     */
    private void retryLaunchIntent(String routeName, ReadableMap options, ReadableMap initialProps) {
        launchIntent(routeName, options, initialProps);
    }

    /**
     * While no usable HomeActivity exists, this re-polls every 200 ms with no retry limit.
     * clearIntent runs immediately even when navigation is only scheduled.
     */
    private void launchIntent(final String routeName, final ReadableMap options, final ReadableMap initialProps) {
        // Retry later while the HomeActivity is missing or finishing.
        if (HomeActivity.getHomeActivity() == null || HomeActivity.getHomeActivity().isFinishing()) {
            new Handler().postDelayed(() -> retryLaunchIntent(routeName, options, initialProps), 200);
        } else {
            // The Ticketz route skips popToHome, so the current screen stack is kept under it.
            if (!routeName.equals("Ticketz")) {
                HomeActivity.emitRCTDeviceEvent("popToHome");
            }
            HomeActivity.getHomeActivity().gotoDestination(routeName, options, initialProps);
        }
        clearIntent();
    }

    private void tryProcessDeepLinkRunnable() {
        if (processDeepLinkAttempts < MAX_PROCESS_DEEPLINK_RETRY_SHORT_DELAY) {
            ContraUtils.log(TAG, "d", String.format("Trying to process pending deep link, attempt %s",processDeepLinkAttempts));

            // new Handler() binds to the calling thread's Looper. The delay is 1 s when the screen
            // is ready, otherwise 3 s.
            new Handler().postDelayed(processDeepLinkRunnable, isHomeScreenReadyForDeepLink() ?
                    PROCESS_DEEPLINK_RETRY_DELAY : HOME_SCREEN_READY_LONG_WAIT_TIME);
        } else {
            ContraUtils.log(
                TAG,
                "d",
                "Giving up processing pending deep link after 3 attempts. This process will be " +
                    "restarted by the WelcomeBackController."
            );
            // Resetting lets a later processPendingDeepLinkIntent(true) start a fresh cycle of
            // three.
            processDeepLinkAttempts = 0;
        }
    }

    /**
     * Acts only when the screen is ready and an intent is pending. Otherwise it just logs; the
     * logged flag is the mounted field, not the combined readiness check.
     */
    public void processDeepLinkIntent() {
        if (isHomeScreenReadyForDeepLink() && pendingDeepLinkIntent != null) {
            ContraUtils.log(TAG, "d", "Process pending deep link, home screen is ready and we have an intent");
            processDeepLinkIntent(pendingDeepLinkIntent);
        } else {
            ContraUtils.log(
                TAG,
                "d",
                "Process pending deep link, home screen ready: " + String.valueOf(isHomeScreenReady)
            );
            ContraUtils.log(
                TAG,
                "d",
                "Process pending deep link, pending intent is null: " + String.valueOf(pendingDeepLinkIntent == null)
            );
        }
    }

    private String getTypeAsString(int type) {
        switch (type) {
            case WRONG_GAME_DEEP_LINK_FT_INVITE:
                return INVITE;
            case WRONG_GAME_DEEP_LINK_FT_JOIN:
                return JOIN;
        }
        return "";
    }

    /**
     * Builds an intent that opens the given game directly through its gamelinks scheme
     * @param packageName package of the game to open
     * @param tournamentId ID of the friend tournament
     * @param matchCode match code of the friend tournament
     * @param type friend tournament type (invite or join)
     * @return the direct intent to the game
     */
    public Intent getDirectIntent(String packageName, String tournamentId, String matchCode, int type) {
        // The scheme embeds the target package, and the link keyword is showFriendTournament, so
        // the receiving app's mapWebLink takes the FT branch. That branch reads the extras set
        // below.
        String uri = String.format(
                Locale.getDefault(),
                "lanravo.gamelinks.%s://platform.example/?link=%s",
                packageName,
                SKZ_DEEP_LINK_FRIEND_TOURNAMENT);

        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(uri))
                .putExtra(TYPE, type)
                .putExtra(INVITED_USER_ID, mUserPreferences.getUser().getId())
                .putExtra(MATCH_ID, tournamentId)
                .putExtra(MATCH_CODE, matchCode);
        return intent;
    }

    // Opens the game's page in the Samsung Galaxy Store
    private Intent getSamsungIntent(String packageName) {
        String url = "samsungapps://ProductDetail/" + packageName;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    // Url format: /invite/[invitedUserId]?user_id=[inviterUserId]&tournament_id=[tournamentId]&matchCode=[matchCode]&type=[type]
    private Intent getWebIntent(int invitedUserId, String tournamentId, String matchCode, int type) {
        // Unlike the direct intent, which carries the numeric type, this link sends the type as
        // the string "invite" or "join". The inviter id comes from the stored user.
        String url = String.format(
                Locale.getDefault(),
                "https://dl.platform.example/invite/%d?%s=%s&%s=%s&%s=%s&%s=%s",
                invitedUserId,
                INVITED_USER_ID,
                mUserPreferences.getUser().getId(),
                MATCH_ID,
                tournamentId,
                MATCH_CODE,
                matchCode,
                TYPE,
                getTypeAsString(type));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return browserIntent;
    }

    /**
     * Opens the given game through its direct link. If the game isn't installed:
     * - on a Samsung device, opens the game's page in the Samsung store
     * - else, opens the web invite link
     *
     * @param invitedUserId ID of the invited user
     * @param packageId package of the game to open
     * @param tournamentId ID of the tournament used in the invitation
     * @param matchCode match code of the tournament
     * @param type friend tournament type (invite or join)
     */
    public void handleWrongGameDeepLink(int invitedUserId, String packageId, String tournamentId, String matchCode, int type) {
        // Tries the direct game link first, then falls back to the store page on that manufacturer
        // or to the web invite elsewhere.
        Intent intent = getDirectIntent(packageId, tournamentId, matchCode, type);
        if (!isAppInstalled(intent)) {
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                intent = getSamsungIntent(packageId);
            } else {
                intent = getWebIntent(invitedUserId, tournamentId, matchCode, type);
            }
        }
        // mContext may not be an Activity, and starting an activity from a non-Activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private boolean isAppInstalled(Intent intent) {
        // An activity that can handle the intent means the target game is installed.
        ComponentName componentName = intent.resolveActivity(mContext.getPackageManager());
        return componentName != null;
    }
}
