package com.lanravo.react.modules;

import android.graphics.Color;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.ContraUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the theme's styles for native screens. The theme JSON is the one the React controller
 * serves (the verified OTA download, the packaged custom theme or the raw resource theme) and has
 * these sections, each keyed by style name:
 * <pre>
 * { "colors":    { "textColorPrimary": "#FFFFFF", ... },            colours as #RRGGBB or #AARRGGBB
 *   "fonts":     { "fontBold": "DejaVuSans-Bold", ... },           font asset names (fonts/NAME.otf)
 *   "gradients": { "btnGradientOne": ["#FF8A00", "#E52E71"], ... }, colour stops
 *   "images":    { "backgroundImage": "background.png", ... },      theme image file names
 *   "styles":    { "opacityTertiary": 0.6, ... } }                   any other value
 * </pre>
 * The theme is read on first use and again on each refreshStyles().
 */
@ReactModule(name = ReactStyleManagerModule.REACT_CLASS)
public class ReactStyleManagerModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "SKZReactStyleManager";
    private static final String TAG = "REACT_STYLE_MANAGER";

    private static final String COLORS = "colors";
    private static final String FONTS = "fonts";
    private static final String GRADIENTS = "gradients";
    private static final String IMAGES = "images";
    private static final String STYLES = "styles";

    /**
     * Shared by all module instances and guarded by the class lock of the synchronized methods. It
     * stays null until the first lookup or refresh.
     */
    private static JSONObject sTheme;

    public ReactStyleManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Reads the current theme JSON again; a theme that cannot be parsed leaves no styles.
     */
    public static synchronized void refreshStyles() {
        // The NullPointerException is caught too, so a null theme string ends, like unparseable
        // text, in an empty theme.
        String themeJson = LanravoApplicationDelegate.getReactController().getThemeJsonString();
        try {
            sTheme = new JSONObject(themeJson);
        } catch (JSONException | NullPointerException e) {
            ContraUtils.log(TAG, "e", e, "Unable to parse the theme JSON");
            // An empty object, not null, is stored so that later lookups do not re-read a broken
            // theme. It stays empty until the next refreshStyles().
            sTheme = new JSONObject();
        }
    }

    /**
     * This loads the theme lazily on first use. A missing section, or one that is not an object,
     * gives an empty object, so every lookup falls back to its default.
     */
    private static synchronized JSONObject getSection(String section) {
        if (sTheme == null) {
            refreshStyles();
        }
        JSONObject values = sTheme.optJSONObject(section);
        return values != null ? values : new JSONObject();
    }

    /**
     * @return the gradient's colour stops, or null if the theme has no such gradient
     */
    public static int[] getGradientsByKey(String key) {
        // optJSONArray gives null both when the key is missing and when the value is not an array.
        JSONArray stops = getSection(GRADIENTS).optJSONArray(key);
        if (stops == null) {
            return null;
        }
        int[] colors = new int[stops.length()];
        for (int i = 0; i < stops.length(); i++) {
            // A stop that is not a valid colour string makes parseColor throw
            // IllegalArgumentException, and nothing here catches it.
            colors[i] = Color.parseColor(stops.optString(i));
        }
        return colors;
    }

    /**
     * @return the colour, or 0 (transparent) if the theme has no such colour
     */
    public static int getColorForConstant(String key) {
        // A present but malformed colour string throws IllegalArgumentException from parseColor
        // instead of falling back to transparent.
        String color = getSection(COLORS).optString(key, null);
        return color != null ? Color.parseColor(color) : Color.TRANSPARENT;
    }

    /**
     * @return the font asset name, or null if the theme has no such font
     */
    public static String getFontForConstant(String key) {
        return getSection(FONTS).optString(key, null);
    }

    /**
     * @return the theme image file name, or null if the theme has no such image
     */
    public static String getImageUrlByKey(String key) {
        return getSection(IMAGES).optString(key, null);
    }

    /**
     * @return the style value (a String, Number or Boolean), or null if the theme has no such style
     */
    public static Object getStyleForKey(String key) {
        // A key whose value is JSON null comes back as JSONObject.NULL, not as null.
        return getSection(STYLES).opt(key);
    }
}
