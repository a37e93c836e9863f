package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.report.AesCodec;
import com.lanravo.api.OAuthApi;
import com.lanravo.model.AppLovinAdUnits;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.Match;
import com.lanravo.model.OTAConfig;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRouter;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameSetting;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Contains app specific settings.
 */
public class LanravoPreferences {
    public static final int SYNC_ANALYTICS_STATUS_ALL = -1;

    /**
     * Key of the stored OAuth grant.
     */
    private static final String OAUTH_GRANT = "oauth_grant";
    /**
     * Key of the time the OAuth grant was stored. Used to determine when the OAuth grant expires.
     */
    private static final String GRANT_TIMESTAMP = "grant_timestamp";

    /**
     * Holds the value if the user has denied a permission
     */
    private static final String HAS_DENIED_PERMISSION = "has_denied_permission";

    /**
     * Boolean that determines if the user has denied the contacts prompt
     */
    private static final String HAS_DENIED_CONTACTS_HARD_PROMPT = "hasDeniedContactsPrompt";

    /**
     * This is the leak canary key that holds the status of the Leak Canary Feature.
     */
    private static final String LEAK_CANARY_ENABLED = "com.lanravo.leak_canary_enabled";

    private static final String CHAT_LOGGING_STATUS = "lanravoDebugChatLoggingSKZ";
    /**
     * This is keep track when the user should be forced save account data on next HomeView.
     */
    private static final String REQUIRE_SAVE_ACCOUNT = "needsDepositInfoSKZ";
    /**
     * This is to keep track when the user is on the save account screen.
     */
    private static final String ON_SAVE_ACCOUNT_SCREEN = "onSaveAccountScreenSKZ";
    /**
     * SharedPreferences storage.
     */
    private SharedPreferences prefs;
    /**
     * App context.
     */
    private Context context;
    /**
     * Cipher for the device state.
     */
    private AesCodec crypto;

    /**
     * Key to get the always use production servers flag from the manifest.
     */
    public static final String METADATA_PRODUCTION = "lanravo_production";
    /**
     * Key to get the sender id from the manifest.
     */
    private static final String METADATA_GCM_SENDER_ID = "lanravo_gcm_sender_id";
    /**
     * Key to get the server url from the manifest.
     */
    private static final String METADATA_SERVER_URL = "lanravo_server_url";
    /**
     * Key to get the OTA version from the manifest.
     */
    private static final String METADATA_OTA_VERSION = "com.lanravo.ota.android.version";
    /**
     * Key to get the game id from the manifest.
     */
    private static final String METADATA_GAME_ID = "lanravo_game_id";
    /**
     * Key to get the allow_exit flag from the manifest.
     */
    private static final String METADATA_ALLOW_EXIT = "lanravo_allow_exit";
    /**
     * Key to get the game activity class from the manifest.
     */
    private static final String METADATA_GAME_ACTIVITY = "lanravo_game_activity";
    /**
     * Key to get the progression activity class from the manifest.
     */
    private static final String METADATA_PROGRESSION_ACTIVITY = "lanravo_progression_activity";
    /**
     * Key to get the exit activity class from the manifest.
     */
    private static final String METADATA_EXIT_ACTIVITY = "lanravo_exit_activity";
    /**
     * Key to get the is Unity flag from the manifest.
     */
    private static final String METADATA_IS_UNITY = "lanravo_is_unity";
    /**
     * Key to get the orientation from the manifest.
     */
    private static final String METADATA_LANRAVO_ORIENTATION = "lanravo_orientation";

    public static final String LANDSCAPE = "landscape";
    public static final String PORTRAIT = "portrait";

    /**
     * Key to get the disable checks flag from the manifest.
     */
    private static final String METADATA_DISABLE_CHECKS = "lanravo_disable_checks";

    /**
     * Key to get the current stored user id.
     */
    private static final String CURRENT_USER_ID = "current_user_id";

    /**
     * Key of the game presentation orientation set in preferences
     */
    private static final String ORIENTATION = "orientation";

    /**
     * Key to get the APPLOVIN_SDK_KEY
     */
    private static final String APPLOVIN_SDK_KEY ="APPLOVIN_SDK_KEY";

    /**
     * Key to get the Applovin ad infos.
     */
    private static final String MOPUB_UNITS = "moPubAdInfo";
    /**
     * Key to get the MOPUB UNITS KEYWORDS
     */
    private static final String MOPUB_UNITS_KEYWORDS = "MOPUB_UNITS_KEYWORDS";
    /**
     * Key to get the push token status
     */
    private static final String PUSH_TOKEN_IS_SAVED = "push_token_is_saved";
    /**
     * Key to get the settings objects
     */
    private static final String SETTINGS = "settings";

    private static final String MUSIC_DEFAULT = "music_default";
    private static final String MUSIC_API = "music_api";
    /**
     * Local Packager IP. Used when developing on an emulator to connect to a local packager.
     */
    private static final String LOCAL_PACKAGER_IP = "local_packager_ip";
    /**
     * Local Sync Server IP. Used when developing on an emulator to connect to a local sync server.
     */
    private static final String LOCAL_SYNC_SERVER_IP = "local_sync_server_ip";
    /**
     * Backing field for {@link LanravoPreferences#useLocalPackager()}.
     */
    private static final String USE_LOCAL_PACKAGER = "use_local_packager";
    /**
     * Backing field for {@link LanravoPreferences#useLocalSyncServer()}.
     */
    private static final String USE_LOCAL_SYNC_SERVER = "use_local_sync_server";
    /**
     * Backing field for {@link LanravoPreferences#getLastLocation()}.
     */
    public static final String LAST_LOCATION = "LAST_LOCATION";

    /**
     * Key to store the skipping of FTUE preference
     */
    private static final String SKIP_FTUE = "skip_ftue";
    /**
     * Key to get the sync bot flag from the manifest or preferences.
     */
    private static final String LANRAVO_GAME_HAS_SYNC_BOT = "lanravo_game_has_sync_bot";

    /**
     * Virtual currency only key
     */
    private static final String VIRTUAL_CURRENCY_ONLY ="virtual_currency_only";

    /**
     * GDPR enabled setting key
     */
    private static final String IS_GDPR_ENABLED = "gdpr_enabled";

    private static final String LOYALTY_STORE_ENABLED = "loyalty.store.enabled";
    private static final String APPIUM = "appium";

    public static final String SERVER_URL = "server_url";
    private static final String GAME_ID = "game_id";

    /**
     * The presentation orientation associated with the app
     */
    private static final String PRESENTATION_ORIENTATION = "com.lanravo.presentation.orientation";

    /**
     * The last sent code version to be checked after an update
     */
    private static final String LAST_KNOWN_CODE_VERSION = "last_known_code_version";

    /**
     * The last sent game ID to be checked after an update
     */
    private static final String LAST_KNOWN_GAME_ID = "last_known_game_id";

    /**
     * The last sent server url to be checked after an update
     */
    private static final String LAST_KNOWN_SERVER_URL = "last_known_server_url";

    /**
     * The OTA version to be checked against the data retrieved from the server during an OTA
     */
    private static final String OTA_VERSION = "ota_version";

    /**
     * For Unity games--sets the environment based on a crossplatform game param
     */
    private static Boolean mCrossplatformGameEnvironment = false;
    
    /**
     * For Unity games--sets the game id based on a crossplatform game param
     */
    private static String mCrossplatformGameId = "";

    /**
     * For Unity games--sets the orientation based on a crossplatform game param string
     */
    private static String mCrossplatformGameOrientation = "";

    /**
     * Controls whether or not to override super's home activity management
     */
    private static Boolean shouldSuspendHomeScreenState = true;


    /**
     * Unique identifier of the physical device.
     */
    private static final String DEVICE_UUID = "device_uuid";

    static final String PUSH_MESSAGES = "push_messages";

    public static final int ATTESTATION_STATE_UNKNOWN = -1;
    public static final int ATTESTATION_STATE_NONE = 0;
    public static final int ATTESTATION_STATE_BASIC = 1;
    public static final int ATTESTATION_STATE_CTS = 2;
    private static final String ATTESTATION_STATE = "attestation_state";

    /**
     * The UserId for a currently pending duplicated match.
     */
    private static final String PENDING_MATCH_USER = "pending_match_user";
    /**
     * The Match for a currently pending duplicated match.
     */
    private static final String PENDING_MATCH_MATCH = "pending_match_match";


    /**
     * Cache of the rate app reminder bool
     */
    private static final String RATE_APP_REMINDER = "rate_app_reminder";

    /**
     * Cache of the first install time.
     */
    private static final String FIRST_INSTALL_TIME = "first_install_time";

    /**
     * Cache of the Last Successfully Reported Match ID.
     */
    private static final String LAST_REPORTED_MATCH_ID = "last_reported_match_id";

    /**
     * Cache of the Last Successfully Reported Match JSON.
     */
    private static final String LAST_REPORTED_MATCH_JSON = "last_reported_match_json";

