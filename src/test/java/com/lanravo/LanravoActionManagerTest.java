/*
 * Drives the home screen's "Logout" destination under Robolectric and checks what has happened at
 * two points on the main looper's clock. setUp stores a signed-in user and grant through
 * LanravoTestHost and sets the tutorial flag to false, so that logging out can be seen to set it
 * again. The first test advances the clock 500 ms and then 600 ms more. It checks that the grant
 * and a match row survive the first window and are gone after the second, and that HomeActivity
 * starts RelaunchActivity, which starts LoadingActivity. The second test turns on the game's exit
 * meta-data and checks that home finishes without starting anything.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.RelaunchActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.OAuthApi;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Match;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging out from the home screen clears the user's data a second later, then starts the SDK again. */
@RunWith(RobolectricTestRunner.class)
public class LanravoActionManagerTest {
    private MockWebServer server;
    private String serverUrl;
    private LanravoPreferences prefs;
    private LanravoUserPreferences userPrefs;

    @Before
    public void setUp() throws Exception {
        // A new server for each test gives the game's meta-data a live URL to name, and tearDown
        // shuts it down.
        server = new MockWebServer();
        server.start();
        serverUrl = LanravoTestHost.urlOf(server);
        LanravoTestHost.setUpGame(serverUrl);
        prefs = LanravoPreferences.instance(LanravoTestHost.app());
        userPrefs = LanravoUserPreferences.instance(LanravoTestHost.app());
        OAuthApi.Grant grant = new OAuthApi.Grant();
        grant.accessToken = "token-1";
        // With a non-null grant, signIn stores both the user and the grant, so getGrant() is not
        // null before logout.
        LanravoTestHost.signIn(LanravoTestHost.app(), "{\"id\":\"1001\",\"username\":\"player1001\"}", grant);
        // Starting from false lets the assertion after logout show that logging out sets the flag,
        // and not an earlier test.
        userPrefs.setSeenFTUE(false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        LanravoTestHost.resetSingletons();
    }

    @Test
    public void logOutClearsTheUsersDataAndRelaunchesTheSdk() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SQLiteDatabase db = LanravoDBHelper.getInstance(home).getWritableDatabase();
        ContentValues match = new ContentValues();
        // Only _id is given. A count of 1 before and 0 after shows that logout empties the Match
        // table.
        match.put("_id", 1);
        db.insertOrThrow(LanravoDBHelper.TABLE_MAP.get(Match.class), null, match);

        home.gotoDestination("Logout", null, null);
        // After 500 ms the clearing is not yet due, so the grant and the row are still there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The data stays while the log-out events go out.
        assertNotNull(prefs.getGrant());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, LanravoDBHelper.TABLE_MAP.get(Match.class)));

        // 500 + 600 = 1100 ms in all, which is past the point where the data is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(prefs.getGrant());
        assertNull(prefs.getCurrentUserId());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, LanravoDBHelper.TABLE_MAP.get(Match.class)));
        // Set again so the next user skips the tutorials; the server setting survives.
        assertTrue(userPrefs.hasSeenFTUE());
        assertEquals(serverUrl, prefs.getServerUrl());

        // getNextStartedActivity removes the intent it returns, so it can only be read once.
        Intent relaunch = shadowOf(home).getNextStartedActivity();
        assertEquals(RelaunchActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // RelaunchActivity is built from the very intent home started, so its own start is checked
        // as the app would run it.
        RelaunchActivity relauncher = Robolectric.buildActivity(RelaunchActivity.class, relaunch).setup().get();
        assertEquals(LoadingActivity.class.getName(), shadowOf(relauncher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(relauncher.isFinishing());
    }

    @Test
    public void logOutReturnsToTheGameWhenItAllowsExit() {
        Bundle metaData = LanravoTestHost.app().getApplicationInfo().metaData;
        // Meta-data values are strings here, so the flag is "true" and not a boolean.
        metaData.putString("lanravo_allow_exit", "true");
        // setMetaData copies the SDK's OTA version entry back into the bundle before installing
        // it.
        LanravoTestHost.setMetaData(metaData);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.gotoDestination("Logout", null, null);
        // One 1100 ms step covers the same total as the two steps in the first test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertNull(prefs.getGrant());
        assertTrue(home.isFinishing());
        // Null shows that no relaunch was started: the game is returned to instead.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
