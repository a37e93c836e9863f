/*
 * Works out theme colors and backgrounds from values that ReactStyleManagerModule supplies. The
 * color helpers split an ARGB int into four bytes, change either the alpha or the RGB channels,
 * and rebuild the int with Color.argb. getBackground tries three sources in order: a bundled
 * drawable named by the theme, then a URI built from the custom theme base URL, then a
 * top-to-bottom gradient. Base URLs come from LanravoPreferences, and each one falls back to the
 * OTA base package URL setting when it is empty.
 */
package com.lanravo.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.storage.LanravoPreferences;

public class LanravoStyleManager {
    private static final String DRAWABLE = "drawable";

    /**
     * Used to parse each two-character hex channel taken from the formatted color.
     */
    private static final int RADIX = 16;
    /**
     * Amount added to or subtracted from each RGB channel (0 to 255) when a color is lightened or
     * darkened.
     */
    private static final int DEFAULT_COLOR_CHANGE = 26;

    /**
     * Replaces only the alpha byte. For example, 0xFF336699 with opacity 0.5 gives (int) 127.5 =
     * 127, so the result is 0x7F336699. An opacity that maps outside 0 to 255, such as 1.2 (306)
     * or -0.1 (-25), keeps the original alpha.
     */
    public static int applyOpacityToHexColor(int color, double opacity) {
        // %x formats a negative int in two's complement, so any color, including opaque ones above
        // 0x7FFFFFFF, yields exactly eight hex digits: alpha, red, green and blue in that order.
        String colorAsString = String.format("%08x", color);
        int alpha = Integer.parseInt(colorAsString.substring(0, 2), RADIX);
        int red = Integer.parseInt(colorAsString.substring(2, 4), RADIX);
        int green = Integer.parseInt(colorAsString.substring(4, 6), RADIX);
        int blue = Integer.parseInt(colorAsString.substring(6, 8), RADIX);
        int alphaChange = (int) (opacity * 255);
        if(alphaChange >= 0 && alphaChange <= 255) {
            alpha = alphaChange;
        }
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Alpha is kept as it is. Each RGB channel rises by 26 and is capped at 255, so a red of 0xF0
     * (240) becomes 255, not 266.
     */
    public static int lightenColor(int color) {
        String colorAsString = String.format("%08x", color);
        int alpha = Integer.parseInt(colorAsString.substring(0, 2), RADIX);
        int red = Integer.parseInt(colorAsString.substring(2, 4), RADIX);
        int green = Integer.parseInt(colorAsString.substring(4, 6), RADIX);
        int blue = Integer.parseInt(colorAsString.substring(6, 8), RADIX);

        int redChange = Math.min(255, red + DEFAULT_COLOR_CHANGE);
        int greenChange =  Math.min(255, green + DEFAULT_COLOR_CHANGE);
        int blueChange =  Math.min(255, blue + DEFAULT_COLOR_CHANGE);

        return Color.argb(alpha, redChange, greenChange, blueChange);
    }

    /**
     * This is the mirror of lightenColor. Each RGB channel drops by 26 and is floored at 0, so a
     * red of 0x10 (16) becomes 0, not -10. Alpha is unchanged.
     */
    public static int darkenColor(int color) {
        String colorAsString = String.format("%08x", color);
        int alpha = Integer.parseInt(colorAsString.substring(0, 2), RADIX);
        int red = Integer.parseInt(colorAsString.substring(2, 4), RADIX);
        int green = Integer.parseInt(colorAsString.substring(4, 6), RADIX);
        int blue = Integer.parseInt(colorAsString.substring(6, 8), RADIX);

        int redChange = Math.max(0, red - DEFAULT_COLOR_CHANGE);
        int greenChange =  Math.max(0, green - DEFAULT_COLOR_CHANGE);
        int blueChange =  Math.max(0, blue - DEFAULT_COLOR_CHANGE);

        return Color.argb(alpha, redChange, greenChange, blueChange);
    }

    /**
     * An array shorter than two is returned as the same instance. Otherwise a new two-element
     * array is built from the first two colors only, and any further colors are dropped.
     */
    public static int[] lightenGradient(int[] colors){
        if(colors.length < 2) {
            return colors;
        }
        return new int[] { lightenColor(colors[0]), lightenColor(colors[1]) };
    }

    public static int[] darkenGradient(int[] colors){
        if(colors.length < 2) {
            return colors;
        }
        return new int[] { darkenColor(colors[0]), darkenColor(colors[1]) };
    }

    /**
     * Any exception from the style module is printed and swallowed, so callers see null both when
     * the lookup fails and when no gradient exists.
     */
    private static int[] getBackgroundViewGradients(){
        int[] gradients = null;
        try {
            gradients = ReactStyleManagerModule.getGradientsByKey(BACKGROUND_VIEW_GRADIENT);
        } catch (Exception e){
            e.printStackTrace();
        }
        return gradients;
    }

    private static Drawable getBackgroundGradientDrawable(Context context){
        int[] gradients = getBackgroundViewGradients();
        GradientDrawable backgroundGradientDrawable = null;
        if(gradients != null) {
            // TOP_BOTTOM puts the first color in the array at the top of the drawable.
            backgroundGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients
            );
        }
        return backgroundGradientDrawable;

    }

