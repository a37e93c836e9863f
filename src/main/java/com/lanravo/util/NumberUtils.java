/*
 * Formats numbers for display: formatTicketz shortens a value with a K, M or B suffix and keeps at
 * most four characters before it, while ordinal appends an English ordinal suffix.
 */
package com.lanravo.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberUtils {

    /**
     * Formats a double so that
     * 1) the value has at most two decimal digits, rounded down
     * 2) 1,000,000 and similar -> 1M (likewise K and B)
     *
     * @param value the value to format
     * @return the formatted double
     */
    public static String formatTicketz(double value) {
        DecimalFormat df = new DecimalFormat();
        df.applyPattern("#" + "." + "##");
        df.setRoundingMode(RoundingMode.DOWN);

        String currencyPostfix = "";
        String negSign = "";
        // The sign is stripped here and added back at the end, so the thresholds and the
        // truncation work on the magnitude.
        if (value < 0) {
            value = Math.abs(value);
            negSign = "-";
        }
        if (value >= 1000000000) {
            value /= 1000000000;
            currencyPostfix = "B";
        } else if (value >= 1000000) {
            value /= 1000000;
            currencyPostfix = "M";
        } else if (value >= 1000) {
            value /= 1000;
            currencyPostfix = "K";
        }

        String result = df.format(value);
        // Cuts the result to four characters: "12.34" becomes "12.3", while "999.99" (point at
        // index 3) loses its fraction and becomes "999".
        if (result.length() > 4) {
            int decimal = result.indexOf(".");
            if (decimal != -1){
                if (decimal < 3){
                    // decimal + (4 - decimal) always equals 4.
                    result = result.substring(0, decimal + (4 - decimal));
                } else {
                    result = result.substring(0, decimal);
                }
            }
        }

        result = negSign + result + currencyPostfix;
        return result;
    }

    public static String ordinal(int i) {
        String[] sufixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        // Numbers ending in 11 to 13 take "th": 112 gives "112th", while 22 gives "22nd" from its
        // last digit.
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                return i + "th";
            default:
                return i + sufixes[i % 10];
        }
    }
}
