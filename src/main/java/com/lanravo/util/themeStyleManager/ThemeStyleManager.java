package com.lanravo.util.themeStyleManager;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.util.FontManager;

/**
 * The theme values native screens use, by name: colours, fonts, sizes and gradients from the
 * current theme (ReactStyleManagerModule). A value the theme lacks gets the default given here.
 */
public class ThemeStyleManager {
    private static final double DEFAULT_OPACITY = 1.0;
    private static final float DEFAULT_CORNER_RADIUS = 10f;
    private static final int DEFAULT_FONT_SIZE_H4 = 18;
    private static final int DEFAULT_FONT_SIZE_H5 = 14;

    public static int getViewPrimaryColor() {
        return ReactStyleManagerModule.getColorForConstant("viewPrimaryColor");
    }

    public static int getViewSecondaryColor() {
        return ReactStyleManagerModule.getColorForConstant("viewSecondaryColor");
    }

    public static int getTextColorPrimary() {
        return ReactStyleManagerModule.getColorForConstant("textColorPrimary");
    }

    public static int getTextColorSecondary() {
        return ReactStyleManagerModule.getColorForConstant("textColorSecondary");
    }

    public static int getTextColorZ() {
        return ReactStyleManagerModule.getColorForConstant("textColorZ");
    }

    public static int getTabHighlightColor() {
        return ReactStyleManagerModule.getColorForConstant("tabHighlightColor");
    }

    public static int getBtnTextColorTwo() {
        return ReactStyleManagerModule.getColorForConstant("btnTextColorTwo");
    }

    /**
     * @return an opacity from 0 to 1
     */
    public static double getOpacityTertiary() {
        return getNumber("opacityTertiary", DEFAULT_OPACITY).doubleValue();
    }

    public static float getViewCornerRadiusPrimary() {
        return getNumber("viewCornerRadiusPrimary", DEFAULT_CORNER_RADIUS).floatValue();
    }

    public static int getFontSizeH4() {
        return getNumber("fontSizeH4", DEFAULT_FONT_SIZE_H4).intValue();
    }

    public static int getFontSizeH5() {
        return getNumber("fontSizeH5", DEFAULT_FONT_SIZE_H5).intValue();
    }

    public static String getPracticeCurrencyString() {
        Object value = ReactStyleManagerModule.getStyleForKey("practiceCurrencyString");
        return value == null ? "" : value.toString();
    }

    public static Typeface getFontPrimary(Context context) {
        return getFont(context, "fontPrimary");
    }

    public static Typeface getFontPrimaryItalic(Context context) {
        return getFont(context, "fontPrimaryItalic");
    }

    public static Typeface getFontSecondary(Context context) {
        return getFont(context, "fontSecondary");
    }

    public static GradientDrawable getBtnGradientTwo() {
        return ThemeGradientManager.getBtnGradientTwo();
    }

    public static GradientDrawable getDarkenedBtnGradientTwo() {
        return ThemeGradientManager.getDarkenedBtnGradientTwo();
    }

    public static GradientDrawable getTextCashGradient() {
        return ThemeGradientManager.getTextCashGradient();
    }

    private static Typeface getFont(Context context, String key) {
        String fontName = ReactStyleManagerModule.getFontForConstant(key);
        return fontName == null ? Typeface.DEFAULT : FontManager.instance(context).getFont(fontName);
    }

    /**
     * Style values are numbers, or strings holding one.
     */
    private static Number getNumber(String key, Number defaultValue) {
        Object value = ReactStyleManagerModule.getStyleForKey(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
