package com.lanravo.util;

import static org.junit.Assert.assertEquals;

import com.lanravo.Lanravo;
import com.lanravo.model.SettingCell;
import com.lanravo.storage.LanravoPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server settings as LanravoPreferences hands them out: the server's value, else the setting's default. */
@RunWith(RobolectricTestRunner.class)
public class GameSettingTest {

    private LanravoPreferences preferences;

    @Before
    public void setUp() {
        // The preferences are one instance kept between calls, so clearing it first stops settings
        // stored by an earlier test from hiding the defaults this test expects.
        LanravoPreferences.clearInstance();
        preferences = LanravoPreferences.instance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aStoredServerSettingWinsOverItsDefault() {
        // Before the server has sent any settings, every one reads as its default, and the
        // defaults are values their readers can use.
        for (GameSetting setting : GameSetting.values()) {
            assertEquals(setting.name(), setting.getDefaultValue(), preferences.getSetting(setting));
        }
        assertEquals(3, preferences.getMaxPlayAgainNumber(true));
        assertEquals(30, Integer.parseInt(preferences.getSetting(GameSetting.HEARTBEAT_SECONDS)));

        preferences.updateSettings(fromServer("[{\"key\":\"versus.max.play.again.z\",\"value\":\"5\"},"
                + "{\"key\":\"theme.base.url\",\"value\":\"https://ota.example\"},"
                + "{\"key\":\"heartbeat.status\",\"value\":\"OFF\"}]"));
        assertEquals(5, preferences.getMaxPlayAgainNumber(true));
        // Only the z cap came from the server, so the cash cap is still its default of 3.
        assertEquals(3, preferences.getMaxPlayAgainNumber(false));
        assertEquals("OFF", preferences.getSetting(GameSetting.HEARTBEAT_STATUS));
        assertEquals("https://ota.example", preferences.getSourceImageUrl());

        // A later batch replaces the stored one: a setting it leaves out is back at its default.
        preferences.updateSettings(fromServer("[{\"key\":\"versus.max.play.again.cash\",\"value\":\"1\"}]"));
        assertEquals(3, preferences.getMaxPlayAgainNumber(true));
        assertEquals(1, preferences.getMaxPlayAgainNumber(false));
        // The second batch left the heartbeat status out, so it reads as its default, CASH, again.
        assertEquals("CASH", preferences.getSetting(GameSetting.HEARTBEAT_STATUS));
    }

    /** The settings as the REST client's converter reads the body of GET /v1/settings. */
    private static SettingCell[] fromServer(String json) {
        return Lanravo.GSON.fromJson(json, SettingCell[].class);
    }
}
