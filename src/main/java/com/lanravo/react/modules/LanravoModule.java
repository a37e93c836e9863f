/*
 * Bridges the React Native JS layer and the native Android app: @ReactMethod entry points let JS
 * drive navigation, orientation, accounts, permissions, audio, ads, Cognito sync and a currency
 * "shower" animation, while static send and push helpers emit RCTDeviceEventEmitter events back to
 * JS. Those helpers reach the module through the static sInstance, which the constructor sets and
 * onCatalystInstanceDestroy clears, so they do nothing when no module exists. Most native work
 * goes through the static HomeActivity.getHomeActivity(). Cognito reads and writes need
 * syncCognitoValues first, because it opens the shared static dataset. The shower runs from
 * showShower or showShowerForImage through loadImage or Picasso and LanravoPicassoTarget into
 * executeShowerAnimation.
 */
package com.lanravo.react.modules;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.regions.Regions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.LanravoActionManager;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.report.ScoreReportUtils;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiCommon;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.applovin.AppLovinManager;
import com.lanravo.applovin.AppLovinPreloadInterstitialDelegate;
import com.lanravo.fragment.DebugMenuFragment;
import com.lanravo.fragment.FAQFragment;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.AppLovinAdUnits;
import com.lanravo.model.Device;
import com.lanravo.model.Match;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.progression.cache.ProgressionCache;
import com.lanravo.push.PushRouter;
import com.lanravo.push.local.LocalNotificationService;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.views.SpotlightMaskedViewManager;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.sso.LanravoAccount.LanravoAccount;
import com.lanravo.sso.LanravoAccount.LanravoAccountPicker;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.NetworkConnectivityManager;
import com.lanravo.tracking.LanravoIdentityProvider;
import com.lanravo.util.ApplicationBackgroundMonitor;
import com.lanravo.util.ConcurrencyUtil;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.DeviceDirector;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.ViewShot;
import com.lanravo.util.ViewUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;
import com.lanravo.util.music.LanravoAudioController;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dagger.BindsInstance;
import dagger.Provides;
import dagger.Subcomponent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

@ReactModule(name = LanravoModule.REACT_CLASS)
public class LanravoModule extends ReactContextBaseJavaModule implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoModule> {

    /**
     * JS looks the module up by this name, and both the annotation and getName use it, so changing
     * it renames the module on the JS side.
     */
    public static final String REACT_CLASS = "LanravoModule";
    /**
     * Key under which getConstants exposes the map built by getCountriesMap; LIST_SORTED and
     * COUNTRIES are the two keys inside that nested map.
     */
    public static final String COUNTRY_LIST = "SKZCountryList";
    public static final String LIST_SORTED = "listSortedByName";
    public static final String COUNTRIES = "countries";
    public static final String TAG = "LANRAVO_MODULE";

    /**
     * These fields are filled by mLanravoModuleComponent.inject at the end of the constructor, so
     * they are null until that call returns.
     */
    @Inject LanravoReactNativeController mReactController;
    @Inject ConcurrencyUtil mConcurrencyUtil;
    @Inject CrashlyticsUtils mCrashlyticsUtils;
    @Inject DeepLinkUtil mDeepLinkUtil;
    @Inject ScoreReportUtils mReportScoreManager;
    @Inject PreferencesManager.LanravoManager mLanravoPreferences;
    @Inject LanravoActionManager mLanravoActionManager;
    @Inject LocationUtils mLocationUtils;
    @Inject DeviceUtils mDeviceUtils;
    @Inject UserApi mUserApi;
    @Inject NetworkConnectivityManager mNetworkConnectivityManager;

    /**
     * Set only by beginLoadingInterstitialForAdUnit; while it is null,
     * displayPreloadedInterstitialIfLoaded calls back false even if an interstitial is loaded.
     */
    private AppLovinPreloadInterstitialDelegate appLovinDelegate;

    /**
     * Obtained in the constructor from the React context and used later for username and password
     * updates on stored accounts.
     */
    private AccountAuthController authController;

    private LanravoPicassoTarget mTarget;

    /**
     * This is set once when the class loads, so the reported session length counts from the first
     * use of LanravoModule and not from module creation.
     */
    protected static long sessionLengthMillis = System.currentTimeMillis();

    @Subcomponent(modules = ProviderModule.class)
    @LanravoModuleScope
    public interface Component {

        void inject(LanravoModule module);

        @Subcomponent.Builder
        interface Builder {
            @BindsInstance Builder lanravoModule(LanravoModule module);
            Builder providerModule(ProviderModule providerModule);
            Component build();
        }
    }

    /**
     * Inner, non-static class, so each instance belongs to one LanravoModule. It supplies the
     * system ConnectivityManager from the injected Context, and the scope annotation makes the
     * subcomponent hand out one cached instance.
     */
    @dagger.Module
    public class ProviderModule {
        @LanravoModuleScope
        @Provides
        ConnectivityManager provideConnectivityManager(Context context) {
            return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * Scope for bindings that live exactly as long as one module's subcomponent, so scoped objects
     * are shared within one LanravoModule but not across instances.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    public @interface LanravoModuleScope {}

    /**
     * Holds the built subcomponent; the suppression keeps it a field even though only inject uses
     * it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    Component mLanravoModuleComponent;

    //<editor-fold desc="Constants">
    static final String CASH_ICON_KEY = "ic_cash_skz.png";
    /**
     * Key for the practice-currency image; showShower picks it when isCoin is true and
     * CASH_ICON_KEY otherwise.
     */
    static final String PRACTICE_CURRENCY_ICON_KEY = "practiceCurrencyFullIconLargeURI";
    //</editor-fold>

    private static LanravoModule sInstance;

    /**
     * Keys of the constants map sent to JS by getConstants, plus the shower config keys iconURL
     * and isCoin read from JS maps.
     */
    private static final String SERVER_URL = "SERVER_URL";
    private static final String SHOWER_ICON_URL = "iconURL";
    private static final String SHOWER_IS_COIN = "isCoin";
    private static final String LOCALE = "Locale";
    private static final String ICON_PATH = "IconPath";
    private static final String GAME_ID = "GameId";
    private static final String IS_LANDSCAPE = "IsLandscape";
    private static final String LANDSCAPE = "LANDSCAPE";
    private static final String PORTRAIT = "PORTRAIT";
    private static final String ORIENTATION = "Orientation";
    private static final String CUSTOM_THEME_URL = "CUSTOM_THEME_URL";
    private static final String PACKAGE_ID = "PackageId";
    private static final String OTA_BASE_PACKAGE_URL = "OTA_BASE_PACKAGE_URL";
    private static final String APP_VERSION = "AppVersion";
    private static final String APP_NAME = "Name";
    private static final String APP_KEY = "App";
    private static final String DISCONNECT_CHAT = "DisconnectChat";
    private static final String LANRAVO_HAS_SYNC_BOT = "GameHasSyncBot";

    /**
     * Last image URI picked by loadImage; it is written and then read within the same UI-thread
     * call, so no value carries over between showers.
     */
    private Uri imageUri;
    /**
     * Static flag reported by the interstitial callback in displayPreloadedInterstitialIfLoaded,
     * which passes it to JS and then resets it to false.
     */
    private static boolean userDidDeepLink;

    /**
     * Publishes this object as the static instance that the event helpers use, then injects
     * dependencies. A newer module replaces an older one in sInstance, so static helpers always
     * talk to the most recent module.
     */
    public LanravoModule(ReactApplicationContext context) {
        super(context);

        authController = AccountAuthController.getInstance(context);

        sInstance = this;

        inject(LanravoApplicationDelegate.getComponent(), this);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent parent, LanravoModule target) {
        mLanravoModuleComponent = parent.lanravoModuleBuilder()
                .lanravoModule(target)
                .providerModule(new ProviderModule())
                .build();

        mLanravoModuleComponent.inject(target);
    }

    /**
     * Builds the constants map JS reads: server and OTA URLs, the default language code, the
     * custom theme URL, an App map of app facts, the country lists and a Destinations map.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final ReactApplicationContext context = getReactApplicationContext();
        LanravoPreferences preferences = LanravoPreferences.instance(context);
        final Map<String, Object> constants = new HashMap<>();

        constants.put(SERVER_URL, preferences.getLanravoGameUrl());
        constants.put(LOCALE, Locale.getDefault().getLanguage());
        constants.put(OTA_BASE_PACKAGE_URL, preferences.getSetting(GameSetting.OTA_BASE_PACKAGE_URL));
        constants.put(CUSTOM_THEME_URL, LanravoStyleManager.getCustomThemeUrl(context));

        // Nested map exposed under the App key; JS sees it as an object with Name, AppVersion,
        // IconPath, GameId, PackageId, Orientation, IsLandscape and GameHasSyncBot.
        Map<String, Object> appInfo = new HashMap<>();

        Resources res = context.getResources();

        appInfo.put(APP_NAME, getAppLabel(context));
        appInfo.put(APP_VERSION, getAppVersion(context));

        // An icon id of 0 means the manifest sets no icon, so IconPath is left out of the map
        // instead of calling getResourceName with an invalid id.
        if (context.getApplicationInfo().icon != 0) {

            // getResourceName returns package:type/entry and the split keeps the text after the
            // last colon; for example "com.example:mipmap/ic_launcher" becomes
            // "mipmap/ic_launcher".
            String iconPath = res.getResourceName(context.getApplicationInfo().icon);
            String[] pathDirs = iconPath.split(":");
            iconPath = pathDirs[pathDirs.length - 1];

            // From Android O on, "_foreground" is appended, so the example above becomes
            // "mipmap/ic_launcher_foreground"; older versions send the plain name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                iconPath = iconPath + "_foreground";
            }

            appInfo.put(ICON_PATH, iconPath);
        }

        appInfo.put(GAME_ID, preferences.getGameId());
        appInfo.put(PACKAGE_ID, context.getApplicationContext().getPackageName());
        appInfo.put(ORIENTATION, mDeviceUtils.getOrientation());
        appInfo.put(PACKAGE_ID, context.getApplicationContext().getPackageName());

        // True only when the stored orientation string is exactly "landscape"; any other value,
        // such as "portrait" or "Landscape", gives false.
        appInfo.put(IS_LANDSCAPE, preferences.getLanravoOrientation().equals("landscape"));
        appInfo.put(LANRAVO_HAS_SYNC_BOT, preferences.gameHasSyncBot());

        constants.put(APP_KEY, appInfo);

        // Country data for pickers; see getCountriesMap for its two-part shape.
        constants.put(COUNTRY_LIST, getCountriesMap());

        Map<String, Object> destinations = new HashMap<>();
        // Each destination name maps to itself, so JS can use Destinations.X as a constant and
        // pass it back into gotoDestination. "Logout" is the one value gotoDestination handles
        // natively instead of forwarding to HomeActivity.
        final String[] destinationNames = {
                "InviteFriends",
                "ReplayBeta",
                "AchievementsMenu",
                "AccountMenu",
                "HelpCenterMenu",
                "AccountBalance",
                "Withdraw",
                "ChangeUsername",
                "ChangePassword",
                "SwitchAccounts",
                "Logout",
                "GameTutorial",
                "FAQ",
                "ContactUs",
                "SupportMessages",
        };
        for (String destinationName : destinationNames) {
            destinations.put(destinationName, destinationName);
        }

        constants.put("Destinations", destinations);

        return constants;
    }

    /**
     * Clears sInstance only when it still points at this module, so a newer module that already
     * took its place is not dropped by the older one's teardown.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Clearing up sInstance.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    /**
     * Returns null before the first module is built and after the current one is destroyed, so
     * callers must handle null.
     */
    public static LanravoModule getInstance() {
        return sInstance;
    }

    /**
     * Clears the stored sync notification title and body first, even when there is no React
     * context, and only then emits CancelMatchmaking if a JS instance is active.
     */
    public static void sendUserLogOutCancelSyncMatchmaking() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }
        module.setLocalNotificationListener(null, null);
        if (module.getReactApplicationContext() == null) {
            return;
        }
        // Events are emitted only while a JS instance is active; otherwise they are dropped, not
        // queued for later.
        if(module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(RCTDeviceEventEmitter.class)
                    .emit("CancelMatchmaking", null);
        }
    }

