package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.lifecycle.Observer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.LanravoTestHost;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.util.LanravoConstants;
import com.lanravo.api.OAuthApi;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.LanravoBaseActivity;
import com.lanravo.util.ReplayUtil;

import net.ixvaza.streaming.SessionBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The example game's Play button opens the SDK, which, against the stand-in server, makes an
 * account for the new player, loads, shows the first-time slides and reaches the home screen; a
 * match the home UI joins then starts the game, which plays it and reports its score to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameLaunchTest {

    private static final String DUEL = "{\"id\":77,\"type\":\"head_to_head\",\"name\":\"Practice duel\",\"description\":\"Best score wins\","
            + "\"cash_fee\":0,\"z_fee\":0,\"max_players\":2,\"prizes\":[],\"custom_prizes\":[],\"rules\":[]}";

    @Test
    public void playReachesHomeAndAJoinedMatchReportsItsScore() throws Exception {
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

            // The home UI joins a match: the SDK starts the game, which plays it and reports its score.
            String matchId = flow.join(DUEL).get("id").getAsString();
            Activity game = flow.runUntil(ExampleGameActivity.class, 30, activity -> { });
            assertTrue("reached " + ExampleGameFlow.signature(game), game instanceof ExampleGameActivity);
            assertTrue(ExampleGameFlow.texts(game).toString(), ExampleGameFlow.texts(game).contains("Practice duel Score: 0"));
            flow.press("Tap");
            flow.press("Tap");
            flow.press("Report score");
            Activity home = flow.runUntil(HomeActivity.class, 30, activity -> { });

            assertTrue("reached " + ExampleGameFlow.signature(home), home instanceof HomeActivity);
            assertEquals(123, home.getIntent().getIntExtra(LanravoConstants.PLOW_TYPE, 0));
            JsonObject match = flow.call("GET", "/v1/users/" + flow.userId() + "/matches/" + matchId, null).getAsJsonObject();
            assertEquals(2, match.getAsJsonArray("players").get(0).getAsJsonObject().get("score").getAsInt());
        }
    }

    /**
     * A match of a tournament that records replays is recorded, with the server's replay settings:
     * the streaming library's encoder gives its input surface to the game's base activity, which
     * draws the frames of its virtual display into it (every other frame at 60 Hz), and the score
     * report stops the replay and releases the surface.
     */
    @Test
    @Config(shadows = {DeviceVideo.Encoder.class, DeviceVideo.Screen.class, DeviceVideo.Gpu.class})
    public void aRecordedMatchDrawsIntoTheEncodersSurface() throws Exception {
        try (ExampleGameFlow flow = new ExampleGameFlow(3)) {
            flow.server.putReplaySettings("{\"host\":\"localhost\",\"port\":\"1935\",\"application_name\":\"replays\","
                    + "\"frame_rate\":30,\"bit_rate\":800000,\"beta_enabled\":true}");
            flow.startGame();
            flow.press("Play");
            flow.runUntil(HomeActivity.class, 60, activity -> { });
            Activity game;
            // On a device the stream starts once the replay server has answered, after the game has
            // come up; the stand-in client has no server, so the run holds the stream (at its session
            // builder) until the game shows.
            synchronized (SessionBuilder.class) {
                flow.join(DUEL.replace("\"rules\":[]", "\"rules\":[],\"record_replay\":true"));
                game = flow.runUntil(ExampleGameActivity.class, 30, activity -> { });
            }

            LanravoTestHost.runUntil("the recording", () -> ReflectionHelpers.<Boolean>getField(game, "mIsRecording"));
            Surface encoderSurface = ReplayUtil.getRecordingSurface().getValue();
            assertNotNull(encoderSurface);
            SurfaceTexture display = ReflectionHelpers.getField(game, "mVDSurfaceTexture");
            ((LanravoBaseActivity) game).onFrameAvailable(display);
            ((LanravoBaseActivity) game).onFrameAvailable(display);
            assertEquals(1, DeviceVideo.framesIn(encoderSurface));

            // Those who watch the recording surface hear that it has gone before it is released.
            boolean[] validWhenGone = new boolean[1];
            Observer<Surface> watcher = surface -> {
                if (surface == null) {
                    validWhenGone[0] = encoderSurface.isValid();
                }
            };
            ReplayUtil.getRecordingSurface().observeForever(watcher);
            flow.press("Report score");
            flow.runUntil(HomeActivity.class, 30, activity -> { });
            ReplayUtil.getRecordingSurface().removeObserver(watcher);
            assertFalse(ReflectionHelpers.<Boolean>getField(game, "mIsRecording"));
            assertTrue(validWhenGone[0]);
            assertFalse(encoderSurface.isValid());
        }
    }
}