    /**
     * Has the user seen the tutorial for the Games screen
     */
    private static final String IS_TUTORIAL_VIEWED = "is_tutorial_viewed";
    private static final String LANRAVO_PREFERENCES = "LANRAVO_PREFERENCES";
    private static final String LOGGING_STATUS_PREFIX = "com.lanravo.util.logging";
    private static final String LANRAVO_SHELLGAME = "lanravo.android.shellgame";
    private static final String YOJIMBO_LOGGING_STATUS = "YOJIMBO_LOGGING_STATUS";
    private static final String SYNC_ANALYTICS_STATUS = "SYNC_ANALYTICS_STATUS";
    private static final String UNITY_TEST_APP_PACKAGE_PREFIX = "com.lanravo.unity.testapp";
    private static final String PLAY_AGAIN_CURRENT_NUMBER_CASH = "play_again_current_number_cash";
    private static final String PLAY_AGAIN_CURRENT_NUMBER_Z = "play_again_current_number_z";
    private static final String FRIEND_INVITATION = "friend_invitation";
    /**
     * Cache of the OMT Replay beta enabled bool.
     */
    private static final String REPLAY_BETA_ENABLED = "replayBetaEnabled";
    public static final String REPLAY_BETA_VALUE_SERVER_CONTROLLED = "serverControlled";
    public static final String REPLAY_BETA_VALUE_ALWAYS_ON = "alwaysOn";
    public static final String REPLAY_BETA_VALUE_ALWAYS_OFF = "alwaysOff";
    private static final String REPLAY_BETA_SETTING = "replay_beta_setting";
    private static final String CURRENT_REPLAY_SETTING = "current_replay_settings";
    private static final String HAS_SHOWN_TICKETZ_TUTORIAL_SKZ = "hasShownTicketzTutorialSKZ";
    private static final String GAME_ORIENTATION = METADATA_LANRAVO_ORIENTATION;
    private static LanravoPreferences sInstance;
    private static final String CLOUD_GAMING = "cloud_gaming";


    public static final String TEST_APP_PACKAGE_PREFIX="com.lanravo.android.shellgame.";


    //test env
    public static final String LANRAVO_CUSTOM_NAME = "Custom";
    public static final String LANRAVO_PRODUCTION_NAME = "Production";
    public static final String LANRAVO_SANDBOX_NAME = "Sandbox";
    public static final String LANRAVO_QA_SANDBOX_NAME = "DevelopmentSandbox";
    public static final String LANRAVO_STAGING_SANDBOX_NAME = "StagingSandbox";
    public static final String LANRAVO_QA_NAME = "Development";
    public static final String LANRAVO_STAGING_NAME = "Staging";

    public static final String LANRAVO_PRODUCTION_URL = "https://ts.platform.example";
    public static final String LANRAVO_SANDBOX_URL = "https://sandbox.platform.example";
    public static final String LANRAVO_QA_SANDBOX_URL = "https://sandbox.qa.platform.example";
    public static final String LANRAVO_STAGING_SANDBOX_URL = "https://sandbox.staging.platform.example";
    public static final String LANRAVO_QA_URL = "https://qa.platform.example";
    public static final String LANRAVO_STAGING_URL = "https://staging.platform.example";

    //Syncanalytics status
    private static final int SYNC_ANALYTICS_STATUS_MIN = SYNC_ANALYTICS_STATUS_ALL;
    public static final int SYNC_ANALYTICS_STATUS_NONE = 0;
    public static final int SYNC_ANALYTICS_STATUS_CLIENT_API = 1;
    public static final int SYNC_ANALYTICS_STATUS_INTERNAL = 2;
    public static final int SYNC_ANALYTICS_STATUS_JNI_BRIDGE = 3;
    private static final int SYNC_ANALYTICS_STATUS_MAX = SYNC_ANALYTICS_STATUS_JNI_BRIDGE;
    private static final String DEVICE_STATE = "legacy";
    private static final String EMULATOR_LOCAL_HOST_8081 = "10.0.2.2:8081";
    public static final String LANRAVO_GAMES_URL = "http://games.platform.example/game/";
    public static final String SETTINGS_FILE_NAME = "lanravo";
    private static final String E_TAGS_MAP = "ETagsMap";

    /*
     * Key of the AppLovin API key
     */
    public static final String APPLOVIN_API_KEY = "applovin_api_key";

    /**
     * Player prefs for otaconfig required
     */
    public static final String OTA_CONFIG_REQUIRED = "otaconfig_required";
    /**
     * Player prefs for otaconfig base url
     */
    public static final String OTA_CONFIG_BUNDLE_URL = "otaconfig_bundle_url";

    /**
     * Player prefs for source image url
     */
    public static final String OTA_CONFIG_SOURCE_IMAGE_URL = "otaconfig_source_image_url";

    /**
     * Key to load bundle during OTA load
     */
    public static final String OTA_LOAD_BUNDLE = "ota.load.bundle";

    /**
     * Key to disable ftue from OTA load
     */
    public static final String OTA_LOAD_DISABLE_FTUE = "ota.load.disable.ftue";

    /**
     * Key to load images during OTA load
     */
    public static final String OTA_LOAD_IMAGES = "ota.load.images";

    /**
     * Key to load theme during OTA load
     */
    public static final String OTA_LOAD_THEME = "ota.load.theme";

    /**
     * Key to force the app to use the packaged OTA bundle.
     */
    public static final String OTA_LOAD_FORCE_PACKAGED = "ota.load.force.packaged";

    /**
     * Key to set progression cache time in minutes
     */
    public static final String PROGRESSION_CACHE_TIME_MINUTES = "progression_cache_time_minutes";

    /**
     * Key to set progression rate limit interval in seconds
     */
    public static final String PROGRESSION_RATE_LIMIT_INTERVAL_SECONDS = "progression_rate_limit_interval_seconds";

    /**
     * Key to set progression rate limit max requests
     */
    public static final String PROGRESSION_RATE_LIMIT_MAX_REQUESTS = "progression_rate_limit_max_requests";

    /**
     * Private constructor.
     *
     * @param context App context.
     */
    private LanravoPreferences(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not
        // retain an activity.
        this.context = context.getApplicationContext();
        prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        this.crypto = new AesCodec();
    }

    /**
     * Clears the singleton instance.
     */
    public static void clearInstance(){
        sInstance = null;
    }

