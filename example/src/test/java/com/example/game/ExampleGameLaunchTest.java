package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.OAuthApi;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example game's Play button opens the SDK, which, against the stand-in server, makes an
 * account for the new player, loads, shows the first-time slides and reaches the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameLaunchTest {

    @Test
    public void playReachesHomeWithAStoredUserAndGrantTheServerKnows() throws Exception {
        try (ExampleGameFlow flow = new ExampleGameFlow(3)) {
            flow.startGame();
            flow.press("Play");
            Activity shown = flow.runUntil(HomeActivity.class, 60, activity -> { });

            assertTrue("reached " + ExampleGameFlow.signature(shown), shown instanceof HomeActivity);
            User user = LanravoUserPreferences.instance(shown).getUser();
            OAuthApi.Grant grant = LanravoPreferences.instance(shown).getGrant();
            assertNotNull(user);
            assertNotNull(grant);
            // The server answers the stored grant with the stored user.
            Request request = new Request.Builder().url(flow.server.getUrl() + "/v1/user")
                    .header("Authorization", "Bearer " + grant.accessToken).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                assertEquals(200, response.code());
                JsonObject known = JsonParser.parseString(response.body().string()).getAsJsonObject();
                assertEquals(user.getId(), known.get("id").getAsString());
                assertEquals(user.getUsername(), known.get("username").getAsString());
            }
        }
    }
}