    /**
     * Same guard chain as above: no module, no context or no active JS instance means the event is
     * silently dropped.
     */
    public static void sendHomeScreenDidAppear() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }
        if (module.getReactApplicationContext() == null) {
            return;
        }
        if(module.getReactApplicationContext().hasActiveCatalystInstance()) {
                module.getReactApplicationContext()
                        .getJSModule(RCTDeviceEventEmitter.class)
                        .emit("HomeScreenDidAppear", null);
        }
    }

    /**
     * Emits AppInForeground with no payload, using the same null and active-instance guards.
     */
    public static void sendAppInForeground() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }
        if (module.getReactApplicationContext() == null) {
            return;
        }
        if(module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(RCTDeviceEventEmitter.class)
                    .emit("AppInForeground", null);
        }
    }

    /**
     * Payload is {shouldSuspend}; the three-argument overload sends the same event name with two
     * more flags, so JS must treat completedMatch and shouldNotUpdateCompletedMatchState as
     * optional.
     */
    public static void suspendHomeScreenState(boolean shouldSuspend) {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }
        if (module.getReactApplicationContext() == null) {
            return;
        }
        if (module.getReactApplicationContext().hasActiveCatalystInstance()) {
            WritableMap prop = Arguments.createMap();
            prop.putBoolean("shouldSuspend", shouldSuspend);
            module.getReactApplicationContext()
                    .getJSModule(RCTDeviceEventEmitter.class)
                    .emit("suspendHomeScreenState", prop);
        }
    }

    public static void suspendHomeScreenState(boolean shouldSuspend, boolean completedMatch, boolean shouldNotUpdateCompletedMatchState) {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }
        if (module.getReactApplicationContext() == null) {
            return;
        }
        if (module.getReactApplicationContext().hasActiveCatalystInstance()) {
            WritableMap prop = Arguments.createMap();
            prop.putBoolean("shouldSuspend", shouldSuspend);
            prop.putBoolean("completedMatch", completedMatch);
            prop.putBoolean("shouldNotUpdateCompletedMatchState", shouldNotUpdateCompletedMatchState);
            module.getReactApplicationContext()
                    .getJSModule(RCTDeviceEventEmitter.class)
                    .emit("suspendHomeScreenState", prop);
        }
    }

    /**
     * Overload that sends DisplayTicketz with a null payload.
     */
    public static void pushTicketzOTA() {
        pushTicketzOTA(null);
    }

    /**
     * Exposed to JS so the shared call exists, but its body is empty on Android.
     */
    @ReactMethod
    public void setupNotifications() {}

    /**
     * Emits startTabTutorial with no payload once module, context and an active JS instance are
     * all present.
     */
    public static void startTabTutorial() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null || module.getReactApplicationContext() == null) {
            return;
        }
        if(module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(RCTDeviceEventEmitter.class)
                    .emit("startTabTutorial", null);
        }
    }

    /**
     * Forwards the props map unchanged as the BeginTournamentJoinFlow payload, once a module
     * exists.
     */
    public static void beginTournamentJoinFlow(ReadableMap joinTournamentProps) {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }

        module.getReactApplicationContext()
                .getJSModule(RCTDeviceEventEmitter.class)
                .emit("BeginTournamentJoinFlow", joinTournamentProps);
    }

    /**
     * Emits DidConnectToMatch with no payload.
     */
    public static void didConnectToMatch() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }

        module.getReactApplicationContext()
                .getJSModule(RCTDeviceEventEmitter.class)
                .emit("DidConnectToMatch", null);
    }

    /**
     * Tells the UI that the game used a match id other than the current match's.
     */
    public static void handleMatchIdError(String matchId) {
        // The offending match id string is the whole event payload.
        LanravoModule module = LanravoModule.getInstance();
        if (module == null || module.getReactApplicationContext() == null) {
            return;
        }
        if (module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(RCTDeviceEventEmitter.class)
                    .emit("MatchIdError", matchId);
        }
    }

    /**
     * Emits DisplayTicketz with props as given; props may be null, as from the no-argument
     * overload.
     */
    public static void pushTicketzOTA(ReadableMap props) {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }

        module.getReactApplicationContext()
                .getJSModule(RCTDeviceEventEmitter.class)
                .emit("DisplayTicketz", props);
    }

    /**
     * Marks three tutorials as viewed in the private "lanravo" preferences file. commit writes
     * synchronously, so the flags are on disk when this method returns.
     */
    public static void disableTutorialsForLogin(Context appContext) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("lanravo", Context.MODE_PRIVATE).edit();

        // Already viewed the Match Stream tutorial
        editor.putBoolean("SKZFTUEMatchStreamTutorialViewed", true);
        editor.putBoolean("SKZFTUETabTutorialViewed", true);
        editor.putBoolean("@@@FTUE@@@hasSeenStoreTutorialSKZ", true);

        editor.commit();
    }

    /**
     * Asks JS to reload the user summary; the event carries no data, so JS must fetch what it
     * shows.
     */
    public static void updateUser() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }
        if (module.getReactApplicationContext() != null) {
            if (module.getReactApplicationContext().hasActiveCatalystInstance()) {
                module.getReactApplicationContext()
                        .getJSModule(RCTDeviceEventEmitter.class)
                        .emit("UpdateUserSummary", null);
            }
        }
    }
    
    /**
     * Emits ProfileWasUpdated with an empty-string payload rather than null.
     */
    public static void pushPlayerProfileOTA() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }
        module.getReactApplicationContext()
                .getJSModule(RCTDeviceEventEmitter.class)
                .emit("ProfileWasUpdated", "");
    }

    /**
     * Emits ShowPersonalInfo with an empty-string payload.
     */
    public static void pushPersonalInfoOTA() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }
        module.getReactApplicationContext()
                .getJSModule(RCTDeviceEventEmitter.class)
                .emit("ShowPersonalInfo", "");
    }

    /**
     * Emits UserHasChanged; switchAccount calls it first when a login succeeds.
     */
    public static void sendUserLogOutEvent(){
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }
        if (module.getReactApplicationContext() != null) {
            if (module.getReactApplicationContext().hasActiveCatalystInstance()) {
                module.getReactApplicationContext()
                        .getJSModule(RCTDeviceEventEmitter.class)
                        .emit("UserHasChanged", null);
            }
        }
    }

    /**
     * Sends showTrophiesInfo as given under the showTrophies event when the module has a context.
     */
    public static void sendShowTrophies(ReadableMap showTrophiesInfo) {

        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }
        if (module.getReactApplicationContext() != null) {
            module.getReactApplicationContext()
                    .getJSModule(RCTDeviceEventEmitter.class)
                    .emit("showTrophies", showTrophiesInfo);
        }
    }

    /**
     * Emits ShowPlayerDetails with the given map under the usual module, context and
     * active-instance guards.
     */
    public static void sendShowPlayerDetails(WritableMap showPlayerDetails) {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }
        if (module.getReactApplicationContext() != null) {
            if (module.getReactApplicationContext().hasActiveCatalystInstance()) {
                module.getReactApplicationContext()
                        .getJSModule(RCTDeviceEventEmitter.class)
                        .emit("ShowPlayerDetails", showPlayerDetails);
            }
        }
    }

    /**
     * Looks up this package's ApplicationInfo and returns its label, or "Unknown" when the lookup
     * throws NameNotFoundException.
     */
    public static String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return (String)(ai != null ? pm.getApplicationLabel(ai) : "Unknown");
    }

    /**
     * Returns the integer versionCode, or 0 when package info cannot be read; the failure is only
     * logged.
     */
    public static int getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ContraUtils.log("LanravoModule", "e", "Unable to get package info for name");
        }

        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    /**
     * Builds {listSortedByName: [display names], countries: {code: display name}} from every ISO
     * country code, with names in the default locale. US is moved to the front of the code list,
     * but listSortedByName is sorted afterwards, so that position does not carry over to it.
     */
    private WritableMap getCountriesMap() {
        //Collect all country codes into a Map
        String[] countries = Locale.getISOCountries();
        List<String> countriesList = new ArrayList<>();
        Collections.addAll(countriesList, countries);

        //Move US to front
        countriesList.remove("US");
        countriesList.add(0, "US");

        WritableMap countriesAndResponse = Arguments.createMap();
        WritableMap countriesMap = Arguments.createMap();
        WritableArray sortedCountries;

        ArrayList<String> arrayList = new ArrayList<>(); // list for sorting alphabetically

        for (int i = 0; i < countriesList.size(); i++) {

            // A Locale with an empty language and only a country code yields the country's name in
            // the default display language; for example "DE" gives "Germany" in an English locale.
            Locale locale = new Locale("", countriesList.get(i));

            // add element to the new list
            arrayList.add(locale.getDisplayCountry());

            // add element to the map keyed by country code
            countriesMap.putString(locale.getCountry(), locale.getDisplayCountry());
        }

        // Sorting happens after the map is filled, so only the array is ordered by name.
        sortedCountries = sortCountriesByName(arrayList);
        countriesAndResponse.putArray(LIST_SORTED, sortedCountries);
        countriesAndResponse.putMap(COUNTRIES, countriesMap);

        return countriesAndResponse;
    }

    /**
     * @param countries Sorts the list alphabetically and appends it to a WritableArray.
     */
    private WritableArray sortCountriesByName(ArrayList<String> countries) {

        // Sorts the given list in place with natural String order, so the caller's list is
        // reordered too. That order compares UTF-16 char values, not locale collation, so a name
        // starting with an accented capital such as "Å" sorts after every name starting with "Z".
        WritableArray sortedCountries = Arguments.createArray();
        Collections.sort(countries); // use Collections to sort

        for (String element : countries) {
            sortedCountries.pushString(element);
        }

        return sortedCountries;
    }

    /**
     * Re-entry point for the delayed retry in setOrientation; it calls setOrientation again with
     * the same flag and promise.
     */
    private void retrySetOrientation(final int activityInfoFlag, final Promise promise) {
        setOrientation(activityInfoFlag, promise);
    }

    /**
     * Waits for HomeActivity: while it is null the call reposts itself every 150 ms with no limit,
     * so the promise stays pending until an activity exists. Once it does, the change runs on the
     * UI thread.
     */
    private void setOrientation(final int activityInfoFlag, final Promise promise){

        // Retry original call
        if (HomeActivity.getHomeActivity() == null) {
            // queue in handler
            new Handler().postDelayed(() -> {
                retrySetOrientation(activityInfoFlag, promise);
            }, 150);
        } else {
            UiThreadUtil.runOnUiThread(() -> applyRequestedOrientation(activityInfoFlag, promise));
        }
    }

    /**
     * Must run on the UI thread, since it reads and changes views and the activity's requested
     * orientation. It records the presentation orientation as "landscape", or null for portrait.
     */
    private void applyRequestedOrientation(final int activityInfoFlag, final Promise promise) {
        View view = HomeActivity.getHomeActivity().findViewById(android.R.id.content);
        boolean isLandscapeFlag = DeviceUtils.isLandscapeOrientation(activityInfoFlag);
        String orientationString = isLandscapeFlag ? "landscape" : "portrait";
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance();
        // When the screen already has the requested orientation, no layout change follows, so the
        // promise is resolved right away.
        if (isLandscapeFlag == (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            HomeActivity.getHomeActivity().setRequestedOrientation(activityInfoFlag);
            // Portrait is stored as null, not as the string "portrait".
            lanravoPreferences.setCurrentPresentationOrientation(isLandscapeFlag ? orientationString : null);
            promise.resolve(orientationString);
            return;
        }
        // Otherwise the promise is resolved only after a layout pass in which the measured size equals the
        // laid-out size. This way JS sees the new orientation's dimensions and not the old ones.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (view.getMeasuredHeight() != view.getHeight() || view.getMeasuredWidth() != view.getWidth()) {
                    // if view height and width don't equal measured height and measured width then
                    // wait for layout pass before calling resolve().
                    return;
                }

                // Removing the listener before resolving keeps later layouts from resolving the
                // same promise again.
                view.removeOnLayoutChangeListener(this);
                promise.resolve(orientationString);
            }
        });
        HomeActivity.getHomeActivity().setRequestedOrientation(activityInfoFlag);
        lanravoPreferences.setCurrentPresentationOrientation(isLandscapeFlag ? orientationString : null);
    }

    /**
     * Passes all five arguments straight to DeepLinkUtil.
     */
    @ReactMethod
    public void handleWrongGameDeepLink(int deepLinkResourceId, String urlRoute, String domain, String extras, int placementId){
        mDeepLinkUtil.handleWrongGameDeepLink(deepLinkResourceId, urlRoute, domain, extras, placementId);
    }

    @ReactMethod
    public void processDeepLinkIntent(){
        mDeepLinkUtil.processDeepLinkIntent();
    }

    /**
     * Without a HomeActivity nothing changes, including DeepLinkUtil's mounted flag.
     */
    @ReactMethod
    public void setHomeScreenMounted(boolean isHomeScreenMounted) {
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity != null) {
            homeActivity.onHomeScreenMountChanged(isHomeScreenMounted);
            mDeepLinkUtil.setHomeScreenMounted(isHomeScreenMounted);
        }
    }

    @ReactMethod
    public void setWelcomeBackWasCompleted(boolean completed){
        mDeepLinkUtil.setWelcomeBackWasCompleted(completed);
    }

    @ReactMethod
    public void setWelcomeBackTriggered(boolean welcomeBackWasTriggered){ mDeepLinkUtil.setWelcomeBackWasTriggered((welcomeBackWasTriggered)); }

    /**
     * Returns without touching mDataset when no HomeActivity exists. Otherwise it builds a Cognito
     * identity provider, caching credentials provider and sync client from the region and pool
     * settings, opens the user.preferences dataset into the static mDataset and starts a sync.
     */
    @ReactMethod
    public void syncCognitoValues(){

        if (HomeActivity.getHomeActivity() == null) {
            return;
        }

        LanravoPreferences preferences = LanravoPreferences.instance(HomeActivity.getHomeActivity());

        Regions cognitoRegions = Regions.fromName(preferences.getSetting(GameSetting.COGNITO_REGION));

        LanravoIdentityProvider lanravoIdentityProvider;
        lanravoIdentityProvider = new LanravoIdentityProvider(HomeActivity.getHomeActivity(), null, preferences.getSetting(GameSetting.COGNITO_POOL_ID), cognitoRegions);

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                HomeActivity.getHomeActivity(),
                lanravoIdentityProvider, // Identity Provider.
                cognitoRegions); // Region

        CognitoSyncManager syncClient = new CognitoSyncManager(
                HomeActivity.getHomeActivity().getApplicationContext(),
                cognitoRegions, // Region
                credentialsProvider);

        // Open the dataset and synchronize with the server
        mDataset = syncClient.openOrCreateDataset("user.preferences");

        syncCognito();
    }

    @ReactMethod
    public void getCognitoValueForKey(String key, final Callback callback){
        // The value is null until syncCognitoValues has opened the dataset, because the dataset is
        // static and starts as null.
        String value = mDataset != null ? mDataset.get(key) : null;
        // The callback is invoked at once with the locally held value; it does not wait for a sync
        // to finish.
        callback.invoke(value);
    }

    @ReactMethod
    public void setCognitoKeyToValue(String key, String value){
        // Nothing is written until syncCognitoValues has opened the dataset.
        if (mDataset == null) {
            return;
        }
        // The value goes into the dataset before the sync starts, and every set triggers its own
        // full sync.
        mDataset.put(key, value);
        syncCognito();
    }

    /**
     * Dereferences mDataset without a check, so it may only run after syncCognitoValues has opened
     * the dataset. Sync outcomes are only logged; nothing is sent to JS.
     */
    public void syncCognito() {
        mDataset.synchronize(new Dataset.SyncCallback() {

            @Override
            public void onSuccess(Dataset dataset, List<Record> records) {
                ContraUtils.log("Cognito", "d", "Cognito has synced successfully");
            }

            @Override
            public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
                // Conflicts are resolved with the remote record. Returning false from the deletion
                // and merge callbacks stops the sync for those cases. Only success and failure are
                // logged.
                List<Record> resolved = new ArrayList<>();
                // Every conflict takes the server's record, so a local value that conflicts with
                // the server is replaced.
                for (SyncConflict conflict : conflicts) {
                    resolved.add(conflict.resolveWithRemoteRecord());
                }
                // Returning true after resolve lets the sync continue with the resolved records.
                dataset.resolve(resolved);
                return true;
            }

            @Override
            public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
                return false;
            }

            @Override
            public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
                return false;
            }

            @Override
            public void onFailure(final DataStorageException dse) {
                ContraUtils.log("Cognito", "d", "Cognito failed to Sync");
            }
        });
    }

    /**
     * Static, so it outlives any single module instance and is shared by all of them; null until
     * syncCognitoValues runs.
     */
    private static Dataset mDataset;

    /**
     * Runs the ping on the background handler so the JS call returns at once; the callback later
     * receives whatever pingServer returns.
     */
    @ReactMethod
    public void pingTSOnceWithCallback(final Callback callback){
        mConcurrencyUtil.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.invoke(mNetworkConnectivityManager.pingServer());
            }
        });
    }

    /**
     * The debug fragment is created even without a HomeActivity, but navigation happens only when
     * one exists.
     */
    @ReactMethod
    public void showSDKVersionInfo(){
        DebugMenuFragment debugMenuFragment = new DebugMenuFragment();
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity != null) {
            homeActivity.navigateTo(debugMenuFragment);
        }
    }

    /**
     * The keep-screen-on flag is added or cleared on the UI thread and applies to the home
     * activity's window only.
     */
    @ReactMethod
    public void setDeviceKeepAwake(boolean setKeepAwake) {

        final Activity activity = HomeActivity.getHomeActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (setKeepAwake) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @ReactMethod
    public void updateCrashlyticsValues(String crashlyticsString){
        mCrashlyticsUtils.updateCrashlyticsData(crashlyticsString);
    }

    /**
     * Calls back in error-first form: (errorResponse, null) on failure, with the message under
     * responseObject.localizedDescription, or (null, true) on success.
     */
    @ReactMethod
    public void verifyUserWithPassword(String origUserName, String origPassword, final Callback callback){

        ApiCommon.getInstance().verifyCredentials(origUserName, origPassword, new LanravoCallback(HomeActivity.getHomeActivity(), false) {
            @Override
            public void failure(LanravoError lanravoError) {
                WritableMap errorResponseMap = new WritableNativeMap();
                WritableMap errorMap = new WritableNativeMap();
                errorMap.putString("localizedDescription", lanravoError.getLocalizedMessage());
                errorResponseMap.putMap("responseObject", errorMap);
                callback.invoke(errorResponseMap, null);
            }

            @Override
            public void success(Object o) {
                callback.invoke(null, true);
            }
        });
    }

    /**
     * PUTs the image string as the raw body to the presigned URL. The network call runs on the
     * thread that invokes this method, and the result reaches JS in the same error-first shape as
     * verifyUserWithPassword.
     */
    @ReactMethod
    public void uploadImageToPresignedURL(String imageString, String presignedURL, final Callback callback){
        try {
            URL url = new URL(presignedURL);
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
            httpCon.setRequestMethod("PUT");
            httpCon.setDoOutput(true);
            httpCon.setRequestProperty( "Content-Type", "application/octet-stream" );
            httpCon.setRequestProperty( "Content-Length", ""+imageString.length());
            OutputStreamWriter out = new OutputStreamWriter(httpCon.getOutputStream());
            out.write(imageString);
            out.flush();
            out.close();

            ContraUtils.log("S3 upload", "d", "Image Picker call: (" + httpCon.getResponseCode() + ") " + httpCon.getResponseMessage());

            // Any 2xx status counts as success: 200 or 204 call back (null, true), while 403 sends
            // the server's response message as localizedDescription.
            if(httpCon.getResponseCode() > 199 && httpCon.getResponseCode() < 300){
                callback.invoke(null, true);
            }
            else{
                WritableMap errorResponseMap = new WritableNativeMap();
                WritableMap errorMap = new WritableNativeMap();
                errorMap.putString("localizedDescription", httpCon.getResponseMessage());
                errorResponseMap.putMap("responseObject", errorMap);
                callback.invoke(errorResponseMap, null);
            }

        } catch (IOException exception) {
            ContraUtils.log("S3 upload", "d", "Image Picker error call: " + exception.toString());
            WritableMap errorResponseMap = new WritableNativeMap();
            WritableMap errorMap = new WritableNativeMap();
            errorMap.putString("localizedDescription", exception.toString());
            errorResponseMap.putMap("responseObject", errorMap);
            callback.invoke(errorResponseMap, null);
        }
    }

    @ReactMethod
    public void launchSignIn(){
        SignInFragment signInFragment = new SignInFragment();
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity != null) {
            homeActivity.navigateTo(signInFragment);
        }
    }

    /**
     * Sends DisconnectChat to JS before showing the progression room.
     */
    @ReactMethod
    public void launchProgressionRoom() {
        HomeActivity homeActivity = HomeActivity.getHomeActivity();

        disconnectChat();
        GameUtils.showProgressionRoom(homeActivity);
        ContraUtils.log(TAG, "d", "launchProgressionRoom");
    }

    /**
     * A match in progress always wins: the callback gets false without asking PushRouter at all.
     */
    @ReactMethod
    public void shouldInteractWithInterface(Callback callback) {
        if (Lanravo.isMatchInProgress()) {
            // return NO if there is a match in progress
            callback.invoke(false);
        } else {
            // Call through to PushRouter's shouldInteractWithLanravoInterface method
            final boolean shouldInteractWithInterface = PushRouter.shouldInteractWithLanravoInterface();
            callback.invoke(shouldInteractWithInterface);
        }
    }

    /**
     * Plays the effect sound through the shared audio controller, built from the live module's
     * React context.
     */
    @ReactMethod
    public void playWinSound() {
        ReactApplicationContext reactContext = LanravoModule.getInstance().getReactApplicationContext();
        LanravoAudioController audioController = LanravoAudioController.getInstance(reactContext);
        audioController.playSFXSound(reactContext);
    }

    /**
     * Starts background music through the same shared audio controller used for effects.
     */
    @ReactMethod
    public void startBackgroundMusic() {
        ReactApplicationContext reactContext = LanravoModule.getInstance().getReactApplicationContext();
        LanravoAudioController audioController = LanravoAudioController.getInstance(reactContext);
        audioController.playLanravoBackgroundMusic(reactContext);
    }

    @ReactMethod
    public void stopBackgroundMusic() {
        ReactApplicationContext reactContext = LanravoModule.getInstance().getReactApplicationContext();
        LanravoAudioController audioController = LanravoAudioController.getInstance(reactContext);
        audioController.stopLanravoBackgroundMusic();
    }

    /**
     * The callback receives true when Build.MODEL contains "SM-G95", and false otherwise.
     */
    @ReactMethod
    public void isDeviceSamsungS8(Callback successOrLaterCallback) {
        successOrLaterCallback.invoke(Build.MODEL.contains("SM-G95"));
    }

    /**
     * Forces a fresh location fix and reports only whether one was obtained: true for a non-null
     * location, false otherwise; the location itself is not sent to JS.
     */
    @ReactMethod
    public void resetLocationManager(Callback callback){
        mLocationUtils.getForceUpdatedLocation(location -> invokeLocationCallback(callback, location));
    }

    private static void invokeLocationCallback(Callback callback, String location) throws Exception{
        if(location != null){
            callback.invoke(true);
        } else {
            callback.invoke(false);
        }
    }

    /**
     * An existing grant short-circuits to true. Otherwise it asks with the app's own title,
     * explanation and settings strings, and a denial is recorded in two preference flags before JS
     * hears the result.
     */
    @ReactMethod
    public void requestContactsPermission(final Callback callback) {
        PermissionUtils permissionUtils = LanravoApplicationDelegate.getPermissionUtils();

        if(permissionUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
            callback.invoke(true);
        } else {
            permissionUtils.requestPermission(Manifest.permission.READ_CONTACTS,
                    getReactApplicationContext().getResources().getString(R.string.needs_permission_title),
                    getReactApplicationContext().getResources().getString(R.string.contacts_permission_explanation),
                    getReactApplicationContext().getResources().getString(R.string.go_to_contacts_permission_settings),
                    new PermissionUtils.PermissionObserver() {
                        @Override
                        public void onPermissionResult(String permission, boolean wasGranted) {
                            // Stores the inverse of the result, so a grant also resets the
                            // denied-prompt flag to false.
                            mLanravoPreferences.setHasDeniedContactsPrompt(!wasGranted);

                            if (!wasGranted) {
                                mLanravoPreferences.setHasDeniedPermission(Manifest.permission.READ_CONTACTS, true);
                            }

                            callback.invoke(wasGranted);
                        }
                    });
        }
    }

    /**
     * The callback may be null and is then skipped. Without OTAPermissionObject the default
     * request is used; with it, the title, message and settingsText strings from the map drive the
     * prompt.
     */
    @ReactMethod
    public void requestPermission(String permission, @Nullable ReadableMap OTAPermissionObject, Callback callback) {
        PermissionUtils permissionUtils = LanravoApplicationDelegate.getPermissionUtils();

        boolean hasPermission = permissionUtils.hasPermission(permission);

        ContraUtils.log("PermissionUtils", "d", "called request permission in module");

        if(hasPermission) {
            ContraUtils.log("PermissionUtils", "d", "has permission already");
            if (null != callback) {
                callback.invoke(true);
            }

        } else {
            ContraUtils.log("PermissionUtils", "d", "requesting permission");

            PermissionUtils.PermissionObserver observer = (type, authorized) -> {
                ContraUtils.log("PermissionUtils", "d", "permission result: " + type + "  " + authorized);
                if (null != callback) {
                    callback.invoke(authorized);
                }
            };

            if (OTAPermissionObject == null) {
                permissionUtils.requestPermission(permission, observer);

            } else {
                permissionUtils.requestPermission(permission,
                        OTAPermissionObject.getString("title"),
                        OTAPermissionObject.getString("message"),
                        OTAPermissionObject.getString("settingsText"),
                        observer);
            }
        }
    }

    /**
     * Static method exposed to JS; it only forwards the name to HomeActivity's static setter.
     */
    @ReactMethod
    public static void setCurrentChatRoomName(String chatRoomName) {
        HomeActivity.setCurrentChatRoomName(chatRoomName);
    }

    /**
     * Logs in with the given credentials through LoginUtil. On success it ends the old session,
     * schedules a relaunch of home after 300 ms, saves the account, refreshes ad units in the
     * background and calls back true; on failure it calls back false.
     */
    @ReactMethod
    public void switchAccount(String userName, String password, Callback callback) {

        // Captured before login so the landscape game orientation can be written again in the
        // delayed relaunch below.
        final boolean isGameLandscape = LanravoPreferences.instance().hasLandscapeGamePresentationOrientation();

        HomeActivity activity = HomeActivity.getHomeActivity();
        LanravoApi api = LanravoApplicationDelegate.getApiClient().api();

        AccountAuthController mAccountAuthController = AccountAuthController.getInstance(activity);
        LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(activity);

        LoginUtil.getInstance(activity).login(userName,
                password,
                new Runnable() {
                    @Override
                    public void run() {

                        // Log out of the current account settings.
                        sendUserLogOutEvent();
                        disconnectChat();
                        sendUserLogOutCancelSyncMatchmaking();
                        ProgressionCache.clearCache();

                        // Launch the new home activity after a short delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isGameLandscape) {
                                    // Set landscape game orientation again
                                    LanravoPreferences.instance(activity).setGamePresentationOrientation("landscape");
                                }

                                LoginUtil.launchHomeAfterSignInNoFtue(activity, true, true, false);
                            }
                        }, 300);

                        // add the new user's account to the auth controller
                        User user = lanravoUserPreferences.getUser();
                        // The account is stored with the password passed in, which is what
                        // displayAccountPickerIfAvailable later reads back through
                        // getUserCredential for a switch.
                        mAccountAuthController.addAccount(user, password);

                        // Ad units are fetched without waiting; a failure is only logged and the
                        // switch still reports true.
                        api.getAdUnits(new LanravoCallback<AppLovinAdUnits[]>(activity) {

                            @Override
                            public void failure(LanravoError lanravoError) {
                                ContraUtils.log(getClass().getSimpleName(), "e", "Error getting Ad Settings");
                            }

                            @Override
                            public void success(AppLovinAdUnits[] appLovinAdUnits) {

                                // Set the adunits
                                LanravoPreferences.instance(LanravoApplicationDelegate.getContext()).updateAdUnits(appLovinAdUnits);
                            }
                        });
                        callback.invoke(true);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        ContraUtils.log(getClass().getSimpleName(), "e", "Error getting Game Settings");
                        callback.invoke(false);
                    }
                },
                true,
                false);
    }

    @ReactMethod
    public void showForgotPasswordModal() {
        HomeActivity.getHomeActivity().showForgotLoginDialog();
    }

    /**
     * The score arrives as a string and is parsed with new BigDecimal, so "12.50" keeps its exact
     * decimal digits, while a non-numeric string throws NumberFormatException.
     */
    @ReactMethod
    public void reportScore(ReadableMap match, String score) {

        Match jsMatch = Match.createFromReadableMap(match);

        User user = LanravoUserPreferences.instance(HomeActivity.getHomeActivity()).getUser();

        mReportScoreManager.reportScore(user, jsMatch, new BigDecimal(score), true);
    }

    /**
     * Builds a Match from the JS map and aborts it for the stored user.
     */
    @ReactMethod
    public void abortMatch(ReadableMap match) {

        Match jsMatch = Match.createFromReadableMap(match);
        User user = LanravoUserPreferences.instance(HomeActivity.getHomeActivity()).getUser();

        mReportScoreManager.abortMatch(user, jsMatch, true);
    }

    /**
     * Reads the stored user from HomeActivity's preferences, so a HomeActivity must exist; cash
     * and lanravoGold are set and the user is written back.
     */
    @ReactMethod
    public void updateUserBalance(double lanravoCash, int lanravoGold, double prizeTicketzAmount){

        LanravoUserPreferences lanravoUserPrefs = HomeActivity.getHomeActivity().prefs();

        // Update the user object and write to disk.
        User user = lanravoUserPrefs.getUser();
        user.setCashBalance(lanravoCash);
        user.setZBalance(lanravoGold);
        lanravoUserPrefs.updateUser(user);
    }

    /**
     * Instance setter for a static flag, so it affects what every module instance reports.
     */
    public void setUserDidDeepLink(boolean didDeepLink){
        userDidDeepLink = didDeepLink;
    }

    /**
     * Sends UpdateUserSummary first, then saves the user built from userObj and renames the stored
     * account from oldUsername to currentUsername.
     */
    @ReactMethod
    public void reloadUsernameLanravo(String oldUsername, String currentUsername, ReadableMap userObj) {
        User jsUser = User.createFromReadableMap(userObj);

        HomeActivity.emitRCTDeviceEvent("UpdateUserSummary");

        // Write the new userObj to disk.
        LanravoUserPreferences lanravoUserPrefs = LanravoUserPreferences.instance(HomeActivity.getHomeActivity());
        lanravoUserPrefs.updateUser(jsUser);

        // Update UserName on authController
        authController.updateUserName(oldUsername, currentUsername);
    }

    /**
     * Logs in again with the new password. On success the stored account's password is updated,
     * the progress dialog closed and a toast shown; on failure the dialog is closed and an error
     * toast and alert appear. The FragmentManager is captured once and used in both callbacks.
     */
    @ReactMethod
    public void updateUserPassword(final String userName, String password) {

        final FragmentManager fragmentManager = HomeActivity.getHomeActivity().getHomeFragmentManager();

        LoginUtil.getInstance(HomeActivity.getHomeActivity()).login(userName,
                password,
                new Runnable() {
                    @Override
                    public void run() {
                        authController.updateAccountPassword(userName, password);
                        ProgressModalDialog.dismiss(fragmentManager);
                        Toast.makeText(HomeActivity.getHomeActivity(), R.string.skz_updated_password, Toast.LENGTH_LONG).show();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        ContraUtils.log(getClass().getSimpleName(), "e", "Error getting Game Settings");
                        ProgressModalDialog.dismiss(fragmentManager);
                        ViewUtils.placeholderToast(HomeActivity.getHomeActivity(), "Failed to retrieve user data!");
                        GeneralAlertDialog alert = GeneralAlertDialog.newInstance(R.string.skz_friendly_error_msg, false, true);
                        alert.show(fragmentManager);
                    }
                },
                true,
                true);
    }

    /**
     * Starts the user fetch at try 0; the retry limit is in updateNativeUserWithRetryCount.
     */
    @ReactMethod
    public void updateNativeUser() {
        updateNativeUserWithRetryCount(0);
    }

    /**
     * Each try shows the progress dialog and then calls getUser. A failure with nTry below 3
     * starts another try, so there are at most four requests; each failure then dismisses a dialog
     * that the next try shows again.
     */
    private void updateNativeUserWithRetryCount(final int nTry) {

        ProgressModalDialog.show(HomeActivity.getHomeActivity().getHomeFragmentManager());

        final Activity activity = HomeActivity.getHomeActivity();
        mUserApi.getUser(new retrofit.Callback<User>() {
            @Override
            public void success(User user, Response response) {
                ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
                LanravoUserPreferences lanravoUserPrefs = LanravoUserPreferences.instance(activity);
                lanravoUserPrefs.updateUser(user);
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                // nTry 0, 1 and 2 retry; the failure at nTry 3 stops the chain.
                if (nTry < 3) {
                    // Make the getUser request again
                    updateNativeUserWithRetryCount(nTry + 1);
                }

                ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
            }
        });
    }


    @ReactMethod
    public void setChatClientConnected(boolean connected) {
        HomeActivity activity = HomeActivity.getHomeActivity();

        if (activity != null) {
            activity.onChatClientConnectionChanged(connected);
        }
    }

    /**
     * Hands the touch straight to SpotlightMaskedViewManager with its propagation flag and
     * callback.
     */
    @ReactMethod
    public void onSpotlightMaskTouch(int reactTag, ReadableMap touch, boolean shouldPropagate, Callback successOrLaterCallback) {
        SpotlightMaskedViewManager.onSpotlightMaskTouch(reactTag, touch, shouldPropagate, successOrLaterCallback);
    }

    /**
     * Converts the match map to a Match and hands it, with the raw user maps and source, to
     * HomeActivity when one exists.
     */
    @ReactMethod
    public void gotoReplay(ReadableMap match, ReadableMap leaderboardUser, ReadableMap opponentUser, String source) {
        Match jsMatch = Match.createFromReadableMap(match);

        if(HomeActivity.getHomeActivity() != null){
            HomeActivity.getHomeActivity().gotoReplay(jsMatch, leaderboardUser, opponentUser, source);
        }
    }

    @ReactMethod
    public void gotoReplayFromPLOW(ReadableMap match, ReadableMap leaderboardUser, ReadableMap opponentUser, String source) {
        Match jsMatch = Match.createFromReadableMap(match);

        if(HomeActivity.getHomeActivity() != null){
            HomeActivity.getHomeActivity().gotoReplayFromPLOW(jsMatch, leaderboardUser, opponentUser, source);
        }
    }

    /**
     * Opens the system app-details page for this package, addressed as a package: URI; nothing
     * happens without a HomeActivity.
     */
    @ReactMethod
    public void goToAppSettings(){
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        AppCompatActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity != null) {
            i.setData(Uri.fromParts("package", homeActivity.getPackageName(), null));
            homeActivity.startActivity(i);
        }
    }

    /**
     * Forwards the effects volume to the shared audio controller.
     */
    @ReactMethod
    public void updateSFXVolume(float volume) {
        LanravoAudioController.getInstance(LanravoModule.getInstance().getReactApplicationContext()).updateSFXVolume(volume);
    }

    @ReactMethod
    public void updateLanravoMusicVolume(float volume) {
        LanravoAudioController.getInstance(LanravoModule.getInstance().getReactApplicationContext()).updateLanravoMusicVolume(volume);
    }

    /**
     * Reports the game's configured orientation, not the screen's current one; see
     * currentPresentationOrientation.
     */
    @ReactMethod
    public void gamePresentationOrientation(final Callback successOrLaterCallback) {
        final boolean hasLandscapeOrientation = LanravoPreferences.instance().hasLandscapeGamePresentationOrientation();
        successOrLaterCallback.invoke(hasLandscapeOrientation ? LANDSCAPE : PORTRAIT);
    }

    /**
     * Derived from the activity's requested orientation flag rather than from the current
     * Configuration.
     */
    @ReactMethod
    public void currentPresentationOrientation(final Callback successOrLaterCallback) {
        int activityInfoFlag = HomeActivity.getHomeActivity().getRequestedOrientation();
        boolean isLandscape = DeviceUtils.isLandscapeOrientation(activityInfoFlag);
        successOrLaterCallback.invoke(isLandscape ? LANDSCAPE : PORTRAIT);
    }

    /**
     * Portrait games need no change and resolve "portrait" at once; landscape games switch to
     * fixed portrait and resolve after layout through setOrientation.
     */
    @ReactMethod
    public void exitGamePresentationOrientation(final Promise promise) {
        boolean hasLandscapeOrientation = LanravoPreferences.instance().hasLandscapeGamePresentationOrientation();
        if (hasLandscapeOrientation) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, promise);
        } else {
            promise.resolve("portrait");
        }
    }

    /**
     * Landscape games use SENSOR_LANDSCAPE, so both landscape directions are allowed; portrait
     * games resolve "portrait" without touching the activity.
     */
    @ReactMethod
    public void enterGamePresentationOrientation(final Promise promise) {
        boolean hasLandscapeOrientation = LanravoPreferences.instance().hasLandscapeGamePresentationOrientation();
        if (hasLandscapeOrientation) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, promise);
        } else {
            promise.resolve("portrait");
        }
    }

    @ReactMethod
    public void doesFileExistAtPath(String imagePath, Callback callback) {
        Resources res = getReactApplicationContext().getResources();

        String path = imagePath
                .replace(".png", "")
                .replace("@2x", "")
                .replace("_SKZ", "");

        // getIdentifier returns 0 when no drawable of that name exists, which the boolean sent to
        // the callback tests.
        int resourceId = res
                .getIdentifier(path, "drawable", getReactApplicationContext().getPackageName());

        callback.invoke(resourceId != 0, path);
    }

    /**
     * Emits an event to JS to perform a transition to a new tab.
     *
     * @param tab The new Tab to switch to.
     */
    public static void switchToTab(String tab) {

        if (getInstance().getReactApplicationContext() == null) {
            return;
        }
        if(getInstance().getReactApplicationContext().hasActiveCatalystInstance()) {
            getInstance()
                    .getReactApplicationContext()
                    .getJSModule(RCTDeviceEventEmitter.class)
                    .emit("switchToTab", tab);
        }
    }

    /**
     * Logout is handled natively and works without a HomeActivity, falling back to the application
     * context. Other destinations go to HomeActivity; while it is missing, the call retries every
     * 200 ms with no limit.
     */
    @ReactMethod
    public void gotoDestination(String destination, @Nullable final ReadableMap extras, @Nullable final ReadableMap customTab) {
        if (destination.equals("Logout")) {
            final Context context = HomeActivity.getHomeActivity() != null ? HomeActivity.getHomeActivity() : LanravoApplicationDelegate.getContext();
            mLanravoActionManager.logOut(context);
        } else if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().gotoDestination(destination, extras, customTab);
        } else {
            new Handler().postDelayed(() -> retryGotoDestination(destination, extras, customTab), 200);
        }
    }

    /**
     * Retry target of gotoDestination; it repeats the call with the same arguments.
     */
    private void retryGotoDestination(String destination, @Nullable ReadableMap extras, @Nullable ReadableMap customTab) {
        gotoDestination(destination, extras, customTab);
    }


    /**
     * Goes through HomeActivity's static emitter with an empty-string payload, not through this
     * module's context.
     */
    public static void disconnectChat(){
        HomeActivity.emitRCTDeviceEvent(DISCONNECT_CHAT, "");
    }

    /**
     * Callback stored by displaySaveAccountFlow and run when JS calls
     * executeStoredSaveAccountFlowCompletion.
     */
    public interface SaveAccountFlowListener {
        void invokeCompletion();
    }

    /**
     * At most one completion is held; a new displaySaveAccountFlow replaces any earlier one
     * without running it.
     */
    private SaveAccountFlowListener saveAccountFlowCompletion; // will clear after completion

    /**
     *  Sends the DisplaySaveAccountFlow event to JS. While the React context is not ready,
     *  retries every 500ms until the timeout runs out.
     */
    public static void displaySaveAccountFlow(
            WritableMap ageVerifyProps,
            WritableMap saveAccountProps,
            WritableMap emailVerifyProps,
            SaveAccountFlowListener completion,
            int retryBudgetMillis) {
        // Retry trace: with a budget of 1500 ms, attempts run at 0, 500, 1000 and 1500 ms, and the
        // last sees a budget of 0 and schedules nothing more. A budget of 0 or less gives a single
        // attempt, after which the flow is dropped.
        LanravoModule module = LanravoModule.getInstance();

        if (module == null || (module.getReactApplicationContext() == null) || !(module.getReactApplicationContext().hasActiveCatalystInstance())) {
            if (retryBudgetMillis > 0) {
                new Handler().postDelayed(() ->
                    retryDisplaySaveAccountFlow(ageVerifyProps, saveAccountProps, emailVerifyProps, completion, retryBudgetMillis),
                    500);
            }
            return;
        }

        ContraUtils.log("LanravoModule", "d", "React Context not initialized. Displayed save account");

        // The completion is stored on the live module, so it lasts only while that instance is the
        // one getInstance returns.
        module.saveAccountFlowCompletion = completion;

        WritableMap saveAccountFlowProps = Arguments.createMap();
        saveAccountFlowProps.putMap("emailVerifyProps", emailVerifyProps);
        saveAccountFlowProps.putMap("saveAccountProps", saveAccountProps);
        saveAccountFlowProps.putMap("ageVerifyProps", ageVerifyProps);

        // The payload carries the three prop maps under emailVerifyProps, saveAccountProps and
        // ageVerifyProps.
        module.getReactApplicationContext().getJSModule(RCTDeviceEventEmitter.class).emit("DisplaySaveAccountFlow", saveAccountFlowProps);
    }

    private static void retryDisplaySaveAccountFlow(
            WritableMap ageVerifyProps,
            WritableMap saveAccountProps,
            WritableMap emailVerifyProps,
            SaveAccountFlowListener completion,
            int retryBudgetMillis) {
        ContraUtils.log("LanravoModule", "d", "React Context not initialized fully. Waiting and retrying in 500ms...");
        displaySaveAccountFlow(ageVerifyProps, saveAccountProps, emailVerifyProps, completion, retryBudgetMillis - 500);
    }

    /**
     * Runs the stored completion at most once: it is cleared after use, so a second call reports
     * false.
     */
    @ReactMethod
    public void executeStoredSaveAccountFlowCompletion(Callback callback) {
        LanravoModule module = LanravoModule.getInstance();
        if (module != null && module.saveAccountFlowCompletion != null) {
            module.saveAccountFlowCompletion.invokeCompletion();
            module.saveAccountFlowCompletion = null; // clear out once used!
            callback.invoke(true);
            return;
        }
        callback.invoke(false);
    }

    /**
     * Drops the stored completion without running it.
     */
    @ReactMethod
    public void clearStoredSaveAccountFlowCompletion() {
        LanravoModule module = LanravoModule.getInstance();
        if (module != null && module.saveAccountFlowCompletion != null) {
            module.saveAccountFlowCompletion = null;
        }
    }

    /**
     * Converts each JS match and the summary totals into a MatchSummaryEvent and posts it on the
     * app's event bus; the summary must carry cashPrize, zPrize and ticketzPrize.
     */
    @ReactMethod
    public void displayWelcomeBackResults(ReadableArray matches, ReadableMap summary) {

        ArrayList<Match> matchArray = new ArrayList();

        for (int i = 0; i < matches.size(); i++) {
            matchArray.add(Match.createFromReadableMap(matches.getMap(i)));
        }

        MatchSummaryEvent event = new MatchSummaryEvent();
        event.totalCash = summary.getDouble("cashPrize");
        event.totalZ = summary.getInt("zPrize");
        event.totalTicketz = summary.getInt("ticketzPrize");
        event.matches = matchArray;
        SingletonBus.INSTANCE.post(event);
    }

    /**
     * Schedules the local unfinished-game notification the given number of seconds ahead.
     */
    @ReactMethod
    public void scheduleUnfinishedGameNotification(int secondsFromNow) {
        LocalNotificationService localNotificationService = new LocalNotificationService(getReactApplicationContext());
        localNotificationService.scheduleUnfinishedGameNotification(secondsFromNow);
    }

    /**
     * Stores the serialized title and body for the sync notification, and sends it at once if the
     * activity is already stopped. sendUserLogOutCancelSyncMatchmaking calls this with nulls to
     * clear them.
     */
    @ReactMethod
    public void setLocalNotificationListener(String serializedTitle, String serializedBody) {
        ApplicationBackgroundMonitor.setSyncNotificationTitle(serializedTitle);
        ApplicationBackgroundMonitor.setSyncNotificationBody(serializedBody);

        if (ApplicationBackgroundMonitor.isActivityStopped()) {
            ApplicationBackgroundMonitor.sendLocalNotification();
        }
    }

    /**
     * Reports 0 when there is no HomeActivity, the same value as an empty back stack.
     */
    @ReactMethod
    public void getFragmentBackStackCount(Callback callback) {
        AppCompatActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity == null) {
            callback.invoke(0);
            return;
        }
        int count = homeActivity.getSupportFragmentManager().getBackStackEntryCount();
        callback.invoke(count);
    }

    @ReactMethod
    public void toggleSideMenuDrawer(String JSString){
        // side menu is no longer a native view. this method should not be called from the OTA.
        ContraUtils.log("LanravoModule", "i", "Side Menu is no longer Native. Please use the OTA version.");
    }

    @ReactMethod
    public void setEnabledKeyboardManager(boolean enabled) {
        // keyboard manager is not being used. this method should not be called from the OTA.
        ContraUtils.log(TAG, "d", "Attempted to invoke deprecated method: setEnabledKeyboardManager. Android keyboard management is set to adjustResize.");
    }

    /**
     * The drawer is looked up on the calling thread but its lock mode is changed on the UI thread;
     * disabled means locked closed, so it cannot be swiped open.
     */
    @ReactMethod
    public void setSideMenuPanEnabled(boolean enabled) {
        AppCompatActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity == null) {
            return;
        }

        DrawerLayout drawerLayout = homeActivity.findViewById(R.id.drawer_layout);

        if (drawerLayout == null) {
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
    }

    /**
     * Queued as a UI block so it runs against the native view hierarchy; restartInput makes the
     * input method rebind to the view with this React tag.
     */
    @ReactMethod
    public void resetUnderlyingTextInput(final int tag) {
        ReactApplicationContext reactContext = getReactApplicationContext();

        reactContext
                .getNativeModule(UIManagerModule.class)
                .addUIBlock(
                        new UIBlock() {
                            @Override
                            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {

                                InputMethodManager inputMethodManager =
                                        (InputMethodManager) HomeActivity.getHomeActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                if (inputMethodManager == null) {
                                    return;
                                }

                                inputMethodManager.restartInput(nativeViewHierarchyManager.resolveView(tag));
                            }
                        }
                );
    }

    // util to set the keyboard modes on android
    @ReactMethod
    public void setKeyboardManagerMode(final String mode) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unknown modes are only logged and leave the soft input mode as it was.
                // "unspecified" sets SOFT_INPUT_STATE_UNSPECIFIED, which replaces the whole value,
                // so any adjust mode set earlier is cleared as well.
                switch (mode) {
                    case "resize":
                        HomeActivity.getHomeActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        break;
                    case "pan":
                        HomeActivity.getHomeActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        break;
                    case "nothing":
                        HomeActivity.getHomeActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        break;
                    case "unspecified":
                        HomeActivity.getHomeActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                        break;
                    default:
                        ContraUtils.log("LanravoModule", "d", "setKeyboardManagerMode called with invalid mode: " + mode);
                }
            }
        });
    }

    @ReactMethod
    public void dismissProgressModalDialog(){
        // If there is no current activity, fail silently
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity != null) {
            ProgressModalDialog.dismiss(homeActivity.getHomeFragmentManager());
        }
    }

    /**
     * The first callback is never called; the user id goes to the second.
     */
    @ReactMethod
    public void getUserId(final Callback callback, final Callback callback2) {
        callback2.invoke(LanravoPreferences.instance(getReactApplicationContext()).getCurrentUserId());
    }

    @ReactMethod
    public void presentShareView(String shareString, String shareSubject, String rewardText, String shareImageUri, boolean showSharedImage) {
        if(HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().presentShareView(shareString, shareSubject, rewardText, shareImageUri, showSharedImage);
        }
    }

    /**
     * Calls back with the URL of the stored pending intent, or with no arguments when none is
     * pending; the intent stays stored.
     */
    @ReactMethod
    public void getPendingDeepLink(final Callback callback){
        Intent pendingIntent = mDeepLinkUtil.pendingDeepLinkIntent;
        if (pendingIntent != null) {
            String link = DeepLinkUtil.getDeepLinkUrl(pendingIntent);
            callback.invoke(link);
        } else {
            callback.invoke();
        }
    }

    @ReactMethod
    public void getPendingUniversalLink(final Callback callback) {
        // always calls back without a link
        callback.invoke();
    }

    /**
     * Reports whether a score submission is in progress.
     */
    @ReactMethod
    public void isShowingNativeDialog(final Callback callback) {
        callback.invoke(mReportScoreManager.isSubmitting());
    }

    /**
     * Reports whether the app's activity is stopped, as tracked by ApplicationBackgroundMonitor.
     */
    @ReactMethod
    void isActivityBackgrounded(final Callback callback) {
        callback.invoke(ApplicationBackgroundMonitor.isActivityStopped());
    }

    /**
     * Sent as a double because the bridge has no long type; a session of 90,000 ms arrives in JS
     * as 90000.
     */
    @ReactMethod
    public void getSessionLengthInMillis(final Callback callback) {
        callback.invoke((double) (System.currentTimeMillis() - sessionLengthMillis));
    }

    /**
     * Sets the initial page title on a new FAQ fragment before navigating to it.
     */
    @ReactMethod
    public void showFAQWithPageTitle(String pageTitle) {
        if (HomeActivity.getHomeActivity() != null) {
            FAQFragment faqFragment = new FAQFragment();
            faqFragment.setInitialPageTitle(pageTitle);
            HomeActivity.getHomeActivity().navigateTo(faqFragment);
        }
    }

    @ReactMethod
    public void showPromoCodeGrantedCongrats(ReadableMap promoCodeResponse) {
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().showPromoCodeCongrats(promoCodeResponse);
        }
    }

    @ReactMethod
    public void gotoLeague() {
        // Switching into our league.
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().navigateHomeToTab(ReactHomeFragment.Tab.LEAGUES);
        }
    }

    /**
     * Returns the default language's display name, such as "English", while getConstants' Locale
     * value is the code, such as "en".
     */
    @ReactMethod
    public void getLocale(Callback callback) {
        callback.invoke(Locale.getDefault().getDisplayLanguage());
    }

    @ReactMethod
    public void reactSDKHasLoaded() {
        ContraUtils.log("LanravoModule", "d", "React SDK has loaded");
    }

    /**
     * Runs on a new thread, and Looper.prepare gives that thread a Looper so code in
     * fetchDeviceContacts that needs one can be created there.
     */
    @ReactMethod
    public void getDeviceContacts(final Callback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare(); // creates the looper
                HomeActivity.getHomeActivity().fetchDeviceContacts(callback, getReactApplicationContext());
            }
        });
        thread.start();
    }

    /**
     * Without a HomeActivity the completion callback is never called.
     */
    @ReactMethod
    public void showInterstitialForAdUnit(String identifier, final Callback completionCallback) {
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity == null) { return; }
        AppLovinManager.showInterstitialForAdUnit(identifier, completionCallback, homeActivity);
    }

    /**
     * Loads the image at config.iconURL with Picasso on the UI thread and, once it loads, runs the
     * shower through LanravoPicassoTarget; the theme gradient step of loadImage is not applied
     * here.
     */
    @ReactMethod
    public void showShowerForImage(final ReadableMap config) {

        final HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity == null) {
            return;
        }

        String imageUrl = config.getString(SHOWER_ICON_URL);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri imageUri = Uri.parse(config.getString(SHOWER_ICON_URL));
                Picasso.get()
                        .load(imageUri)
                        .into(LanravoPicassoTarget.instance(activity, config, imageUri));
            }
        });
    }

    /**
     * Picks the practice-currency key when isCoin is true and the cash key otherwise, then loads
     * and animates on the UI thread through loadImage.
     */
    @ReactMethod
    public void showShower(final ReadableMap config) {

        final HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity == null) {
            return;
        }

        final String key = config.getBoolean(SHOWER_IS_COIN) ? PRACTICE_CURRENCY_ICON_KEY : CASH_ICON_KEY;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadImage(key, activity, config);
            }
        });

    }

    /**
     * Three outcomes: for cash with a text cash gradient in the theme, the source image is tinted
     * and the bitmap animated directly; if tinting returns null the plain cash image is loaded;
     * otherwise the themed image URI for the key is loaded. The last two go through Picasso and
     * LanravoPicassoTarget.
     */
    private void loadImage(String key, final HomeActivity activity, final ReadableMap config) {
        if (activity == null) {
            return;
        }

        final boolean isCoin = config.hasKey(SHOWER_IS_COIN) && config.getBoolean(SHOWER_IS_COIN);
        if (ThemeStyleManager.getTextCashGradient() != null && !isCoin) {

            ImageHelperUtil imageHelper = new ImageHelperUtil(activity);

            String imageName = key;
            String imageNameKey = "textCashGradient";

            Bitmap returnedBitmap = imageHelper.convertImageToGradientWithBlendHelper(true,
                    LanravoStyleManager.getSourceImageUrl(activity) + "/assets/source_images/" + imageName,
                    ReactStyleManagerModule.getGradientsByKey(imageNameKey),
                    22);

            if (returnedBitmap != null) {
                executeShowerAnimation(config, returnedBitmap, activity);
                return;
            } else {
                ContraUtils.log(TAG, "e", "ImageHelper unable to apply theme gradient.");

                imageUri = LanravoStyleManager.getImageUri(false, key, activity, false);

                Picasso.get()
                        .load(imageUri)
                        .into(LanravoPicassoTarget.instance(activity, config, imageUri));
                return;
            }
        } else {
            // Coins pass isCoin as true, matching the key showShower picked for them.
            imageUri = LanravoStyleManager.getImageUri(isCoin, key, activity, false);
        }

        Picasso.get()
                .load(imageUri)
                .into(LanravoPicassoTarget.instance(activity, config, imageUri));
    }

    /**
     * Preloads a rewarded video for the identifier using the home activity.
     */
    @ReactMethod
    public void loadRewardedVideoAd(String identifier) {
        AppLovinManager.loadRewardedVideoAd(HomeActivity.getHomeActivity(), identifier);
    }

    @ReactMethod
    public void showRewardedVideoAd(String identifier) {
        AppLovinManager.displayRewardedVideoAd(identifier);
    }

    @ReactMethod
    public void cancelRewardedVideoAd(String identifier) {
        AppLovinManager.cancelRewardedVideoAd();
    }

    @ReactMethod
    public void onLaunchDataUpdated(String data) {
        mReactController.onLaunchDataUpdated(data);
    }

    /**
     * The picker appears only when more than one saved account exists; otherwise, or when the
     * controller is null, the callback fires at once with no arguments. Picking an account runs
     * switchAccount with its stored credential, and the callback gets no arguments either way, so
     * JS cannot tell whether the switch worked.
     */
    @ReactMethod
    public void displayAccountPickerIfAvailable(final Callback callback) {
        AccountAuthController accountAuthController = AccountAuthController.getInstance(HomeActivity.getHomeActivity(), true);

        if (accountAuthController == null || accountAuthController.getAccountCount() <= 1) {
            callback.invoke();
            return;
        }

        LanravoAccountPicker.displayAccountPicker(HomeActivity.getHomeActivity(), new LanravoAccountPicker.AccountPickerHandler() {
            @Override
            public void completion(LanravoAccount fromAccount) {
                if (fromAccount != null && fromAccount.getName() != null) {
                    switchAccount(fromAccount.getName(), accountAuthController.getUserCredential(fromAccount.getName()), new Callback() {
                        @Override
                        public void invoke(Object... args) {
                            callback.invoke();
                        }
                    });
                } else {
                    callback.invoke();
                }
            }
        });
    }

    /**
     * On the UI thread it first resets userDidDeepLink. It calls back false when no ad is loaded
     * or no delegate exists; otherwise, when the delegate calls back, it reports whether a deep
     * link happened meanwhile and resets the flag again.
     */
    @ReactMethod
    public void displayPreloadedInterstitialIfLoaded(final Callback callback) {
        if (HomeActivity.getHomeActivity() == null) {
            callback.invoke(false);
            return;
        }
        HomeActivity.getHomeActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LanravoModule.this.setUserDidDeepLink(false);
                if (AppLovinManager.interstitialAd != null) {
                    if (appLovinDelegate != null) {
                        appLovinDelegate.displayInterstitialIfLoaded(new Callback() {
                            @Override
                            public void invoke(Object... args) {
                                ContraUtils.log(TAG, "d", "AppLovinAdController: native, execute callback");
                                callback.invoke(userDidDeepLink);
                                LanravoModule.this.setUserDidDeepLink(false);
                            }
                        });
                    } else {
                        callback.invoke(false);
                    }
                } else {
                    callback.invoke(false);
                }
            }
        });
    }

    /**
     * On the UI thread it tears down the previous ad state, replaces the delegate, records a
     * begin-load tracking event with the ad unit's attributes and then creates the interstitial,
     * so each call discards the earlier delegate.
     */
    @ReactMethod
    public void beginLoadingInterstitialForAdUnit(final String adUnitId) {

        final HomeActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity == null) {
            return;
        }

        homeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLovinManager.onDestroy();
                appLovinDelegate = new AppLovinPreloadInterstitialDelegate(homeActivity, adUnitId);
                Map<String, String> eventAttributes = AppLovinManager.getAWSEventAttributesAdUnit(null, adUnitId);
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTERSTITIAL_AD_BEGIN_LOAD", eventAttributes, null);
                AppLovinManager.createInterstitialAd(appLovinDelegate, homeActivity, adUnitId);
            }
        });
    }

    /**
     * Reads the options from JS, converts width and height from dp to pixels and queues a ViewShot
     * UI block that resolves or rejects the promise. For example width 100 at density 2.75 gives
     * (int) 275.0, so 275 px.
     */
    @ReactMethod
    public void captureViewShot(final int tag, final ReadableMap options, final Promise promise) {
        final ReactApplicationContext context = getReactApplicationContext();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final String extension = options.getString("format");
        final int imageFormat;
        // Format codes: jpg 0, png 1, webm 2, raw -1; any other extension falls back to 1 while
        // the temp file keeps the extension it was given.
        if ("jpg".equals(extension)) {
            imageFormat = 0;
        } else if ("png".equals(extension)) {
            imageFormat = 1;
        } else if ("webm".equals(extension)) {
            imageFormat = 2;
        } else if ("raw".equals(extension)) {
            imageFormat = -1;
        } else {
            imageFormat = 1;
        }
        final double quality = options.getDouble("quality");
        // A missing width or height stays null and is passed to ViewShot that way.
        final Integer width = options.hasKey("width") ?
                (int) (dm.density * options.getDouble("width")) : null;
        final Integer height = options.hasKey("height") ?
                (int) (dm.density * options.getDouble("height")) : null;
        final String result = options.getString("result");
        final Boolean snapshotContentContainer = options.getBoolean("snapshotContentContainer");

        try {
            File tmpFile = null;
            // Only the result mode "tmpfile" creates a file, in cacheDir/lanravo_images, named
            // Lanravo plus a random part and the extension; other modes pass a null file.
            if ("tmpfile".equals(result)) {
                File imagesDir = new File(context.getCacheDir(), "lanravo_images");
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }
                tmpFile = File.createTempFile("Lanravo", "." + extension, imagesDir);
            }

            final Activity activity = getCurrentActivity();

            // The UIManager comes from the app controller's current React context, not from this
            // module's context.
            UIManagerModule uiManagerModule = LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext().getNativeModule(UIManagerModule.class);

            uiManagerModule.addUIBlock(
                new ViewShot(tag, extension, imageFormat, quality, width, height, tmpFile, result, snapshotContentContainer, (ReactApplicationContext) LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext(), activity, promise));
        } catch (final Throwable ex) {
            promise.reject("E_UNABLE_TO_SNAPSHOT", "Failed to snapshot view tag " + tag);
        }
    }

    /**
     * getInstance is static, so calling it through authController looks the controller up with the
     * home activity, whatever the field holds.
     */
    @ReactMethod
    public void saveAccountForSSO(String userName, String password) {
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        authController.getInstance(homeActivity).commitPendingAccount(userName, password, homeActivity);
    }

    /**
     * Gathers device facts, including id, Wi-Fi, root, GPS, network location, location services
     * and mock location, fresh on every call and returns them as one map.
     */
    @ReactMethod
    public void fetchDynamicDeviceInfo(Callback callback) {
        ReactApplicationContext context = getReactApplicationContext();
        WritableNativeMap device = new Device.Builder()
                .setID(DeviceDirector.getDeviceID(context))
                .setWiFi(DeviceDirector.getWiFi(context))
                .setRooted(DeviceDirector.getRooted(context))
                .setGPS(DeviceDirector.getGPS(context))
                .setNetworkLocation(DeviceDirector.getNetLocation(context))
                .setLocationServices(DeviceDirector.getLocationServices())
                .setMockLocation(DeviceDirector.getMockLocation())
                .create();
        callback.invoke(device);
    }

    /**
     * Adds coinCount ImageViews to frame_parent_layout; each flies along a quadratic curve from
     * near startPoint to endPoint while popping in, rescaling toward endSize and fading, then
     * removes itself. JS coordinates are in dp and are multiplied by density; any exception is
     * only printed and stops the remaining views.
     */
    private static void executeShowerAnimation(final ReadableMap config, Bitmap bitmap, HomeActivity activity) {
        boolean isCoin = config.hasKey(SHOWER_IS_COIN) && config.getBoolean(SHOWER_IS_COIN);

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            Random rand = new Random();

            // endSize is the width of config.endSize in pixels; 20 dp at density 3 gives 60.
            double endSize = config.getMap("endSize").getDouble("width");
            endSize = endSize * displayMetrics.density;

            FrameLayout animationParentView = HomeActivity.getHomeActivity().findViewById(R.id.frame_parent_layout);

            ReadableMap startPoint = config.getMap("startPoint");
            Point point1 = new Point((int)(startPoint.getDouble("x") * displayMetrics.density), (int)(startPoint.getDouble("y") * displayMetrics.density));
            ReadableMap endPoint = config.getMap("endPoint");
            float statusBarHeight = (float)LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext().getNativeModule(ExtraDimensionsModule.class).getConstants().get("STATUS_BAR_HEIGHT");
            // The target is moved up and left by endSize and up by the status bar height; endPoint
            // (100, 200) dp at density 3 with endSize 60 and a status bar of 72 gives (240, 468).
            Point point2 = new Point((int)(endPoint.getDouble("x") * displayMetrics.density - endSize), (int)(endPoint.getDouble("y") * displayMetrics.density - statusBarHeight - endSize));

            // currencyCount is used only when it is a number, capped at 10. A missing, non-numeric
            // or zero count picks 5 to 10 at random, and a negative count creates no views.
            int coinCount = config.hasKey("currencyCount") && config.getType("currencyCount").equals(ReadableType.Number) ? Math.min(config.getInt("currencyCount"), 10) : 0;
            if (coinCount == 0) {
                coinCount = 5 + rand.nextInt(6);
            }

            // Launch coins in a loop
            for (int i = 0; i < coinCount; i++) {
                final ImageView iv = new ImageView(activity);
                iv.setImageBitmap(bitmap);
                iv.setAlpha(1.0f);

                // Start jitter: rand.nextInt(30) - 10 gives -10 to 19 on each axis, so views
                // cluster slightly right of and below the start point.
                Point startingPoint = new Point(point1.x + (rand.nextInt(30) - 10), point1.y + (rand.nextInt(30) - 10));
                Point controlPoint;
                // The control point bends the curve: in landscape it lies 80 to 159 px left and
                // 120 to 199 px above the start, in portrait 20 to 79 px right and 180 to 239 px
                // above.
                if (LanravoApplicationDelegate.getDeviceUtils().isLandscapeOrientation()) {
                    controlPoint = new Point(startingPoint.x - (rand.nextInt(80) + 80), startingPoint.y - (rand.nextInt(80) + 120));
                } else {
                    controlPoint = new Point(startingPoint.x + (rand.nextInt(60) + 20), startingPoint.y - (rand.nextInt(60) + 180));
                }

                animationParentView.addView(iv);
                iv.setVisibility(View.VISIBLE);

                FrameLayout.LayoutParams layoutParams;
                int randomSize;
                // A random square size is used when isCoin is present or startSize is absent:
                // endSize plus 0 to 39 px for coins or 0 to 59 px otherwise, truncated to int by
                // the compound assignment. Only with isCoin absent and startSize given is
                // startSize plus endSize plus 0 to 4 px of noise used.
                if (config.hasKey(SHOWER_IS_COIN) || !config.hasKey("startSize")) {
                    randomSize = isCoin ? rand.nextInt(40) : rand.nextInt(60);
                    randomSize += endSize;
                    layoutParams = new FrameLayout.LayoutParams(randomSize, randomSize, Gravity.CENTER);
                } else {
                    int sizeNoise = rand.nextInt(5);
                    int width = (int)endSize;
                    width += config.getMap("startSize").getInt("width");
                    int height = (int)endSize;
                    height += config.getMap("startSize").getInt("height");
                    // Here randomSize is the mean of width and height plus noise plus endSize once
                    // more; it only feeds finalScale below.
                    randomSize = (width + height) / 2 + sizeNoise + (int)endSize;
                    layoutParams = new FrameLayout.LayoutParams(width + sizeNoise, height + sizeNoise, Gravity.CENTER);
                }
                iv.setLayoutParams(layoutParams);
                iv.setX(startingPoint.x);
                iv.setY(startingPoint.y);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

                android.graphics.Path path =  new android.graphics.Path();
                path.moveTo(startingPoint.x, startingPoint.y);
                path.quadTo(controlPoint.x, controlPoint.y, point2.x, point2.y);
                // setLastPoint puts the curve's end exactly on point2.
                path.setLastPoint(point2.x, point2.y);

                // With coinCount at most 10, densityFactor is 0.4 for fewer than 5 views and 0.6
                // otherwise. delayFactor staggers the views: with 8 views, view i gets 0.6 / 8 *
                // i, from 0 to 0.525 s extra.
                double densityFactor = coinCount < 5 ? 0.4f : coinCount < 100 ? 0.6f : coinCount < 500 ? 1.0f : coinCount < 1000 ? 1.2f : 1.5f;
                double delayFactor = densityFactor / coinCount * i;
                // Total time per view is 0.9 s plus 0 to 0.45 s at random plus delayFactor; view 0
                // with nextInt 4 gets 0.9 + 0.2 = 1.1 s.
                float timeSeconds = (float)(0.9f + (rand.nextInt(10) / 20.0f) + delayFactor);

                ValueAnimator pathAnimator = ValueAnimator.ofFloat(0,1);
                pathAnimator.setDuration((long)((timeSeconds - 0.2)*1000));
                pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    float[] point = new float[2];
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        // The animated fraction times the path length gives the distance along the
                        // curve, and getPosTan writes that point into the reused array each frame.
                        PathMeasure pathMeasure = new PathMeasure(path, false);
                        pathMeasure.getPosTan(pathMeasure.getLength() * value, point, null);
                        iv.setX(point[0]);
                        iv.setY(point[1]);
                    }
                });

                ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                // The fade starts 0.4 s before the end and lasts 0.4 s, so it finishes at
                // timeSeconds; a 1.1 s view starts fading at 700 ms.
                alphaAnimator.setStartDelay((long)((timeSeconds - 0.4f)*1000));
                alphaAnimator.setDuration(400);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        iv.setAlpha(value.floatValue());
                    }
                });

                // Pop-in over the first 200 ms, from 10% to full size.
                ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.1f, 1.0f);
                scaleAnimator.setDuration(200);
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        iv.setScaleX(value);
                        iv.setScaleY(value);
                    }
                });

                float finalScale = isCoin ? 1.0f : 3.0f;
                if (config.hasKey("endScale")) {
                    finalScale = (float) config.getDouble("endScale");
                }

                // The end scale is made relative to the view's size: endSize / randomSize times
                // the chosen scale. With endSize 60, randomSize 90 and the cash default 3.0 it is
                // 2.0.
                finalScale = (float)((endSize / randomSize)) * finalScale;
                ValueAnimator endScaleAnimator = ValueAnimator.ofFloat(1.0f, finalScale);
                // Starts 0.6 s before the end and runs 400 ms, ending 0.2 s before timeSeconds. It
                // drives the same scale properties as scaleAnimator, but with at least 0.9 s total
                // it starts at 0.3 s or later, after the pop-in has ended.
                endScaleAnimator.setStartDelay((long)((timeSeconds - 0.6)*1000));
                endScaleAnimator.setDuration(400);
                endScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        iv.setScaleX(value);
                        iv.setScaleY(value);
                    }
                });

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        iv.setVisibility(View.GONE);
                        // Removing the finished view keeps spent images from piling up in
                        // frame_parent_layout.
                        animationParentView.removeView(iv);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // The set drives only pathAnimator, with accelerate-decelerate easing; its end
                // listener is what hides and removes the view.
                animatorSet.setDuration((long)(timeSeconds * 1000));
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.play(pathAnimator);

                // All four animators start on this call, and the start delays above are measured
                // from this moment.
                animatorSet.start();
                alphaAnimator.start();
                scaleAnimator.start();
                endScaleAnimator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single static target is reused while the activity and URI stay the same, which keeps a
     * strong reference to the Target that Picasso holds only weakly. A reused target keeps the
     * config from its creation, so a later shower with the same activity and URI animates with the
     * earlier config.
     */
    private static class LanravoPicassoTarget implements Target {

        private HomeActivity activity;
        private ReadableMap config;
        private Uri uri;

        private static LanravoPicassoTarget instance;

        private LanravoPicassoTarget(HomeActivity activity, ReadableMap config, Uri uri) {
            this.activity = activity;
            this.config = config;
            this.uri = uri;
        }

        /**
         * Creates a new target only when none exists, the activity differs or the URI differs; for
         * example two showers of the same cash image reuse the first target and its startPoint and
         * endPoint.
         */
        public static Target instance(HomeActivity activity, ReadableMap config, Uri uri) {
            if (instance == null || instance.activity != activity || !instance.uri.equals(uri)) {
                instance = new LanravoPicassoTarget(activity, config, uri);
            }

            return instance;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ContraUtils.log(TAG, "d", "Picasso onBitmapLoaded: " + bitmap);
            // Runs the shower with the config and activity captured when this target was created.
            executeShowerAnimation(config, bitmap, activity);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // A failed load is only logged and no animation runs.
            ContraUtils.log(TAG, "e", "Picasso Unable to fetch image for " + PRACTICE_CURRENCY_ICON_KEY);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            ContraUtils.log(TAG, "d", "Picasso loading: " + uri);
        }

    }


}