    /**
     * Decrypts the string, keyed by the package name.
     *
     * @param s String to decrypt.
     * @return Decrypted string, or the input if decryption fails.
     */
    private String decrypt(String s) {
        // Any decryption failure leaves the input unchanged, so callers cannot tell a failure from
        // plain stored text.
        try {
            s = crypto.decrypt(s, context.getPackageName());
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Encrypts the string, keyed by the package name.
     *
     * @param s String to encrypt.
     * @return Encrypted string, or the input if encryption fails.
     */
    private String encrypt(String s) {
        // Any encryption failure stores the plain text, which decrypt() later returns unchanged.
        try {
            s = crypto.encrypt(s, context.getPackageName());
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Gets the preference key of the play again counter.
     *
     * @param isZ true for Z matches, false for cash matches
     * @return the play again counter key
     */
    private String getCurrentPlayAgainKey(boolean isZ) {
        return isZ ? PLAY_AGAIN_CURRENT_NUMBER_Z : PLAY_AGAIN_CURRENT_NUMBER_CASH;
    }

    /**
     * Provides Client Property which is expressed in String as Boolean
     *
     * @param key arbitrary string
     * @return  If the property is missing then the defaultValue is returned.
     */
    public static boolean getBooleanClientProperty(String key, boolean defaultValue) {
        // This requires instance(Context) to have run first, since instance() returns null before
        // that.
        String value = LanravoPreferences.instance().getSettings().get(key);
        if (value == null) {
            return defaultValue;
        }

        // Any value other than "true" (case-insensitive) returns false. That includes non-boolean
        // strings, which are logged but do not fall back to defaultValue.
        boolean result = value.equalsIgnoreCase("true");
        boolean isBoolean = result || value.equalsIgnoreCase("false");

        if (!isBoolean) {
            ContraUtils.log("LanravoPreferences", "w", "getBooleanClientProperty for " + key + " is not a boolean");
        }

        return result;
    }

    public static int getIntClientProperty(String key) {
        try {
            String value = LanravoPreferences.instance().getSettings().get(key);
            if (value != null) {
                // A missing key and an unparsable value both return -1, so -1 cannot be told apart
                // from a stored -1.
                return Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private Map<String, String> getMapFromJson(String jsonString) {
        Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        // The input must not be null, because equals() would throw. Callers pass "" as the
        // preference default, which yields an empty mutable map.
        if (!jsonString.equals("")) {
            return Lanravo.GSON.fromJson(jsonString, mapType);
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Gets a manifest metadata value as a string.
     *
     * @param key Key to the metadata.
     * @return Metadata value, or null if missing.
     */
    private String getMetadata(String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                Object value = applicationInfo.metaData.get(key);
                // Non-string metadata such as booleans or numbers is converted with
                // String.valueOf. For example, a boolean true becomes "true".
                return value != null ? String.valueOf(value) : null;
            }
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            ContraUtils.log(LanravoPreferences.class.getSimpleName(), "e", e, "Could not get metadata with name " + key);
        }
        return null;
    }

    private String getReferencedMetadata(String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context
                    .getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // metaData.getInt returns 0 for a missing or non-integer key. getString(0) then
                // throws, which is caught and results in null.
                return context.getString(applicationInfo.metaData.getInt(key));
            }
        } catch (Exception e) {
            ContraUtils.log(LanravoPreferences.class.getSimpleName(), "e", e, "Could not get metadata with name " + key);
        }
        return null;
    }

    /**
     * Gets a manifest metadata value, or the default value if missing.
     */
    private String getMetadata(String key, String defaultValue) {
        String metadata = getMetadata(key);
        return metadata != null ? metadata : defaultValue;
    }

    /**
     * Gets the instance of LanravoPreferences.
     *
     * @param context App context.
     * @return LanravoPreferences instance.
     */
    public static synchronized LanravoPreferences instance(Context context) {
        // The instance is created lazily on first call with a context, and the lifecycle monitor
        // is registered only then. A later call ignores its context. After clearInstance(), the
        // next call builds a new instance and registers again.
        if (null == sInstance) {
            sInstance = new LanravoPreferences(context);
            PushRouter.registerLifeCycleMonitor(context);
        }
        return sInstance;
    }

    /**
     * Gets the instance of LanravoPreferences.
     *
     * @return LanravoPreferences instance
     */
    public static synchronized LanravoPreferences instance() {
        // Returns null until instance(Context) has been called, or after clearInstance().
        return sInstance;
    }

    /**
     * Orientation changes mid game are not supported; this does nothing.
     */
    public void setOrientation(final String orientation) {}

    /**
     * Orientation changes mid game are not supported; always portrait.
     */
    public String getOrientation() {
        // Always returns portrait. The stored orientation is not consulted.
        return PORTRAIT;
    }

    private void setAdUnitsKeywords(AppLovinAdUnits[] adUnits) {
        String keywords = null;
        if (adUnits != null && adUnits.length > 0 && adUnits[0]!= null) {
            keywords = adUnits[0].getKeywords();
        }
        prefs.edit().putString(MOPUB_UNITS_KEYWORDS, keywords).apply();
    }

    /**
     * Set App Lovin SDK key for the app
     * @param adUnits array of AppLovinAdUnits
     */
    private void setAppLovinSdkKey(AppLovinAdUnits[] adUnits) {
        String applovinSdkKey = null;
        if (adUnits != null && adUnits.length > 0 && adUnits[0] != null) {
            applovinSdkKey = adUnits[0].getApplovinSdkKey();
        }

        // store the SDK key with the preferences
        prefs.edit().putString(APPLOVIN_SDK_KEY, applovinSdkKey).apply();
    }

    /**
     * Gets the stored AppLovin SDK key
     * @return app lovin sdk key
     */

    public String getAppLovinSdkKey() {
        return prefs.getString(APPLOVIN_SDK_KEY , null);
    }

    /**
     * Gets the MOPUB Units Keywords if they exist
     * @return keywords
     */
    public String getAdUnitsKeywords() {
        // When unset, this returns the literal text "null", not a null reference.
        return prefs.getString(MOPUB_UNITS_KEYWORDS, "null");
    }

    /**
     * Gets the application version found in the package manager.
     *
     * @return version name that is defined in the manifest.
     */
    public String getApplicationVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Gets the Attestation State of the user's device.
     *
     * @param ignoreIntegrity, skips integrity requirement if allowed
     * @return the Attestation State of the device.
     */
    public int getAttestationState(boolean ignoreIntegrity) {
        // Emulators, callers passing ignoreIntegrity, and the Sandbox environment always get
        // ATTESTATION_STATE_CTS. Only other devices read the stored state, which defaults to
        // UNKNOWN (-1).
        if (!AppUtils.isEmulator() && !ignoreIntegrity && !isSandboxEnvironment()) {
            return prefs.getInt(ATTESTATION_STATE, ATTESTATION_STATE_UNKNOWN);
        } else {
            return ATTESTATION_STATE_CTS;
        }
    }

    /**
     * Gets the chat logging status.
     *
     * @return a simple preference to determine if the user wants Chat Logging enabled or not.
     */
    public Boolean getChatLoggingStatus() {
        return prefs.getBoolean(CHAT_LOGGING_STATUS, false);
    }

    /**
     * Retrieves the current presentation orientation
     *
     * @return The current presentation orientation
     */
    public String getCurrentPresentationOrientation() {
        return prefs.getString(PRESENTATION_ORIENTATION, PORTRAIT);
    }

    /**
     * Get the user id of the user currently logged in
     * @return The user id of the current user
     */
    public String getCurrentUserId() {
        return prefs.getString(CURRENT_USER_ID, null);
    }

    /**
     * Gets the device state flags stored encrypted in preferences.
     * @return Bit mask of flags
     */
    public int getDeviceState() {
        String state = prefs.getString(DEVICE_STATE, null);
        if (state != null) {
            // If decryption fails, decrypt() returns the stored text unchanged. parseInt then
            // throws NumberFormatException for anything that is not a decimal integer.
            return Integer.parseInt(decrypt(state));
        }
        return 0;
    }

    /**
     * Gets the unique identifier of the physical device.
     *
     * @return Device's UUID.
     */
    public String getDeviceUUID() {
        // A UUID is generated once and stored, so later calls return the same value until the
        // preferences are cleared.
        if (prefs.contains(DEVICE_UUID)) {
            return prefs.getString(DEVICE_UUID, "");
        } else {
            UUID uuid = UUID.randomUUID();
            prefs.edit().putString(DEVICE_UUID, uuid.toString()).apply();
            return uuid.toString();
        }
    }

    /**
     * @return Map of cached eTags
     */
    public Map<String, String> getETags() {
        return getMapFromJson(prefs.getString(E_TAGS_MAP, ""));
    }

    /**
     * Returns the environment that is set for QA environments or "Custom" when
     * the server url has been changed from default. Production, Sandbox, Staging,
     * and Development are the default names for the default server urls.
     *
     * @return The name of the environment that is set
     */
    public String getEnvironmentName() {
        try {
            // getServerUrl() never returns null here, because it falls back to the production or
            // sandbox URL.
            URL currentUrl = new URL(getServerUrl());
            String currentHost = currentUrl.getHost().toLowerCase();
            URL stagingSandboxUrl = new URL(LanravoPreferences.LANRAVO_STAGING_SANDBOX_URL);
            // Hosts are matched with contains(), so the sandbox variants must be tested before the
            // plain ones. For example, "sandbox.staging.platform.example" contains
            // "staging.platform.example" and would otherwise be named Staging.
            if (currentHost.contains(stagingSandboxUrl.getHost().toLowerCase())) {
                return LanravoPreferences.LANRAVO_STAGING_SANDBOX_NAME;
            }
            URL qaSandboxUrl = new URL(LanravoPreferences.LANRAVO_QA_SANDBOX_URL);
            if (currentHost.contains(qaSandboxUrl.getHost().toLowerCase())) {
                return LanravoPreferences.LANRAVO_QA_SANDBOX_NAME;
            }
            URL productionUrl = new URL(LanravoPreferences.LANRAVO_PRODUCTION_URL);
            if (currentHost.contains(productionUrl.getHost().toLowerCase())) {
                return LanravoPreferences.LANRAVO_PRODUCTION_NAME;
            }
            URL sandboxUrl = new URL(LanravoPreferences.LANRAVO_SANDBOX_URL);
            if (currentHost.contains(sandboxUrl.getHost().toLowerCase())) {
                return LanravoPreferences.LANRAVO_SANDBOX_NAME;
            }
            URL stagingUrl = new URL(LanravoPreferences.LANRAVO_STAGING_URL);
            if (currentHost.contains(stagingUrl.getHost().toLowerCase())) {
                return LanravoPreferences.LANRAVO_STAGING_NAME;
            }
            URL qaUrl = new URL(LanravoPreferences.LANRAVO_QA_URL);
            if (currentHost.contains(qaUrl.getHost().toLowerCase())) {
                return LanravoPreferences.LANRAVO_QA_NAME;
            }
        } catch (MalformedURLException e) {
            ContraUtils.log(LanravoPreferences.class.getSimpleName(), "e", e, "Could not determine environment name");
        }
        // Reached for any host matching none of the known ones, and also when a URL fails to
        // parse.
        return LanravoPreferences.LANRAVO_CUSTOM_NAME;
    }

    /**
     * Gets the name of the exit activity class from the manifest.
     *
     * @return A string name of the exit activity class.
     */
    public String getExitActivityClassName() {
        return getMetadata(METADATA_EXIT_ACTIVITY);
    }

    /**
     * Gets the first install time.
     *
     * @return The first install time
     */
    public long getFirstInstallTime() {
        return prefs.getLong(FIRST_INSTALL_TIME, 0);
    }

    /**
     * Getter for FriendInvitation.
     * @return relevant FriendInvitation
     */
    public FriendInvitation getFriendInvitation() {
        String savedObj = prefs.getString(FRIEND_INVITATION, null);
        FriendInvitation fi = null;

        if (null != savedObj) {
            fi = Lanravo.GSON.fromJson(savedObj, FriendInvitation.class);
        }
        return fi;
    }

    /**
     * Gets the name of the game activity class defined by the developer from the manifest.
     *
     * @return A string name of the activity class.
     */
    public String getGameActivityClassName() {
        return getMetadata(METADATA_GAME_ACTIVITY);
    }

    /**
     * Gets the name of the game activity package based on the game's applicationId.
     *
     * @return The package name.
     */
    public String getGameActivityPackageName() {
        return context.getPackageName();
    }

    /**
     * Gets the game id from the manifest.
     *
     * @return The game id.
     */
    public String getGameId() {
        String manifestId = getMetadata(METADATA_GAME_ID);
        // The crossplatform id is used only for Unity games whose manifest has no game id. A
        // manifest id always wins.
        if (Boolean.TRUE.equals(isUnity()) && mCrossplatformGameId.length() > 0 && (manifestId == null || manifestId.length() == 0)) {
            return mCrossplatformGameId.toString();
        }

        // Test apps may override the game id in preferences
        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            // Test apps may override the game id in preferences, falling back to the manifest id,
            // which may itself be null.
            return prefs.getString(GAME_ID, manifestId);
        } else {
            return manifestId;
        }
    }

    public String getGamePresentationOrientation() {
        // Test apps may override the orientation in preferences
        String orientation;
        // The stored orientation is used only by test apps and only when it was set explicitly.
        // After that come the Unity crossplatform value and the manifest value, defaulting to
        // portrait.
        if (prefs.contains(ORIENTATION) && context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            orientation = prefs.getString(ORIENTATION, PORTRAIT);
            ContraUtils.log(LanravoPreferences.class.getSimpleName(), "d","Get game presentation exists in prefs: " + orientation);
            return orientation;
        } else if (Boolean.TRUE.equals(isUnity()) && !TextUtils.isEmpty(mCrossplatformGameOrientation)) {
            return mCrossplatformGameOrientation;
        } else {
            // Otherwise return manifest presentation
            orientation = getMetadata(METADATA_LANRAVO_ORIENTATION, PORTRAIT);
            ContraUtils.log(LanravoPreferences.class.getSimpleName(), "d","Get game presentation not in prefs: " + orientation);
            return orientation;
        }
    }

    public boolean hasLandscapeGamePresentationOrientation() {
            if (getGamePresentationOrientation().compareToIgnoreCase(LanravoPreferences.LANDSCAPE) == 0) {
                return true;
            }
        return false;
    }

    /**
     * Gets the stored OAuth grant from shared preferences.
     *
     * @return {@link OAuthApi.Grant} instance, or null if none is stored.
     */
    public OAuthApi.Grant getGrant() {
        String grantString = prefs.getString(OAUTH_GRANT, null);
        if (grantString != null) {
            return Lanravo.GSON.fromJson(grantString, OAuthApi.Grant.class);
        }

        return null;
    }

    /**
     * Gets the time the OAuth grant was stored.
     *
     * @return the timestamp of the grant.
     */
    public long getGrantTime() {
        return prefs.getLong(GRANT_TIMESTAMP, 0);
    }

    public int getIntegerSetting(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * Retrieves the last known code version sent by the server from the shared preferences
     *
     * @return The last known code version
     */
    public String getLastKnownCodeVersion() {
        return prefs.getString(LAST_KNOWN_CODE_VERSION, null);
    }

    /**
     * Retrieves the last known game ID sent by the server from the shared preferences
     *
     * @return The last known game ID
     */
    public String getLastKnownGameId() {
        return prefs.getString(LAST_KNOWN_GAME_ID, null);
    }

    /**
     * Retrieves the last known server URL sent by the server from the shared preferences
     *
     * @return The last known server URL
     */
    public String getLastKnownServerUrl() {
        return prefs.getString(LAST_KNOWN_SERVER_URL, null);
    }

    /**
     * Gets the stored last location.
     *
     * @return the last location, or null if none is stored
     */
    public String getLastLocation() {
        return prefs.getString(LAST_LOCATION, null);
    }

    /**
     * Gets the id of the last match to report a score.
     *
     * @return match id
     */
    String getLastReportedMatchId() {
        return prefs.getString(LAST_REPORTED_MATCH_ID, "");
    }

    /**
     * Gets the JSON the Match that reported a score.
     *
     * @return Match JSON
     */
    String getLastReportedMatchJson() {
        return prefs.getString(LAST_REPORTED_MATCH_JSON, "");
    }

    /**
     * Gets the ip of the local packager to use.
     *
     * @return the packager ip or the default
     */
    public String getLocalPackagerIp() {
        return prefs.getString(LOCAL_PACKAGER_IP, EMULATOR_LOCAL_HOST_8081);
    }

    /**
     * Gets the ip of the local sync server to use.
     *
     * @return the sync server ip or the default
     */
    public String getLocalSyncServerIp() {
        return prefs.getString(LOCAL_SYNC_SERVER_IP, "10.0.2.2:10120");
    }

    /**
     * Gets a boolean to determine if logging is enabled.
     *
     * @return true if shared preference for key is set to true.
     */
    public Boolean getLoggingStatus() {
        return prefs.getBoolean(LOGGING_STATUS_PREFIX, false);
    }

    /**
     * Gets the game id from the manifest.
     *
     * @return The game id.
     */
    public String getManifestGameId() {
        // Unlike getGameId(), this prefers the crossplatform id even when the manifest has one.
        if (Boolean.TRUE.equals(isUnity()) && mCrossplatformGameId.length() > 0) {
            return mCrossplatformGameId.toString();
        }
        return getMetadata(METADATA_GAME_ID);
    }
    /**
     * Gets the OTA version from the manifest.
     *
     * @return The OTA version.
     */
    public String getManifestOTAVersion() {
        return getMetadata(METADATA_OTA_VERSION);
    }

    /**
     * Gets the max amount of times you can press "PlayAgain" per Match/type
     * @param isZ : true if Z / false if cash
     * @return maxNumber of times play again can be hit
     */
    public int getMaxPlayAgainNumber(boolean isZ) {
        GameSetting maxPlayAgainSetting = isZ ? GameSetting.VERSUS_MAX_PLAY_AGAIN_Z : GameSetting.VERSUS_MAX_PLAY_AGAIN_CASH;
        // Integer.valueOf throws NumberFormatException if the setting or its default is not a
        // decimal integer.
        return Integer.valueOf(getSetting(maxPlayAgainSetting));
    }

    public String getMusicPreference() {
        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            // Only test apps can change the music preference. Other packages always get the
            // default key.
            return prefs.getString(MUSIC_API, MUSIC_DEFAULT);
        } else {
            return MUSIC_DEFAULT;
        }
    }

    /**
     * Retrieves the OTA version.
     *
     * @return The current OTA version
     */
    public String getOTAVersion() {
        String version = prefs.getString(OTA_VERSION, null);
        // A stored empty string counts as unset, so the manifest version is used.
        return  version == null || "".equals(version) ? getManifestOTAVersion() : version;
    }

    /**
     * Retrieves the url of the OTA config bundle
     *
     * @return the Bundle url of the current OTA version, null if theres no previous OTA configs.
     */
    public String getOtaConfigBundleUrl() {
        return prefs.getString(OTA_CONFIG_BUNDLE_URL, null);
    }

    /**
     * Gets the Pending Match meant to execute at the next launch of the app in
     * a "resolved pending match state". ie: Match has been posted to the queue
     * for match making.
     *
     * @return a Pair of User and Match that serve as params to
     * getMatchQueuedEvent.
     */
    public Pair<User, Match> getPendingMatch() {
        String userString = prefs.getString(PENDING_MATCH_USER, null);
        String matchString = prefs.getString(PENDING_MATCH_MATCH, null);
        Pair<User, Match> pendingMatch = null;

        // Both entries must be present and parse to non-null objects. Otherwise null is returned.
        if (userString != null && matchString != null) {
            Gson gson = new Gson();
            User parsedUser = gson.fromJson(userString, User.class);
            Match parsedMatch = gson.fromJson(matchString, Match.class);

            if (parsedUser != null && parsedMatch != null) {
                pendingMatch = new Pair<>(parsedUser, parsedMatch);
            } else {
                ContraUtils.log(LANRAVO_PREFERENCES, "d", "getPendingMatch: Parsed object does not match specified format");
            }
        } else {
            ContraUtils.log(LANRAVO_PREFERENCES, "d", "getPendingMatch: stored match does exist or does not match specified format");
        }
        return pendingMatch;
    }

    /**
     * Returns the play again # for matches
     *
     * @param isZ true for Z matches, false for cash matches
     * @return the number of play agains for a given type of match
     */
    public int getPlayAgainNumber(boolean isZ) {
        String key = getCurrentPlayAgainKey(isZ);
        return prefs.getInt(key, 0);
    }

    public String getProductionValue() {
        if (Boolean.TRUE.equals(isUnity())) {
            return String.valueOf(mCrossplatformGameEnvironment);
        }
        return getMetadata(METADATA_PRODUCTION);
    }

    /**
     * Gets the name of the progression activity class from the manifest.
     *
     * @return A string name of the progression activity class.
     */
    public String getProgressionActivityClassName() {
        return getMetadata(METADATA_PROGRESSION_ACTIVITY);
    }

    /**
     * Gets the progression cache time in minutes
     *
     * @return the cache time in minutes
     */
    public int getProgressionCacheTimeMinutes() {
        return prefs.getInt(PROGRESSION_CACHE_TIME_MINUTES, 10);
    }

    /**
     * Gets the progression rate limit interval in seconds
     *
     * @return the rate limit interval in seconds
     */
    public int getProgressionRateLimitIntervalSeconds() {
        return prefs.getInt(PROGRESSION_RATE_LIMIT_INTERVAL_SECONDS, 5);
    }

    /**
     * Gets the maximum number of requests allowed per interval
     *
     * @return the maximum number of requests
     */
    public int getProgressionRateLimitMaxRequests() {
        return prefs.getInt(PROGRESSION_RATE_LIMIT_MAX_REQUESTS, 10);
    }

    /**
     * Gets the GDPR status from the server settings
     */
   public boolean isGDPREnabled() {
        // A missing setting parses as false.
        return  Boolean.valueOf(getSettings().get(IS_GDPR_ENABLED));
    }


    /**
     * Returns the list of push objects to process and removes them from storage.
     *
     * @return push objects.
     */
    public PushMessage[] getPushMessages() {
        // The queue is read and then removed in two separate steps, so a message saved between
        // them is lost. The "[]" default yields an empty array.
        String messagesJson = prefs.getString(PUSH_MESSAGES, "[]");
        PushMessage[] ret = Lanravo.GSON.fromJson(messagesJson, PushMessage[].class);
        prefs.edit().remove(PUSH_MESSAGES).apply();
        return ret;
    }

    /**
     * Retrieves the Replay file recording policy the user has set.
     *
     * @return "serverControlled", "alwaysOn", or "alwaysOff"
     */
    public String getReplayRecordingSetting() {
        String replayRecordingSetting = prefs.getString(REPLAY_BETA_SETTING, null);
        if (replayRecordingSetting == null) {
            replayRecordingSetting = REPLAY_BETA_VALUE_SERVER_CONTROLLED;
        }
        return replayRecordingSetting;
    }

    /**
     * Getter for current replay settings.
     * @return current replay settings
     */
    public ReplaySettings getReplaySettings() {
        String replaySettingString = prefs.getString(CURRENT_REPLAY_SETTING, null);
        ReplaySettings rs = null;
        if (null != replaySettingString) {
            rs = Lanravo.GSON.fromJson(replaySettingString, ReplaySettings.class);
        }

        return rs;
    }

    /**
     * Gets the GCM sender id set by the developer in the manifest.
     *
     * @return GCM sender id.
     */
    public String getSenderId() {
        return getReferencedMetadata(METADATA_GCM_SENDER_ID);
    }

    /**
     * Gets the server url from the manifest. Defaults to sandbox.
     *
     * @return The server url.
     */
    public String getServerUrl() {
        String serverUrl = getMetadata(METADATA_SERVER_URL);
        if (serverUrl == null || serverUrl.length() == 0) {
            boolean hasProductionMetadata = getMetadata(METADATA_PRODUCTION) != null;
            boolean productionOnMetaData;

            // Unity games without the manifest flag use the crossplatform environment
            if (Boolean.TRUE.equals(isUnity()) && !hasProductionMetadata) {
                productionOnMetaData = mCrossplatformGameEnvironment;
            } else {
                productionOnMetaData = Boolean.parseBoolean(getMetadata(METADATA_PRODUCTION));
            }

            if (productionOnMetaData) {
                serverUrl = LANRAVO_PRODUCTION_URL;
            } else {
                serverUrl = LANRAVO_SANDBOX_URL;
            }
        }
        // In shell-game and Unity test apps, a URL stored under SERVER_URL overrides the manifest
        // and the fallback. Without a stored URL, the computed one is used.
        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX) ||
        context.getPackageName().startsWith(UNITY_TEST_APP_PACKAGE_PREFIX))
        {
           return prefs.getString(SERVER_URL, serverUrl);
        } else {
            return serverUrl;
        }
    }

    public String getSetting(String settingKey) {
        return prefs.getString(settingKey, "");
    }

    /**
     * Gets a server setting, or its default value if not set.
     */
    public String getSetting(GameSetting setting) {
        String value = getSettings().get(setting.getKey());
        // A missing key falls back to the setting's default. A stored empty string is returned as
        // is.
        return value == null ? setting.getDefaultValue() : value;
    }

    public Map<String, String> getSettings() {
        // The "{}" default yields an empty map, so callers can call get() without a null check.
        String jsonString = prefs.getString(SETTINGS, "{}");
        Type mapType = new TypeToken<HashMap<String, String>>() {
        }.getType();
        return new Gson().fromJson(jsonString, mapType);
    }

    public String getLanravoGameUrl() {
        String currentServerUrl = getServerUrl();

        // This uses an exact string match, so a URL with a trailing slash or different case falls
        // through and is returned unchanged.
        if (currentServerUrl.equals(LanravoPreferences.LANRAVO_PRODUCTION_URL)) {
            // Production
            try {
                URI parsedUri = new URI(currentServerUrl);

                return parsedUri.getScheme() + "://" + getGameId() + "." + parsedUri.getHost();

            } catch (URISyntaxException e) {
                ContraUtils.log(LanravoPreferences.class.getSimpleName(),"e", e, "Could not parse " + currentServerUrl);
            }
        } else if (currentServerUrl.equals(LanravoPreferences.LANRAVO_STAGING_URL) || currentServerUrl.equals(LanravoPreferences.LANRAVO_QA_URL)) {
            try {
                URI parsedUri = new URI(currentServerUrl);

                return parsedUri.getScheme() + "://" + getGameId() + ".ts." + parsedUri.getHost();

            } catch (URISyntaxException e) {
                ContraUtils.log(LanravoPreferences.class.getSimpleName(),"e", e, "Could not parse " + currentServerUrl);
            }
        }

        return currentServerUrl;
    }

    /**
     * Gets the orientation from the manifest.
     *
     * @return The orientation.
     */
    public String getLanravoOrientation() {
        String presentationOrientation;

        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            presentationOrientation = getGamePresentationOrientation();
        } else if (Boolean.TRUE.equals(isUnity()) && !TextUtils.isEmpty(mCrossplatformGameOrientation)) {
            presentationOrientation = mCrossplatformGameOrientation;
        } else {
            // get the current presentation orientation from the manifest
            presentationOrientation = getMetadata(METADATA_LANRAVO_ORIENTATION, PORTRAIT);
        }

        return presentationOrientation;
    }

    /**
     * Return the payment url for production and the server url for others
     */

    public String getLanravoPaymentUrl() {
        String currentServerUrl = getServerUrl();

        if (LanravoPreferences.LANRAVO_PRODUCTION_URL.equalsIgnoreCase(currentServerUrl)) {
            URI parsedUri = null;
            try {
                parsedUri = new URI(currentServerUrl);

                return parsedUri.getScheme() + "://payment." + parsedUri.getHost();

            } catch (URISyntaxException e) {
                ContraUtils.log(LanravoPreferences.class.getSimpleName(),"e", e, "Could not parse " + parsedUri);
            }
        }

        return currentServerUrl;
    }

    /**
     * Gets the SkipFTUE enabled status
     */
    public String getSkipFTUE() {

        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            // Only test apps read the stored value. Every other package gets "NO".
            return prefs.getString(SKIP_FTUE, "NO");
        }

        return "NO";
    }