    private static Drawable getBackgroundImageDrawable(Context context){
        String backgroundImage = getImageResName(BACKGROUND_IMAGE, true);
        // Both an empty result and the literal text "null" count as "no image configured".
        if(backgroundImage.equals("") || backgroundImage.equals("null")) {
            return null;
        }

        // getIdentifier returns 0 when no drawable with that name exists in this package, so 0 is
        // handled as not found.
        int id = context.getResources().getIdentifier(backgroundImage, DRAWABLE, context.getPackageName());
        if (id == 0) {
            return null;
        }

        return context.getResources().getDrawable(id);
    }

    /**
     * Returns a Drawable (a bundled image or gradient), a Uri (a remote theme image), or null when
     * all three sources are missing. Callers therefore have to check the runtime type. The first
     * source that is not null wins.
     */
    public static Object getBackground(Context context){
        Object drawable = getBackgroundImageDrawable(context);

        if(drawable == null) {
            drawable = getImageUri(true,BACKGROUND_IMAGE,context, true);
        }

        if(drawable == null) {
            drawable =  getBackgroundGradientDrawable(context);
        }

        return drawable;
    }

    /**
     * With base "B" and name "bg.png" this gives "B/assets/theme_images/bg.png". A null, empty or
     * "null" name gives null, so getBackground moves on to the gradient.
     */
    private static Uri getCompletedUri(String assetResName, String baseUrl) {
        if(assetResName == null || assetResName.equals("null") || assetResName.equals("")) {
            return null;
        }

        String completedUrl = baseUrl + "/assets/theme_images/" + assetResName;
        return Uri.parse(completedUrl);
    }

    /**
     * Same as getCompletedUri but builds the path under source_images instead of theme_images.
     */
    private static Uri getSourceImageUri(String assetResName, String baseUrl) {
        if(assetResName == null || assetResName.equals("null") || assetResName.equals("")) {
            return null;
        }

        String completedUrl = baseUrl + "/assets/source_images/" + assetResName;
        return Uri.parse(completedUrl);
    }

    /**
     * Uses the stored source image URL, or the OTA base package URL setting when that is null or
     * empty.
     */
    public static String getSourceImageUrl(final Context context){
        LanravoPreferences preferences = LanravoPreferences.instance(context);
        String sourceImageBaseUrl = preferences.getSourceImageUrl();
        if (sourceImageBaseUrl == null || sourceImageBaseUrl.length() == 0) {
            sourceImageBaseUrl = preferences.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
        }
        AppUtils.isEmulator();
        return sourceImageBaseUrl;
    }

    /**
     * Uses the custom theme URL setting, or the OTA base package URL setting when that is null or
     * empty.
     */
    public static String getCustomThemeUrl(final Context context) {
        LanravoPreferences preferences = LanravoPreferences.instance(context);
        String customThemeBaseUrl = preferences.getSetting(GameSetting.CUSTOM_THEME_URL);
        if (customThemeBaseUrl == null || customThemeBaseUrl.length() == 0) {
            customThemeBaseUrl = preferences.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
        }
        AppUtils.isEmulator();
        return customThemeBaseUrl;
    }

    /**
     * Background keys are resolved through the image URL lookup, and all other keys through the
     * style lookup, whose result is cast to String. A missing value becomes "", which the callers
     * treat as absent.
     */
    private static String getImageResName(final String key, boolean backgroundImage) {
        String res;
        if (backgroundImage) {
            res = ReactStyleManagerModule.getImageUrlByKey(key);
        } else {
            res = (String) ReactStyleManagerModule.getStyleForKey(key);
        }
        if(res == null) {
            res = "";
        }
        return res;
    }

    /**
     * Only the custom-theme branch resolves styleKey into an asset name. The other branch uses
     * styleKey itself as the file name and ignores backgroundImage.
     */
    public static Uri getImageUri(boolean useCustomTheme,
                                  String styleKey,
                                  Context context,
                                  boolean backgroundImage) {
        if(useCustomTheme){
            return getCompletedUri(getImageResName(styleKey, backgroundImage), getCustomThemeUrl(context));
        } else {
            return getSourceImageUri(styleKey,  getSourceImageUrl(context));
        }
    }

    /**
     * These are compile-time constants, so using them in methods declared earlier in the class is
     * valid.
     */
    private static final String BACKGROUND_IMAGE = "backgroundImage";
    private static final String BACKGROUND_VIEW_GRADIENT = "backgroundViewGradient";
}
