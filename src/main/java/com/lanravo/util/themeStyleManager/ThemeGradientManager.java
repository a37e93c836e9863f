/*
 * Turns named colour lists from ReactStyleManagerModule into top-to-bottom GradientDrawables, one
 * static getter per key, each building a new drawable per call with no shared state. Most getters
 * use the looked-up int array as the colour stops unchanged. The btnGradientTwo pair instead build
 * a longer array with one leading white stop and each colour repeated MULTIPLIER times, the
 * darkened variant first running every stop through LanravoStyleManager. Some getters return null
 * when the key yields no array, while others pass the lookup result to the constructor without
 * checking it.
 */
package com.lanravo.util.themeStyleManager;

import android.graphics.drawable.GradientDrawable;

import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.util.LanravoStyleManager;

class ThemeGradientManager {

    /**
     * Number of white stops placed before the theme colours in the btnGradientTwo arrays; it is
     * also part of the array size, so the fill loop and the size stay in step.
     */
    private static final int SHADE_TO_APPEND = 1;
    private static final int MULTIPLIER = 15; // How many times each shade is repeated

    /**
     * No null check: whatever getGradientsByKey returns, null included, goes straight to the
     * GradientDrawable constructor, unlike getBtnGradientOne, which returns null first.
     */
    static GradientDrawable getBackgroundViewGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient");

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        // Every getter in this class applies this same 10f corner radius after choosing its colour
        // stops.
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getBtnGradientOne() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("btnGradientOne");
        // A missing key gives null instead of a drawable, so callers must handle a null result.
        if (gradientArray == null) {
            return null;
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getBtnGradientStore() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("btnGradientStore");
        if (gradientArray == null) {
            return null;
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getBtnGradientThree() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("btnGradientThree");
        if (gradientArray == null) {
            return null;
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getBtnGradientTwo() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("btnGradientTwo");
        if (gradientArray == null) {
            return null;
        }
        // Size is length*MULTIPLIER+SHADE_TO_APPEND. Three colours give
        // 3*15+1 = 46 stops.
        int[] endPointGradientArray = new int[(gradientArray.length*MULTIPLIER)+SHADE_TO_APPEND];

        // index is shared by both loops, so colours start right after the white stops and the last
        // write lands on the final slot. With colours A and B the array is white, then 15 copies
        // of A, then 15 of B; GradientDrawable spaces stops evenly, so white blends into A over
        // only the first 1/30 of the height, A blends into B over one 1/30 step mid-way, and the
        // rest is flat colour.
        int index = 0;
        for (int i = 0; i < SHADE_TO_APPEND; i++) {
            endPointGradientArray[index++] = 0xFFFFFFFF;
        }
        // Keeps the theme's colour order; an empty array skips this loop and leaves just the
        // single white stop.
        for (int shade : gradientArray) {
            for (int j = 0; j < MULTIPLIER; j++) {
                endPointGradientArray[index++] = shade;
            }
        }

        // TOP_BOTTOM puts the first stop, the white one, at the top edge.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, endPointGradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    /**
     * Like getBackgroundViewGradient, this passes the lookup result on without a null check.
     */
    static GradientDrawable getCashIconGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("cashIconGradient");
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    /**
     * Same layout as getBtnGradientTwo, with each colour and the leading white darkened by
     * LanravoStyleManager.
     */
    public static GradientDrawable getDarkenedBtnGradientTwo() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("btnGradientTwo");
        if (gradientArray == null) {
            return null;
        }
        // The size comes from the darkened array's length rather than the input's, so the fill
        // loop below matches whatever darkenGradient returns.
        int[] darkArray = LanravoStyleManager.darkenGradient(gradientArray);
        int[] endPointDarkArray = new int[(darkArray.length*MULTIPLIER)+SHADE_TO_APPEND];
        int index = 0;
        for (int i = 0; i< SHADE_TO_APPEND; i++) {
            // The leading stop is white passed through darkenColor, in place of the plain white
            // used by getBtnGradientTwo.
            endPointDarkArray[index++] = LanravoStyleManager.darkenColor(0xFFFFFFFF);
        }
        for (int shade : darkArray) {
            for (int j = 0; j < MULTIPLIER; j++) {
                endPointDarkArray[index++] = shade;
            }
        }

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, endPointDarkArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    /**
     * No null check here; the getters that do return null on a missing key are the three button
     * getters, both btnGradientTwo getters, playButton, textCash, textTicketz and textZ.
     */
    static GradientDrawable getNavigationBarGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("navigationBarGradient");

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getOverlayEntryContainerGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("overlayEntryContainerGradient");

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getPlayButtonGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("playButtonGradient");
        // Same null rule as the button getters.
        if (gradientArray == null) {
            return null;
        }

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getPointsPrizeGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("pointsPrizeGradient");

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getPracticeCurrencyIconGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("practiceCurrencyIconGradient");

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getProfileIconGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("profileIconGradient");

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getProgressViewDarkGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("progressViewDarkGradient");

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getSelectedCellBackgroundGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("selectedCellBackgroundGradient");

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getSideMenuHighlightedGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("sideMenuHighlightedGradient");

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getTauntImageGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("tauntImageGradient");

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getTextCashGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("textCashGradient");
        if (gradientArray == null) {
            return null;
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    /**
     * Unlike textCash, textTicketz and textZ, this text getter has no null check.
     */
    static GradientDrawable getTextNeutralGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("textNeutralGradient");

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getTextTicketzGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("textTicketzGradient");
        if (gradientArray == null) {
            return null;
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }

    static GradientDrawable getTextZGradient() {
        int[] gradientArray = ReactStyleManagerModule.getGradientsByKey("textZGradient");
        if (gradientArray == null) {
            return null;
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientArray);
        gradientDrawable.setCornerRadius(10.0f);
        return gradientDrawable;
    }
}