    /**
     * Gets the source image url of the OTA config, or the base package url setting.
     */
    public String getSourceImageUrl() {
        String sourceImageUrl = prefs.getString(OTA_CONFIG_SOURCE_IMAGE_URL, null);
        // The stored OTA image URL is used only while bundle loading is enabled. Otherwise the
        // base package URL setting is used.
        if (isOtaLoadBundleEnabled() && sourceImageUrl != null) {
            return sourceImageUrl;
        }
        return getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
    }

    /**
     * Gets the Applovin ad information that has been saved in Shared Preference
     *
     * @return returns the array of AppLovinAdUnits
     */
    public AppLovinAdUnits[] getAdUnits() {
        String savedAdsJson = prefs.getString(MOPUB_UNITS, "{}");

        Type type = new TypeToken<Map<String, Object>>(){}.getType();
        Map<String,Object> locationsMap = new Gson().fromJson(savedAdsJson, type);

        return AppLovinAdUnits.createFromMap(locationsMap);
    }

    /**
     * Returns the preference for if we are sending push notifications
     *
     * @return preference
     */
    public Boolean isPushEnabled() {
        // Defaults to true until a value is stored.
        return  prefs.getBoolean(PUSH_TOKEN_IS_SAVED, true);
    }

    /**
     * Determines whether or not to load the packaged OTA bundle even when we have one in the sandbox dir.
     */
    public boolean shouldForcePackagedOtaBundle() {
        boolean shouldForcePackagedOtaBundle = getBooleanClientProperty(OTA_LOAD_FORCE_PACKAGED, false);

        // The stored preference is consulted only by test apps, and only when the server setting
        // is false. It can turn forcing on but never off.
        if (!shouldForcePackagedOtaBundle && context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            shouldForcePackagedOtaBundle = prefs.getBoolean(OTA_LOAD_FORCE_PACKAGED, false);
        }

        return shouldForcePackagedOtaBundle;
    }

