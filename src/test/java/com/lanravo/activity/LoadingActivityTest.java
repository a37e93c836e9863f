/*
 * Runs LoadingActivity's start-up against a MockWebServer whose dispatcher records every request
 * and answers it by method and path. Two answers live in volatile fields that a test can swap
 * between runs, because the dispatcher reads them on the server's thread. Each test builds the
 * activity, waits with awaitNextScreen or awaitInterceptorScreen for the intent it starts, and
 * then checks the target screen, the order of request lines, and the stored grant and user. Some
 * tests go on to build the next screen from that intent. Results from AppDisabledActivity go back
 * through receiveResult, so the test can see set-up run again.
 */
package com.lanravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.lanravo.Lanravo;
import com.lanravo.LanravoTestHost;
import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.OAuthApi;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.LanravoConstants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The loading screen runs its set-up chain against a local server standing in for the SDK's
 * server, then routes a new user to WelcomeActivity and a known one to HomeActivity; failures lead
 * to AppDisabledActivity, from which set-up starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /**
     * The dispatcher appends on the server's thread while the test reads on its own thread, so a
     * copy-on-write list is used.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    /**
     * volatile makes a swap made on the test thread visible to the dispatcher on the server's
     * thread.
     */
    private volatile MockResponse settingsAnswer;
    private volatile MockResponse createUserAnswer;

    @Before
    public void setUp() throws Exception {
        // Each test starts from answers that succeed. The created user's id 1001 is the id the
        // check-in case below expects.
        settingsAnswer = json("[{\"key\":\"heartbeat_status\",\"value\":\"OFF\"}]");
        createUserAnswer = json("{\"id\":\"1001\",\"username\":\"player1001\"}");
        server = new MockWebServer();
        // A dispatcher rather than a queue lets the same path be answered any number of times, as
        // the retries and reruns need.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                return answer(request);
            }
        });
        server.start();
        // The server is started first, because its URL, port included, goes into the meta-data.
        LanravoTestHost.setUpGame(LanravoTestHost.urlOf(server));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        LanravoTestHost.resetSingletons();
    }

    /** The server's answers to the set-up chain's calls. */
    private MockResponse answer(RecordedRequest request) {
        // The key uses the full path, query included, so a request carrying a query string falls
        // through to 404.
        switch (request.getMethod() + " " + request.getPath()) {
            case "GET /v1/settings":
                return settingsAnswer;
            case "POST /oauth/users":
                return createUserAnswer;
            case "POST /oauth/token":
                return json("{\"access_token\":\"token-1\",\"refresh_token\":\"refresh-1\",\"expires_in\":3600}");
            // The path matches only user 1001 from createUserAnswer; if another id were created,
            // its check-in would get 404.
            case "POST /v1/users/1001/checkin":
                return json("{}");
            case "GET /v1/ota_version_config":
                return json("{\"ota_directory\":null,\"source_image_directory\":null,\"required_on_open\":false}");
            case "GET /v1/ads/mopub":
                return json("[]");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /**
     * Each answer declares JSON as its content type.
     */
    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    public void newUserGetsAnAccountAndIsWelcomed() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // getInstance returns the activity that was just created.
        assertEquals(activity, LoadingActivity.getInstance());
        Intent next = awaitNextScreen(activity);

        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("SHOULD_CHECK_WELCOME_BACK"));
        assertTrue(activity.isFinishing());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.loading_progress_bar)).getProgress());

        // Settings first, then the account: created with the game's basic auth, then logged in.
        assertEquals(Arrays.asList("GET /v1/settings", "POST /oauth/users", "POST /oauth/token"), lines().subList(0, 3));
        // The game id followed by a colon and an empty password, sent on both the settings call
        // and the account creation.
        String basic = "Basic " + Base64.encodeToString((LanravoTestHost.GAME_ID + ":").getBytes(), Base64.NO_WRAP);
        assertEquals(basic, requests.get(0).getHeader("Authorization"));
        assertEquals(basic, requests.get(1).getHeader("Authorization"));
        // readUtf8 drains the recorded body's buffer, so it is read only once here.
        String tokenBody = requests.get(2).getBody().readUtf8();
        // The body is also the failure message, so a failing run shows what was actually sent.
        assertTrue(tokenBody, tokenBody.contains("\"grant_type\":\"password\"") && tokenBody.contains("\"username\":\"player1001\""));
        // Then, as the new user: a check-in beside fresh settings, then the OTA config and the ad units.
        List<String> rest = lines().subList(3, lines().size());
        // After login, the check-in runs beside the fresh settings call, so their order varies.
        // The whole tail is compared as a set, and only the GETs are compared in order.
        assertEquals(new HashSet<>(Arrays.asList("POST /v1/users/1001/checkin", "GET /v1/settings",
                "GET /v1/ota_version_config", "GET /v1/ads/mopub")), new HashSet<>(rest));
        assertEquals(Arrays.asList("GET /v1/settings", "GET /v1/ota_version_config", "GET /v1/ads/mopub"),
                rest.stream().filter(line -> line.startsWith("GET")).collect(Collectors.toList()));
        // Adding 3 maps an index in rest back to the matching entry in requests.
        assertEquals("Bearer token-1", requests.get(3 + rest.indexOf("POST /v1/users/1001/checkin")).getHeader("Authorization"));

        assertEquals("token-1", LanravoPreferences.instance(activity).getGrant().accessToken);
        assertEquals("1001", LanravoUserPreferences.instance(activity).getUser().getId());
        // A new user has not seen the tutorials yet.
        assertFalse(LanravoUserPreferences.instance(activity).hasSeenFTUE());

        // The welcome screen asks for storage; after the answer (a denial, kept) the welcome flow shows.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // Denying the request leaves a stored denial, which is checked below.
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // idle() runs the fragment transaction that adds the welcome fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(welcome.getSupportFragmentManager().findFragmentByTag("SKZ_WELCOME_FRAGMENT"));
        assertTrue(LanravoPreferences.instance(welcome).hasDeniedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void knownUserGoesStraightToHome() {
        // A stored grant with an hour left, a user and the tutorial flag make it look as if an
        // earlier session had already signed in.
        LanravoPreferences.instance(LanravoTestHost.app()).updateGrant(grant(), System.currentTimeMillis());
        LanravoUserPreferences users = LanravoUserPreferences.instance(LanravoTestHost.app());
        users.updateUser(Lanravo.GSON.fromJson("{\"id\":\"1001\",\"username\":\"player1001\"}", User.class));
        users.setSeenFTUE(true);

        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = awaitNextScreen(activity);

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SHOULD_CHECK_WELCOME_BACK", false));
        // No account creation, token request or check-in is made: only settings, the OTA config
        // and the ad units are requested.
        assertEquals(Arrays.asList("GET /v1/settings", "GET /v1/ota_version_config", "GET /v1/ads/mopub"), lines());
        // The first request carries the stored access token.
        assertEquals("Bearer stored-token", requests.get(0).getHeader("Authorization"));
        // The home screen opens and holds the React home view.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(home, HomeActivity.getHomeActivity());
        // One child in the container is the React home view.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.react_container)).getChildCount());
    }

    @Test
    public void failedSettingsShowTheErrorScreenAndSetUpRunsAgainFromIt() {
        // A 500 on settings stops the chain at its first call.
        settingsAnswer = new MockResponse().setResponseCode(500);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent error = awaitNextScreen(activity);

        assertEquals(AppDisabledActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(LanravoConstants.AppDisabledMode.NO_NETWORK_MODE.name(), error.getStringExtra("AppDisabledMode"));
        // The same start was also recorded as one for a result, and it is checked against this
        // request code.
        assertEquals(4875, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(Arrays.asList("GET /v1/settings"), lines());

        // Back from the error screen: the game does not allow leaving, so set-up runs again.
        settingsAnswer = json("[]");
        // Settings are swapped to an empty list before the result is delivered, so the rerun gets
        // past settings and reaches the welcome screen.
        shadowOf(activity).receiveResult(error, AppDisabledActivity.ON_BACK_PRESSED_RESULT, new Intent());
        Intent next = awaitNextScreen(activity);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // Index 1 is the rerun's settings call, made after the failed first one.
        assertEquals("GET /v1/settings", lines().get(1));
    }

    @Test
    public void forbiddenSettingsOpenTheDisabledScreenTheServerNamesAndSetUpRunsAgainFromIt() {
        // The server under the game server's name (example/hosts), so the SDK's interceptor handles its answers.
        LanravoTestHost.setUpGame("http://qa.platform.example:" + server.getPort());
        // A 403 whose body names APP_DISABLED.
        settingsAnswer = json("[{\"name\":\"APP_DISABLED\",\"message\":\"Off\"}]").setResponseCode(403);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent disabled = awaitInterceptorScreen(activity);

        assertEquals(LanravoConstants.AppDisabledMode.BINARY_DISABLED_MODE.name(), disabled.getStringExtra(AppDisabledActivity.EXTRA_MODE));
        // The dialog's OK goes back from the screen.
        AppDisabledActivity screen = Robolectric.buildActivity(AppDisabledActivity.class, disabled).setup().get();
        // Clicking the dialog's OK button, and then idling, lets the click's work run before the
        // result is checked.
        dialog(screen, "BinaryDisabledFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppDisabledActivity.ON_BACK_PRESSED_RESULT, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // Set-up runs again; now the server finds the device's clock wrong.
        settingsAnswer = json("[{\"name\":\"INVALID_DEVICE_TIME\",\"message\":\"Your clock is 2 hours off\"}]").setResponseCode(403);
        shadowOf(activity).receiveResult(disabled, AppDisabledActivity.ON_BACK_PRESSED_RESULT, new Intent());
        Intent timeError = awaitInterceptorScreen(activity);
        assertEquals(LanravoConstants.AppDisabledMode.INVALID_DEVICE_TIME.name(), timeError.getStringExtra(AppDisabledActivity.EXTRA_MODE));
        // The prompt shows the server's message; its button opens the date settings, and coming back from them ends the screen.
        ResolveInfo dateSettings = new ResolveInfo();
        dateSettings.activityInfo = new ActivityInfo();
        dateSettings.activityInfo.applicationInfo = new ApplicationInfo();
        dateSettings.activityInfo.packageName = dateSettings.activityInfo.applicationInfo.packageName = "com.android.settings";
        dateSettings.activityInfo.name = "com.android.settings.DateTimeSettings";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_DATE_SETTINGS), dateSettings);
        ActivityController<AppDisabledActivity> prompt = Robolectric.buildActivity(AppDisabledActivity.class, timeError).setup();
        AlertDialog alert = dialog(prompt.get(), "SystemTimeErrorFragment");
        assertEquals("Your clock is 2 hours off", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Pausing, stopping and restarting the prompt stands for leaving to settings and coming
        // back.
        prompt.pause().stop().restart();
        assertEquals(AppDisabledActivity.SYSTEM_TIME_PROMPT_RESULT, shadowOf(prompt.get()).getResultCode());
        assertTrue(prompt.get().isFinishing());

        settingsAnswer = json("[]");
        // With settings answering an empty list again, this result makes set-up run through to the
        // welcome screen.
        shadowOf(activity).receiveResult(timeError, AppDisabledActivity.SYSTEM_TIME_PROMPT_RESULT, new Intent());
        assertEquals(WelcomeActivity.class.getName(), awaitNextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void accountCreationIsTriedFourTimesBeforeTheNoNetworkScreen() {
        // Each account-creation request is cut off after it is sent, so every attempt fails at the
        // socket.
        createUserAnswer = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent error = awaitNextScreen(activity);

        assertEquals(AppDisabledActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(LanravoConstants.AppDisabledMode.NO_NETWORK_MODE.name(), error.getStringExtra("AppDisabledMode"));
        // Exactly four creation attempts reach the server before the error screen.
        assertEquals(4, lines().stream().filter("POST /oauth/users"::equals).count());
        // No grant is stored, because no attempt succeeded.
        assertNull(LanravoPreferences.instance(activity).getGrant());
    }

    @Test
    public void gameActivityOutsideTheSdkIsAnIntegrationError() {
        Bundle metaData = LanravoTestHost.app().getApplicationInfo().metaData;
        // A plain Android activity class, which is outside the SDK's own classes.
        metaData.putString("lanravo_game_activity", "android.app.Activity");
        // setMetaData copies the SDK's OTA version entry back into the edited bundle before
        // installing it.
        LanravoTestHost.setMetaData(metaData);

        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent error = awaitNextScreen(activity);

        assertEquals(LanravoConstants.AppDisabledMode.INTEGRATION_ERROR.name(), error.getStringExtra("AppDisabledMode"));
        assertTrue(error.getStringExtra("IntegrationErrorMessage").contains("android.app.Activity class must inherit"));
        // An empty request list shows that the check fails before any network call is made.
        assertTrue(requests.isEmpty());
    }

    private static Intent awaitNextScreen(LoadingActivity activity) {
        // peek leaves the intent in place while waiting, and get then removes it for the caller.
        LanravoTestHost.runUntil("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen the interceptor opened, from the request's thread, for its result. */
    private static Intent awaitInterceptorScreen(LoadingActivity activity) {
        // The interceptor starts the screen for a result. Its request code is checked, and the
        // intent is then taken from the plain list of started activities.
        LanravoTestHost.runUntil("the interceptor's screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(AppDisabledActivity.BINARY_DISABLED_ON_INTERCEPTOR_REQUEST, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AlertDialog dialog(AppDisabledActivity screen, String tag) {
        // Idling first lets the dialog fragment be shown before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * An access and refresh token pair that is valid for an hour, stored before LoadingActivity
     * starts.
     */
    private static OAuthApi.Grant grant() {
        OAuthApi.Grant grant = new OAuthApi.Grant();
        grant.accessToken = "stored-token";
        grant.refreshToken = "stored-refresh";
        grant.expiresIn = 3600L;
        return grant;
    }

    /**
     * Lines are "METHOD /path" with any query left on, in the order the server received them.
     */
    private List<String> lines() {
        return requests.stream().map(r -> r.getMethod() + " " + r.getPath()).collect(Collectors.toList());
    }
}
