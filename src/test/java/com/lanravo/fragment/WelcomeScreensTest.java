/*
 * Robolectric tests of the screens WelcomeActivity shows, run against ScreenTestSupport's local
 * server, which answers each "METHOD /path" with a body the test sets. Each test gets a fresh
 * support object, so process singletons are reset and a new server starts, with the storage
 * permission already granted. A test sets up stored settings or server answers, opens the activity
 * through openWelcome, and then moves the main looper forward frame by frame or waits for a
 * condition. It then checks the fragments shown, the next started intent and what was saved to
 * preferences.
 */
package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanravo.Lanravo;
import com.lanravo.LanravoTestHost;
import com.lanravo.R;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.model.SettingCell;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens WelcomeActivity hosts: the welcome hand-off, the intro slides and sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreensTest {

    private ScreenTestSupport support;

    @Before
    public void setUp() throws Exception {
        // Created per test and shut down in tearDown, so server answers and singleton state never
        // leak between tests.
        support = new ScreenTestSupport();
        // The storage permission was granted on an earlier launch, so the welcome screen goes on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        support.shutdown();
    }

    private WelcomeActivity openWelcome(Intent intent) {
        // setup() takes the activity through create, start and resume. The one frame after it runs
        // main-looper work posted during start-up, so the fragments are in place before the test
        // looks them up.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        ScreenTestSupport.frame();
        return activity;
    }

    @Test
    public void theIntroSlidesPlayForTheSetLengthThenOpenHome() {
        // The loading screen stored the server settings, which give the intro's length in seconds.
        LanravoPreferences.instance(RuntimeEnvironment.getApplication()).updateSettings(
                Lanravo.GSON.fromJson("[{\"key\":\"intro.video.length\",\"value\":\"3\"}]", SettingCell[].class));
        // The stored settings give the intro a length of 3 seconds; they must be saved before the
        // activity opens.
        WelcomeActivity activity = openWelcome(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));

        Fragment ftue = activity.getSupportFragmentManager().findFragmentByTag("SKZ_FTUE_FRAGMENT");
        assertNotNull("the welcome fragment hands over to the intro", ftue);
        TextView gameName = ftue.getView().findViewById(R.id.ftue_game_name);
        // The game name shown is the app's label from the package manager.
        assertEquals(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString(),
                gameName.getText().toString());
        ViewPager slides = activity.findViewById(R.id.image_slideshow_viewpager);
        assertEquals(3, slides.getAdapter().getCount());
        assertEquals(0, slides.getCurrentItem());
        // Nothing has been started yet, so home only opens once the timer runs out.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The slides start half a second in and take a third of the length each.
        ScreenTestSupport.runFor(Duration.ofMillis(2200));
        // runFor rounds up to whole 16 ms frames: 2200 ms is 138 frames, or 2208 ms, on top of the
        // 16 ms from openWelcome. That lands inside the second one-second slide, which starts at
        // 1.5 s.
        assertNull("the intro still plays", shadowOf(activity).peekNextStartedActivity());
        assertEquals("the slides follow the timer", 1, slides.getCurrentItem());

        // These 100 more frames bring the total to about 3.82 s, past the third slide's end at 0.5
        // + 3 = 3.5 s, so home has been started.
        ScreenTestSupport.runFor(Duration.ofMillis(1600));
        assertEquals(2, slides.getCurrentItem());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The intro finishes by asking home to begin a first match, closing the welcome activity
        // and recording that the intro was seen.
        assertTrue(next.getBooleanExtra("BEGIN_FTUE_MATCH", false));
        assertTrue(activity.isFinishing());
        assertTrue(LanravoUserPreferences.instance(activity).hasSeenFTUEIntro());
    }

    @Test
    public void signInWithAWrongPasswordShowsTheError() {
        // The token endpoint answers 400 with an invalid_grant error for any credentials.
        support.answer("POST /oauth/token", 400,
                "{\"error\":\"invalid_grant\",\"error_description\":\"Wrong username or password\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra(WelcomeActivity.SIGN_IN_EXISTING, true);
        WelcomeActivity activity = openWelcome(intent);

        DialogFragment signIn = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SKZ_SIGN_IN_FRAGMENT");
        assertNotNull("an existing user goes straight to sign in", signIn);
        View view = signIn.getView();
        ((EditText) view.findViewById(R.id.username_field)).setText("ann@example.com");
        ((EditText) view.findViewById(R.id.password_field)).setText("wrong");
        view.findViewById(R.id.sign_in_button).performClick();

        // The click starts a network request, so the test polls until the error dialog appears
        // instead of running a fixed number of frames.
        LanravoTestHost.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("sign_in_error_dialog") != null);
        // The recorded token request must carry the password that was typed in.
        assertTrue(support.request("POST /oauth/token").getBody().readUtf8().contains("wrong"));
        assertTrue("the button is usable again", view.findViewById(R.id.sign_in_button).isEnabled());
        // A failed sign-in starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInWithTheRightPasswordSavesTheUserAndOpensHome() {
        // A successful sign-in takes two calls, the token grant and then the user lookup; both
        // answer with status 200.
        support.answer("POST /oauth/token", "{\"access_token\":\"tok\",\"refresh_token\":\"ref\",\"expires_in\":3600}");
        support.answer("GET /v1/user", "{\"id\":\"42\",\"username\":\"ann\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra(WelcomeActivity.SIGN_IN_EXISTING, true);
        WelcomeActivity activity = openWelcome(intent);

        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SKZ_SIGN_IN_FRAGMENT")).getView();
        ((EditText) view.findViewById(R.id.username_field)).setText("ann");
        ((EditText) view.findViewById(R.id.password_field)).setText("right");
        view.findViewById(R.id.sign_in_button).performClick();

        // Finishing the activity is the last step of a successful sign-in, so waiting for it means
        // home has been started.
        LanravoTestHost.runUntil(activity::isFinishing);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("USER_DID_LOGIN", false));
        // The username comes from the /v1/user answer, not from the typed text, and the access
        // token comes from the grant.
        assertEquals("ann", LanravoUserPreferences.instance(activity).getUsername());
        assertEquals("tok", LanravoPreferences.instance(activity).getGrant().accessToken);
    }
}
