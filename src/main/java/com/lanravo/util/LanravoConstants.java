/*
 * Holds shared public static final values: string keys, integer codes, two integer thresholds, and
 * an enum of six modes in which the app can be disabled. Every field is a compile-time constant,
 * so the Java compiler copies each value into any class that reads it, and changing a value means
 * recompiling those readers as well. Nothing here reads, writes or checks these values, and none
 * of them change at runtime.
 */
package com.lanravo.util;

public class LanravoConstants {
    public static final String BEGIN_FTUE_MATCH = "BEGIN_FTUE_MATCH";
    /**
     * The string values mix lowercase, snake_case, camelCase and upper snake case, and
     * String.equals is case-sensitive, so each value must be used exactly as written.
     */
    public static final String BALANCE_TAG = "tag_balance";
    public static final String CASH_VALUE_TAG = "cash";
    public static final String CHAT_ROOM_NAME = "chatRoomName";
    public static final String ERROR = "Error";
    public static final String FTUE_TOURNAMENT = "FTUE_TOURNAMENT";
    public static final String GAME_TUTORIAL = "GameTutorial";
    public static final String HOME_SCREEN_DID_APPEAR = "HomeScreenDidAppear";
    public static final String INITIAL_USER_FLAG = "initialUser";
    public static final String INVALID_LOCATION = "invalid_location";
    public static final String IS_LAUNCH_STORE = "isLaunchStore";
    public static final String IS_NOTIFICATION = "isNotification";
    /**
     * The value differs from the field name, so anything that compares raw strings must use
     * "BeginTournamentJoinFlow", not the name.
     */
    public static final String JOIN_TOURNAMENT = "BeginTournamentJoinFlow";
    public static final String LAUNCH_SSO = "LAUNCH_SSO";
    public static final String LOGOUT = "Logout";
    /**
     * Unlike the keys around it, this is a full sentence of user-facing text.
     */
    public static final String NO_INTERNET_ERROR = "Looks like you're not connected to the internet. Please enable it to use Lanravo.";
    public static final String PLAY = "PLAY";
    /**
     * The value names the main navigator and not OTA, so raw-string matches must use
     * "PopMainNavigatorToRoot".
     */
    public static final String POP_OTA_TO_ROOT = "PopMainNavigatorToRoot";
    public static final String REDEEM_PROMO_CODE = "redeemPromoCode";
    public static final String SHOULD_ALLOW_EXIT = "shouldAllowExit";
    public static final String SHOULD_CHECK_WELCOME_BACK = "SHOULD_CHECK_WELCOME_BACK";
    public static final String TICKETZ_VALUE_TAG = "ticketz";
    public static final String USER_DID_LOGIN = "USER_DID_LOGIN";
    public static final String UPDATE_USER_SUMMARY = "UpdateUserSummary";
    public static final String PLOW_TYPE = "plow_type";
    /**
     * These five integer codes are all distinct (111, 123, 321, 322, 323), with SHOW_CUSTOM_REPLAY
     * falling between CANCEL_MATCH and SHOW_REPLAY, so a new code must avoid all of them wherever
     * they are compared against each other.
     */
    public static final int NO_PLOW = 111;
    public static final int SUBMIT_SCORE = 123;
    public static final int CANCEL_MATCH = 321;
    public static final int SHOW_REPLAY = 323;
    public static final int SHOW_CUSTOM_REPLAY = 322;
    /**
     * This value of 1 stands apart from the code group above.
     */
    public static final int STORE_HOME_PAGE = 1;
    public static final String PLOW_MATCH = "plow_match";
    public static final String EMPTY_VALUE = "";
    public static final String OTA_EVENT = "otaEvent";


    public static final int SWIPE_MIN_DISTANCE = 160;
    public static final int SWIPE_THRESHOLD_VELOCITY = 300;

    public static final String SKZ_FTUE_MATCH_STREAM_TUTORIAL_VIEWED = "SKZFTUEMatchStreamTutorialViewed";
    /**
     * The value drops "Play" ("SKZFTUETabTutorialViewed"), so it does not follow the field name.
     */
    public static final String SKZ_FTUE_PLAY_TAB_TUTORIAL_VIEWED = "SKZFTUETabTutorialViewed";

    public static final String Z_VALUE_TAG = "z";
    public static final String FAQ = "FAQ";
    public static final String HOME = "home";
    public static final String HOME_ACTIVITY = "HOME_ACTIVITY";

    public static final String SHOW_FAST_MATCH = "ShowFastMatch";
    public static final String ACCOUNT_MENU = "AccountMenu";
    public static final String ACCOUNT_BALANCE = "AccountBalance";
    public static final String CHANGE_USERNAME = "ChangeUsername";
    public static final String SWITCH_ACCOUNTS = "SwitchAccounts";
    public static final String CHANGE_PASSWORD = "ChangePassword";
    public static final String WITHDRAW = "Withdraw";
    public static final String HELP_CENTER_MENU = "HelpCenterMenu";
    public static final String ACHIEVEMENTS_MENU = "AchievementsMenu";
    public static final String CONTACT_US = "ContactUs";
    public static final String DISPLAY_MATCH_RESULTS = "DisplayMatchResults";
    public static final String DISPLAY_OTA_FROM_SIDE_MENU = "DisplayOTAFromSideMenu";
    public static final String DISPLAY_WELCOME_BACK = "DisplayWelcomeBack";
    public static final String DISPLAY_MATCH_RESULTS_FROM_DEEPLINK = "DisplayMatchResultsFromDeepLink";
    public static final String INVITE_FRIENDS = "InviteFriends";
    public static final String LAUNCH_CHAT_LOBBY = "LaunchChatLobby";
    public static final String LAUNCH_LANRAVO_NEWS = "LaunchLanravoNews";
    public static final String PERSONAL_INFO = "PersonalInfo";
    public static final String REPLAY_BETA = "ReplayBeta";
    public static final String SHOW_CHAT_MENU = "ShowChatMenu";
    public static final String SHOW_PERSONAL_INFO = "ShowPersonalInfo";
    public static final String SHOW_PLAYER_PROFILE = "ShowPlayerProfile";
    public static final String SUPPORT_MESSAGES = "SupportMessages";
    public static final String JS_DESTINATIONS = "Destinations";
    public static final String SWITCH_TO_TAB = "switchToTab";

    public static final String LANRAVO_LOCAL_NOTIFICATION = "LANRAVO_LOCAL_NOTIFICATION";
    public static final String SYNC_LOCAL_NOTIFICATION = "SYNC_LOCAL_NOTIFICATION";

    public static final String SMSG_S8_DEVICE_NAME = "SM-G95";

    /**
     * Declaration order fixes ordinal() and the order returned by values(), so inserting or
     * reordering constants changes any ordinals that are stored or compared.
     */
    public enum AppDisabledMode {
        NO_NETWORK_MODE,
        BINARY_DISABLED_MODE,
        FORCE_UPDATE_DISABLED,
        INTEGRATION_ERROR,
        INVALID_DEVICE_TIME,
        INVALID_CURRENCY
    }
}