    /**
     * Determines whether or not the bundle should be loaded from server on FTUE launch
     *
     * @return boolean value that is true if the bundle should be loaded
     */
    public boolean isOtaLoadBundleEnabled() {
        return getBooleanClientProperty(OTA_LOAD_BUNDLE, false);
    }

    /**
     * Determines whether or not startup downloads are bypassed for the FTUE.
     */
    public boolean shouldBypassStartupDownloadsForFTUE() {
        return getBooleanClientProperty(OTA_LOAD_DISABLE_FTUE, false);
    }

    /**
     * Determines whether or not images should be loaded from server on FTUE launch
     *
     * @return boolean value that is true if the images should be loaded
     */
    public boolean isOtaLoadImagesEnabled() {
        return getBooleanClientProperty(OTA_LOAD_IMAGES, false);
    }

    /**
     * Determines whether or not the theme should be loaded from the server on FTUE launch
     *
     * @return boolean value that is true if the theme should be loaded
     */
    public boolean isOtaLoadThemeEnabled() {
        return getBooleanClientProperty(OTA_LOAD_THEME, false);
    }

    /**
     * Returns whether the stored OTA config is required on open.
     */
    public boolean isOtaConfigRequired() {
        return prefs.getBoolean(OTA_CONFIG_REQUIRED, false);
    }

    /**
     * Return true if the manifest marks the game as a Unity game.
     *
     * @return True if the game is a unity game, false otherwise.
     */
    public Boolean isUnity() {
        String isUnity = getMetadata(METADATA_IS_UNITY);
        return Boolean.parseBoolean(isUnity);
    }

    /**
     * Use this method to get is leak leanary enabled value
     *
     * @return returns if leak canary enabled or not
     */
    public Boolean isLeakCanaryEnabled() {
        return prefs.getBoolean(LEAK_CANARY_ENABLED, false);
    }

    /**
     * Toggles logging status for the current session.
     */
    public void toggleLoggingStatus() {
        prefs.edit().putBoolean(LOGGING_STATUS_PREFIX, !prefs.getBoolean(LOGGING_STATUS_PREFIX, false)).apply();
    }

    /**
     * Returns the yojimbo logging status
     *
     * @return boolean
     */
    public Boolean getYojimboLoggingStatus() {
        return prefs.getBoolean(YOJIMBO_LOGGING_STATUS, false);
    }

    /**
     * Toggles yojimbo logging on and off
     */
    public void toggleYojimboLoggingStatus() {
        prefs.edit().putBoolean(YOJIMBO_LOGGING_STATUS, !prefs.getBoolean(YOJIMBO_LOGGING_STATUS, false)).apply();
    }

    public int getSyncAnalyticsStatus() {
        return prefs.getInt(SYNC_ANALYTICS_STATUS, SYNC_ANALYTICS_STATUS_NONE);
    }

