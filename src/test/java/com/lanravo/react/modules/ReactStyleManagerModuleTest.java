/*
 * Checks that the style manager's static lookups answer from the theme the home controller serves.
 * The test starts the home over a mock server and reads the packaged raw theme JSON itself as the
 * expected values. It calls refreshStyles, then compares a colour, a two-stop gradient, a font and
 * a style against the same keys in that JSON. Unknown keys give Color.TRANSPARENT for a colour and
 * null for every other lookup.
 */
package com.lanravo.react.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.react.ReactHomeHelper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Native screens take their colours, gradients, fonts and styles from the served theme. */
@RunWith(RobolectricTestRunner.class)
public class ReactStyleManagerModuleTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = ReactHomeHelper.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void lookupsAnswerFromTheServedThemeAndMissingKeysGiveNothing() throws Exception {
        HomeActivity home = ReactHomeHelper.startHome(server);
        // With no downloaded or custom theme, the controller serves the packaged one.
        JSONObject theme;
        // try-with-resources closes the raw stream; its bytes are decoded as UTF-8 into the JSON
        // text used as the expected values.
        try (InputStream in = home.getResources().openRawResource(R.raw.theme)) {
            theme = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Called before any lookup, so the assertions see styles read from the theme now in use.
        ReactStyleManagerModule.refreshStyles();

        assertEquals(Color.parseColor(theme.getJSONObject("colors").getString("textColorPrimary")),
                ReactStyleManagerModule.getColorForConstant("textColorPrimary"));
        // The gradient comes back as parsed colours in the JSON array's order, index 0 first.
        assertArrayEquals(new int[] {
                        Color.parseColor(theme.getJSONObject("gradients").getJSONArray("btnGradientOne").getString(0)),
                        Color.parseColor(theme.getJSONObject("gradients").getJSONArray("btnGradientOne").getString(1))},
                ReactStyleManagerModule.getGradientsByKey("btnGradientOne"));
        assertEquals(theme.getJSONObject("fonts").getString("fontBold"),
                ReactStyleManagerModule.getFontForConstant("fontBold"));
        // get rather than getString, so the style value is compared in whatever JSON type the
        // theme stores it.
        assertEquals(theme.getJSONObject("styles").get("opacityTertiary"),
                ReactStyleManagerModule.getStyleForKey("opacityTertiary"));

        // A missing colour yields Color.TRANSPARENT rather than null; the four other lookups below
        // yield null.
        assertEquals(Color.TRANSPARENT, ReactStyleManagerModule.getColorForConstant("noSuchColor"));
        assertNull(ReactStyleManagerModule.getGradientsByKey("noSuchGradient"));
        assertNull(ReactStyleManagerModule.getFontForConstant("noSuchFont"));
        assertNull(ReactStyleManagerModule.getImageUrlByKey("noSuchImage"));
        assertNull(ReactStyleManagerModule.getStyleForKey("noSuchStyle"));
    }
}