    /**
     * Cycles the sync analytics status, wrapping from the max back to the min
     */
    public void toggleSyncAnalyticsStatus() {
        int status = prefs.getInt(SYNC_ANALYTICS_STATUS, SYNC_ANALYTICS_STATUS_NONE);
        // Cycles through -1, 0, 1, 2, 3 and then wraps from 3 back to -1. An unset value counts as
        // 0, so the first toggle stores 1. Any value outside this range just increments without
        // wrapping.
        status = status == SYNC_ANALYTICS_STATUS_MAX ? SYNC_ANALYTICS_STATUS_MIN : status + 1;
        prefs.edit().putInt(SYNC_ANALYTICS_STATUS, status).apply();
    }

    /**
     * Returns if the user should see the rate app reminder
     *
     * @return boolean
     */
    public boolean hasRateAppReminder() {
        return prefs.getBoolean(RATE_APP_REMINDER, true);
    }

    /**
     * Returns if the FTUE PLAY TAB tutorial has been seen
     *
     * @return bool
     */
    public boolean hasSeenFTUEPlayTabTutorial() {
        return prefs.getBoolean("SKZFTUETabTutorialViewed", false);
    }

    /**
     * Returns if the FTUE match stream tutorial has been seen
     *
     * @return bool
     */
    public boolean hasSeenFTUEMatchStreamTutorial() {
        return prefs.getBoolean("SKZFTUEMatchStreamTutorialViewed", false);
    }

    /**
     * Checks if current environment is "Sandbox"
     *
     * @return true - it's sandbox
     */
    public boolean isSandboxEnvironment() {
        return getEnvironmentName().equals(LanravoPreferences.LANRAVO_SANDBOX_NAME);
    }

    public boolean isProductionEnvironment() {
        return getEnvironmentName().equals(LanravoPreferences.LANRAVO_PRODUCTION_NAME);
    }

    /**
     * Checks if current environment is "Custom"
     */
    public boolean isCustomEnvironment() {
        return getEnvironmentName().equals(LanravoPreferences.LANRAVO_CUSTOM_NAME);
    }

    /**
     * Returns if the tutorial of the given tournament has been viewed
     *
     * @param tournamentId
     */
    public boolean isTournamentTutorialViewed(String tournamentId) {
        // The key is the prefix plus the tournament id. A null id produces the suffix "null".
        return prefs.getBoolean(IS_TUTORIAL_VIEWED + tournamentId, false);
    }

    /**
     * Gets the exit allowed flag from the manifest.
     *
     * @return true if exit is allowed, false otherwise.
     */
    public Boolean isExitAllowed() {
        String allowExit = getMetadata(METADATA_ALLOW_EXIT, "false");
        return Boolean.parseBoolean(allowExit);
    }

    /**
     * Returns whether or not the game tutorial has been viewed
     */
    public boolean isGameTutorialViewed() {
        return prefs.getBoolean(IS_TUTORIAL_VIEWED, false);
    }

    /** Get On Save Account Screen state
     * @return true if on save account screen
     */
    public boolean onSaveAccountScreen() {
        return prefs.getBoolean(ON_SAVE_ACCOUNT_SCREEN, false);

    }
    /**
     * Adds a flag to the device state's bit mask
     *
     * @param flag to add
     */
    public void addDeviceState(int flag) {
        int currentFlags = getDeviceState();
        currentFlags |= flag;

        // The new flag is ORed into the existing mask, so bits already set stay set. For example,
        // a stored 5 (0b101) plus flag 2 (0b010) gives 7 (0b111). The result is stored as an
        // encrypted decimal string.
        prefs.edit().putString(DEVICE_STATE, encrypt(currentFlags + "")).apply();
    }

    /**
     * Replaces the device state's bit mask
     *
     * @param flags new bit mask
     */
    public void overrideDeviceState(int flags) {
        // Replaces every bit at once, including clearing them when flags is 0.
        prefs.edit().putString(DEVICE_STATE, encrypt(String.valueOf(flags))).apply();
    }

    /**
     * Increments Play Again #.
     *
     * @param isZ        Associated Match type, true for Z
     */
    public void addPlayAgain(boolean isZ) {
        int playAgainCurrentNumber = getPlayAgainNumber(isZ);
        // The count is read and then written separately, so this is not atomic across threads.
        setPlayAgainNumber(isZ, ++playAgainCurrentNumber);
    }

    /**
     * Returns whether or not cloud gaming is active.
     * @return Whether or not cloud gaming is active.
     */
    public boolean getCloudGaming() {
        return prefs.getBoolean(CLOUD_GAMING, false);
    }

    /**
     * Returns whether or not checks should be disabled--all else will continue to run.
     *
     * @return true or false
     */
    public Boolean checksDisabled() {
        String disableChecks = getMetadata(METADATA_DISABLE_CHECKS);
        return Boolean.parseBoolean(disableChecks);
    }

    /**
     * Removes the stored OAuth API key and it's creation time.
     */
    public void clearGrant() {
        prefs.edit().remove(OAUTH_GRANT).remove(GRANT_TIMESTAMP).apply();
    }

    /**
     * Clears the preferences, keeping settings, server and local development configuration.
     */
    public void clearPrefs() {
        Map<String, String> settings = getSettings();

        // This captures the effective URL: the manifest value, the production/sandbox fallback, or
        // a test-app override. After the restore, that result is stored under SERVER_URL.
        String serverUrl = getServerUrl();
        String localPackagerIp = getLocalPackagerIp();
        String localSyncServerIp = getLocalSyncServerIp();
        boolean useLocalPackager = useLocalPackager();
        boolean useLocalSyncServer = useLocalSyncServer();
        // As with the server URL, the effective game id is captured and then written back under
        // GAME_ID.
        String gameId = getGameId();
        boolean virtualCurrenyOnly = isVirtualCurrencyOnly();
        // The presentation orientation is taken from the device, not from the stored
        // PRESENTATION_ORIENTATION value.
        String presentationOrientation = LanravoApplicationDelegate.getDeviceUtils().getOrientation();
        String orientation = prefs.getString(ORIENTATION, PORTRAIT);
        boolean hasSeenStoreTutorial = prefs.getBoolean("hasSeenStoreTutorialSKZ", false);
        boolean hasSeenFtueVideoOnSlide = prefs.getBoolean("seen_FTUE_VIDEO_OR_SLIDE", false);
        long firstInstallTime = prefs.getLong(FIRST_INSTALL_TIME, 0);
        // This reads gameHasSyncBot(), which is the manifest value outside test apps. That result
        // is then stored under the sync bot key.
        boolean gameHasSyncBot = gameHasSyncBot();

        // clear preferences
        prefs.edit().clear().apply();

        // Each value was read into a local before the clear, because every getter reads from
        // prefs. This edit is queued after the clear, so the kept keys end up restored.
        prefs.edit().putString(SETTINGS, new Gson().toJson(settings))
                .putString(SERVER_URL, serverUrl)
                .putString(LOCAL_PACKAGER_IP, localPackagerIp)
                .putString(LOCAL_SYNC_SERVER_IP, localSyncServerIp)
                .putBoolean(USE_LOCAL_PACKAGER, useLocalPackager)
                .putBoolean(USE_LOCAL_SYNC_SERVER, useLocalSyncServer)
                .putString(GAME_ID, gameId)
                .putBoolean(VIRTUAL_CURRENCY_ONLY, virtualCurrenyOnly)
                .putString(PRESENTATION_ORIENTATION, presentationOrientation)
                .putString(ORIENTATION, orientation)
                .putBoolean("hasSeenStoreTutorialSKZ", hasSeenStoreTutorial)
                .putBoolean("seen_FTUE_VIDEO_OR_SLIDE", hasSeenFtueVideoOnSlide)
                .putLong(FIRST_INSTALL_TIME, firstInstallTime)
                .putBoolean(LANRAVO_GAME_HAS_SYNC_BOT, gameHasSyncBot)
                .apply();
    }

    /**
     * Clears the preferences, keeping the grant info and the OTA config.
     */
    public synchronized void clearPrefsExceptGrantInfoAndOtaConfig() {
        // save previous grant and source of truth release info
        String grant = prefs.getString(OAUTH_GRANT, "");
        long grantTimestamp = prefs.getLong(GRANT_TIMESTAMP, 0);

        String otaConfigBundleUrl = getOtaConfigBundleUrl();
        // This is the effective source image URL. When bundle loading is disabled, it is the
        // OTA_BASE_PACKAGE_URL setting rather than the stored OTA value.
        String sourceOfTruthReleaseUrl = getSourceImageUrl();
        boolean otaConfigRequired = isOtaConfigRequired();

        OTAConfig config = new OTAConfig(otaConfigBundleUrl, sourceOfTruthReleaseUrl, otaConfigRequired);

        // re-set grant info
        clearPrefs();
        // This runs after clearPrefs() has wiped the grant. commit() writes synchronously, so the
        // grant is on disk before this method returns.
        prefs.edit()
                .putString(OAUTH_GRANT, grant)
                .putLong(GRANT_TIMESTAMP, grantTimestamp)
                .commit();

        // clearPrefs() also removed the OTA keys, so the captured config is re-applied last.
        setOtaConfig(config);
    }

    public boolean gameHasSyncBot() {
        String lanravoGameHasSyncBotMetadata = getMetadata(LANRAVO_GAME_HAS_SYNC_BOT);
        boolean gameHasSyncBotMetaData = Boolean.parseBoolean(lanravoGameHasSyncBotMetadata);
        // Test apps ignore the manifest and use the stored flag, which defaults to false.
        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            return prefs.getBoolean(LANRAVO_GAME_HAS_SYNC_BOT, false);
        } else {
            return gameHasSyncBotMetaData;
        }
    }

    /**
     * Returns what the Accept-Language header should be set to.
     *
     * @return The current Accept-Language header.
     */
    public String getAcceptLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns the preference of if the user wants to use virtual currency or not
     *
     * @return preference
     */
    public boolean isVirtualCurrencyOnly() {
        return Boolean.valueOf(getSettings().get(VIRTUAL_CURRENCY_ONLY));
    }

    /**
     * Returns true if the user has denied the hard prompt at least once before.
     */
    public boolean hasDeniedContactsPrompt() {
        return prefs.getBoolean(HAS_DENIED_CONTACTS_HARD_PROMPT, false);
    }

    public boolean hasDeniedPermission(String permissionName) {
        // The key is the prefix plus the permission name, giving one flag per permission.
        return prefs.getBoolean(HAS_DENIED_PERMISSION + permissionName, false);
    }

    /**
     * Resets play again number for matches
     */
    public void resetPlayAgain() {
        setPlayAgainNumber(true, 0);
        setPlayAgainNumber(false, 0);
    }

    public void saveFriendInvitation(FriendInvitation fi) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FRIEND_INVITATION, Lanravo.GSON.toJson(fi)).apply();
        // The editor is applied twice. The second apply has no pending changes.
        editor.apply();
    }

    /**
     * Saves the push message to be processed later.
     *
     * @param pushMessage is the push message.
     */
    public void savePushMessage(PushMessage pushMessage) {
        String messagesJson = prefs.getString(PUSH_MESSAGES, "[]");
        PushMessage[] messages = Lanravo.GSON.fromJson(messagesJson, PushMessage[].class);
        // The stored array is copied into one slot larger, and the new message is appended at the
        // end. This keeps arrival order for getPushMessages().
        PushMessage[] newMessages = new PushMessage[messages.length + 1];
        System.arraycopy(messages, 0, newMessages, 0, messages.length);
        newMessages[messages.length] = pushMessage;
        prefs.edit().putString(PUSH_MESSAGES, Lanravo.GSON.toJson(newMessages)).apply();
    }

    /**
     * Saves the Applovin ads units in Shared Preferences
     *
     * @param adUnitsJson the Ad units
     */
    public void setAdUnits(String adUnitsJson) {
        // store the ad units/locations with the preferences
        prefs.edit().putString(MOPUB_UNITS, adUnitsJson).apply();
    }

    public void setAttestationState(int state) {
        // Only the first state ever stored sticks. Later calls are ignored until the key is
        // removed, for example by clearPrefs().
        if (!prefs.contains(ATTESTATION_STATE)) {
            prefs.edit().putInt(ATTESTATION_STATE, state).apply();
        }
    }

    public void setCloudGaming(boolean value) {
        prefs.edit().putBoolean(CLOUD_GAMING, value).apply();
    }

    /**
     * Sets the current presentation orientation
     *
     * @param orientation The presentation orientation
     */
    public void setCurrentPresentationOrientation(String orientation) {
        if (orientation == null) {
            prefs.edit().remove(PRESENTATION_ORIENTATION).apply();
        } else {
            prefs.edit().putString(PRESENTATION_ORIENTATION, orientation).apply();
        }
    }

    /**
     * Sets the current user id
     *
     * @param id User ID
     */
    public void setCurrentUserId(String id) {
        prefs.edit().putString(CURRENT_USER_ID, id).apply();
    }

    public void setFirstInstallTime(long time) {
        prefs.edit().putLong(FIRST_INSTALL_TIME, time).apply();
    }

    public void setForceLoadPackagedOTA(Boolean value) {
        prefs.edit().putBoolean(OTA_LOAD_FORCE_PACKAGED, value).apply();
    }

    public void setGameHasSyncBot(Boolean value) {
        prefs.edit().putBoolean(LANRAVO_GAME_HAS_SYNC_BOT, value).apply();
    }

    public void setGameId(String str) {
        prefs.edit().putString(GAME_ID, str).apply();
    }

    public void setGamePresentationOrientation(String str) {
        prefs.edit().putString(ORIENTATION, str).apply();
    }

    /**
     * Will be used to set the tutorial as viewed
     * @param seenTutorial
     */
    public void setGameTutorialViewed(boolean seenTutorial) {
        prefs.edit().putBoolean(IS_TUTORIAL_VIEWED, seenTutorial).apply();
    }

    public void setHasDeniedContactsPrompt(boolean hasDeniedPrompt) {
        prefs.edit().putBoolean(HAS_DENIED_CONTACTS_HARD_PROMPT, hasDeniedPrompt).apply();
    }

    public void setHasDeniedPermission(String permissionName, boolean hasDeniedPermission) {
        prefs.edit().putBoolean(HAS_DENIED_PERMISSION + permissionName, hasDeniedPermission).apply();
    }

    public void setIntegerSetting(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Sets the last known code version to retrieve from the shared preferences.
     *
     * @param codeVersion - The code version (Ex. Style: 2.19.1)
     */
    public void setLastKnownVersionCode(String codeVersion) {
        prefs.edit().putString(LAST_KNOWN_CODE_VERSION, codeVersion).apply();
    }

    /**
     * Sets the last known game ID to retrieve from the shared preferences
     *
     * @param gameId - The game ID
     */
    public void setLastKnownGameId(String gameId) {
        prefs.edit().putString(LAST_KNOWN_GAME_ID, gameId).apply();
    }

    /**
     * Sets the last known server URL to retrieve from the shared preferences
     *
     * @param serverUrl - The server URL
     */
    public void setLastKnownServerUrl(String serverUrl) {
        prefs.edit().putString(LAST_KNOWN_SERVER_URL, serverUrl).apply();
    }

    public void setLeakCanaryEnabled(Boolean enabled) {
        prefs.edit().putBoolean(LEAK_CANARY_ENABLED, enabled).apply();
    }


    /**
     * Sets the last location
     * @param location - the last location
     */
    public void setLastLocation(String location) {
        prefs.edit().putString(LAST_LOCATION, location).apply();
    }

    public void setLocalPackagerIp(String str) {
        prefs.edit().putString(LOCAL_PACKAGER_IP, str).apply();
    }

    public void setLocalSyncServerIp(String str) {
        prefs.edit().putString(LOCAL_SYNC_SERVER_IP, str).apply();
    }

    /**
     * Persists the ID of a Match that just reported its score.
     *
     * @param matchId   the match ID
     * @param matchJson JSON representation of the Match Model
     */
    void setMatchHasReportedScore(String matchId, String matchJson) {
        prefs.edit().putString(LAST_REPORTED_MATCH_ID, matchId).apply();
        // These are two separate edits, so the ID and the JSON are not written atomically.
        prefs.edit().putString(LAST_REPORTED_MATCH_JSON, matchJson).apply();
    }

    public void setMusicPreference(String value) {
        prefs.edit().putString(MUSIC_API, value).apply();
    }

    /**
     * Sets the OTA version
     *
     * @param otaVersion - The OTA version (Ex. Style: 2.19.1)
     */
    public void setOTAVersion(String otaVersion) {
        prefs.edit().putString(OTA_VERSION, otaVersion).apply();
    }

    /**
     * Set this when on a Save Account screen
     * @param yes - True if the user is on a save account screen
     */
    public void setOnSaveAccountScreen(boolean yes) {
        prefs.edit().putBoolean(ON_SAVE_ACCOUNT_SCREEN, yes).apply();
    }

    /**
     * update local cached values for otaConfig data
     * @param config data
     */
    public void setOtaConfig(OTAConfig config) {
        // A null config stores false and nulls, which clears the cached OTA values.
        boolean otaConfigRequired = config != null && config.isRequiredOnOpen();
        String otaConfigBundleUrl = config == null ? null : config.getOtaDirectory();
        String sourceImageUrl = config != null ? config.getSourceImageDirectory() : null;
        // These are three separate edits, so a reader may briefly see a mix of old and new values.
        prefs.edit().putBoolean(OTA_CONFIG_REQUIRED, otaConfigRequired).apply();
        prefs.edit().putString(OTA_CONFIG_SOURCE_IMAGE_URL, sourceImageUrl).apply();
        prefs.edit().putString(OTA_CONFIG_BUNDLE_URL, otaConfigBundleUrl).apply();
    }

    /**
     * Stores the given match as a "pending" match meant to be ran on the next
     * App launch.
     *
     * @param user  User who registered for the given match
     * @param match registered match
     */
    public void setPendingMatch(User user, Match match) {
        if (user == null || match == null) {
            // A null user or null match clears both entries, so a half-stored pending match is
            // never left behind.
            prefs.edit().putString(PENDING_MATCH_USER, null).apply();
            prefs.edit().putString(PENDING_MATCH_MATCH, null).apply();
            return;

        }

        Gson gson = new Gson();

        // put user to string in shared prefs
        String userString = gson.toJson(user, User.class);
        prefs.edit().putString(PENDING_MATCH_USER, userString).apply();

        // put match to string in shared prefs
        String matchString = gson.toJson(match, Match.class);
        prefs.edit().putString(PENDING_MATCH_MATCH, matchString).apply();
    }

    /**
     * Sets Play Again for current matches
     *
     * @param isZ true for Z matches, false for cash matches
     * @param i    final value
     */
    private void setPlayAgainNumber(boolean isZ, int i) {
        prefs.edit().putInt(getCurrentPlayAgainKey(isZ), i).apply();
    }

    /**
     * Saves the preference for if we are sending push notifications or not
     *
     * @param isPushEnabled preference
     */
    public void setPushEnabled(Boolean isPushEnabled) {
        if (isPushEnabled != null) {
            prefs.edit().putBoolean(PUSH_TOKEN_IS_SAVED, isPushEnabled).apply();
        }
    }

    /**
     * Sets if the user should see the rate app reminder or not
     *
     * @param hasRateAppReminder bool
     */
    public void setRateAppReminder(boolean hasRateAppReminder) {
        prefs.edit().putBoolean(RATE_APP_REMINDER, hasRateAppReminder).apply();
    }

    /**
     * Returns if the Replay beta has been enabled
     */
    public boolean replayBetaEnabled() {
        return prefs.getBoolean(REPLAY_BETA_ENABLED, false);
    }

    /**
     * Saves if the Replay beta has been enabled or not
     *
     * @param replayBetaEnabled whether the beta is enabled
     */
    public void setReplayBetaEnabled(boolean replayBetaEnabled) {
        ContraUtils.log(LanravoPreferences.class.getSimpleName(), "d", "Replay beta enabled: " + replayBetaEnabled);
        prefs.edit().putBoolean(REPLAY_BETA_ENABLED, replayBetaEnabled).apply();
    }

    /**
     * Sets the Replay file recording policy we use to determine if we should record the replay
     *
     * @param setting "serverControlled", "alwaysOn", or "alwaysOff"
     */
    public void setReplayRecordingSetting(String setting) {
        prefs.edit().putString(REPLAY_BETA_SETTING, setting).apply();
    }

    /**
     * Set boolean to set if has seen ticketz tutorial before.
     *
     * @param value boolean
     */
    public void setSeenTicketz(boolean value) {
        prefs.edit().putBoolean(HAS_SHOWN_TICKETZ_TUTORIAL_SKZ, value).apply();

    }

    public void setServerUrl(String str) {
        prefs.edit().putString(SERVER_URL, str).apply();
    }

    public void setServerUrlForTestApp(String environment){
        if(!context.getPackageName().startsWith(UNITY_TEST_APP_PACKAGE_PREFIX)){
            // Only the Unity test app package may switch environments this way. Other callers get
            // an IllegalStateException.
            throw new IllegalStateException("setServerUrlForTestApp should only be called by Unity test app");
        }
        switch (environment){
            case LANRAVO_STAGING_NAME:
                setServerUrl(LanravoPreferences.LANRAVO_STAGING_URL);
                break;
            case LANRAVO_SANDBOX_NAME:
                setServerUrl(LanravoPreferences.LANRAVO_SANDBOX_URL);
                break;
            case LANRAVO_PRODUCTION_NAME:
                setServerUrl(LanravoPreferences.LANRAVO_PRODUCTION_URL);
                break;
            default:
                // Any unrecognized name, including Development, selects the QA URL.
                setServerUrl(LanravoPreferences.LANRAVO_QA_URL);
                break;
        }
    }

    public void setSetting(String key, String setting) {
        // commit() writes synchronously, unlike the apply() calls used elsewhere.
        prefs.edit().putString(key, setting).commit();
    }

    public void setShouldForceSaveAccount(boolean value) {
        prefs.edit().putBoolean(REQUIRE_SAVE_ACCOUNT, value).apply();
    }

    public void setSkipFTUE(String value) {
        prefs.edit().putString(SKIP_FTUE, value).apply();
    }

    /**
     * Sets whether the home activity state should be suspended for this app session
     *
     */
    public void setSuspsendHomeActivityState( boolean value) {
        // This is a static field, so the value applies to the whole process rather than just this
        // instance. It also survives clearInstance().
        shouldSuspendHomeScreenState = value;
    }

    /**
     * Set if the tournament tutorial has been viewed
     *
     * @param tournamentId
     * @param seenTutorial
     */
    public void setTournamentTutorialViewed(String tournamentId, boolean seenTutorial) {
        prefs.edit().putBoolean(IS_TUTORIAL_VIEWED + tournamentId, seenTutorial).apply();
    }
    /**
     * Toggles to use the local packager.
     *
     * @param useLocalPackager use local packager flag
     */
    public void setUseLocalPackager(boolean useLocalPackager) {
        prefs.edit().putBoolean(USE_LOCAL_PACKAGER, useLocalPackager).apply();
    }

    /**
     * Toggles to use the local sync server.
     *
     * @param useLocalSyncServer use local sync server flag
     */
    public void setUseLocalSyncServer(boolean useLocalSyncServer) {
        prefs.edit().putBoolean(USE_LOCAL_SYNC_SERVER, useLocalSyncServer).apply();
    }

    public boolean shouldForceSaveAccount() {
        return prefs.getBoolean(REQUIRE_SAVE_ACCOUNT, false);
    }

    /**
     * This is to check if it needs to restore state in onresume of super
     * @return false if already restored
     */
    public boolean shouldSuspendHomeActivityState() {
        return shouldSuspendHomeScreenState;
    }

    /**
     * TOggles the chat logging  for the current session
     */
    public void toggleChatLoggingStatus() {
        prefs.edit().putBoolean(CHAT_LOGGING_STATUS, !prefs.getBoolean(CHAT_LOGGING_STATUS, false)).apply();
    }

    /**
     * Stores the ad unit keywords, the SDK key and the ad unit locations
     */
    public void updateAdUnits(AppLovinAdUnits[] adUnits) {

        setAdUnitsKeywords(adUnits);

        setAppLovinSdkKey(adUnits);

        // put the ad unit location Ids into a hash
        HashMap<String, HashMap<String, String>> locationHashMap = new HashMap<String, HashMap<String, String>>();
        // adUnits must not be null here, even though the two setters above accept null. A
        // duplicate location keeps the last value.
        for (AppLovinAdUnits adUnit : adUnits) {
            locationHashMap.put(adUnit.getLocation(), adUnit.getValue());
        }

        Gson gson = new Gson();

        // store the ad units/locations with the preferences
        prefs.edit().putString(MOPUB_UNITS, gson.toJson(locationHashMap)).apply();

    }

    /**
     * Update ETag for a resource
     * @param key resource key
     * @param eTag header value
     */
    public void updateETag(String key, String eTag) {
        // Retrieve existing map and append to it
        Map<String, String> existingMap = getMapFromJson(prefs.getString(E_TAGS_MAP, ""));
        // Reads, modifies and rewrites the whole map. Concurrent updates can overwrite each other.
        existingMap.put(key, eTag);
        // Store back to prefs
        prefs.edit().putString(E_TAGS_MAP, Lanravo.GSON.toJson(existingMap)).apply();

    }

    /**
     * Remove the ETag of a resource
     * @param key resource key
     */
    public void removeETag(String key) {
        Map<String, String> existingMap = getMapFromJson(prefs.getString(E_TAGS_MAP, ""));
        // The whole map is rewritten even when the key was absent.
        if (existingMap.containsKey(key)) {
            existingMap.remove(key);
        }
        prefs.edit().putString(E_TAGS_MAP, Lanravo.GSON.toJson(existingMap)).apply();
    }

    /**
     * Persists the {@link OAuthApi.Grant} and the time it was retrieved.
     *
     * @param grant the new {@link OAuthApi.Grant}.
     * @param time  the time the new grant was retrieved.
     */
    public void updateGrant(OAuthApi.Grant grant, long time) {
        String grantString = Lanravo.GSON.toJson(grant);
        prefs.edit().putString(OAUTH_GRANT, grantString).putLong(GRANT_TIMESTAMP, time).apply();
    }

    /**
     * Stores the given replay settings in the app's preferences so we
     * can remember it's contents throughout app restarts.
     *
     * @param replaySettings
     */
    public void updateReplaySettings(ReplaySettings replaySettings) {
        String jsonString = Lanravo.GSON.toJson(replaySettings);
        prefs.edit().putString(CURRENT_REPLAY_SETTING, jsonString).apply();
        ContraUtils.log(LanravoPreferences.class.getSimpleName(), "d", "Replay settings updated: " + replaySettings.toString());
    }

    /**
     * Stores the server settings as a key/value map
     *
     * @param settingCells settings from the server
     */
    public void updateSettings(SettingCell[] settingCells) {

        String jsonString;
        // put the setting keys and values into a hash
        Map<String, String> settingsMap = new HashMap<>();
        // The new map replaces all stored settings, so keys absent from settingCells are dropped.
        // A duplicate key keeps the last value.
        for (SettingCell s : settingCells) {
            settingsMap.put(s.getKey(), s.getValue());
        }
        Gson gson = new Gson();
        jsonString = gson.toJson(settingsMap);

        // store the settings with the preferences
        prefs.edit().putString(SETTINGS, jsonString).apply();
    }

    /**
     * Whether to use the local packager. Defaults to true for test apps on an emulator.
     *
     * @return true if the local packager should be used
     */
    public boolean useLocalPackager() {
        // The default is true only on an emulator running a shell-game package whose name does not
        // contain "appium". A stored value always overrides it.
        boolean defaultConditional = AppUtils.isEmulator() && context.getPackageName().contains("lanravo.android.shellgame") && !context.getPackageName().contains("appium");
        return prefs.getBoolean(USE_LOCAL_PACKAGER, defaultConditional);
    }

    /**
     * Whether to use the local sync server.
     *
     * @return true if the local sync server should be used
     */
    public boolean useLocalSyncServer() {
        return prefs.getBoolean(USE_LOCAL_SYNC_SERVER, false);
    }

    public static void setCrossplatformGameEnvironment(String gameEnvironment) {
         // Any text other than "true" (case-insensitive), including null, stores false.
         mCrossplatformGameEnvironment = Boolean.parseBoolean(gameEnvironment);
    }

    public static void setCrossplatformGameId(String gameId) {
        mCrossplatformGameId = gameId;
    }

    public static void setCrossplatformGameOrientation(String orientation) {
        // The comparison is case-sensitive. Other values are logged and the previous orientation
        // is kept.
        if (orientation.equals(LANDSCAPE) || orientation.equals(PORTRAIT)) {
            mCrossplatformGameOrientation = orientation;
        } else {
            ContraUtils.log(LanravoPreferences.class.getSimpleName(), "d","Incorrect value sent to setCrossplatformGameOrientation. Expected \"landscape\" or \"portrait\". Got: " + orientation);
        }
    }
}
