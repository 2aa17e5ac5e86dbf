/*
 * Shortens amounts to a suffix form and parses that form back.
 */
package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public final class MoneyFormatterUtil {

    /**
     * A suffix's index is its power of 1000, and convertToNumber depends on this.
     */
    private static final String[] SUFFIXES = {"", "k", "m", "b", "t"};

    private MoneyFormatterUtil() {
    }

    /**
     * 950 gives "950", 1500 gives "1.5k", 2000000 gives "2m". At most two decimals are kept.
     */
    public static String formatMoney(double amount) {
        int index = 0;
        double value = amount;
        // Division stops at "t", so 5e15 gives "5000t".
        while (Math.abs(value) >= 1000 && index < SUFFIXES.length - 1) {
            value /= 1000;
            index++;
        }
        // DOWN truncates instead of rounding: 1999 gives 1.999, which becomes "1.99k", not "2k".
        String number = BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
        return number + SUFFIXES[index];
    }

    /**
     * The inverse of formatMoney: "1.5k" gives 1500, "2M" gives 2000000, "300" gives 300. Anything
     * else throws NumberFormatException.
     */
    public static double convertToNumber(String text) {
        String value = text.trim().toLowerCase(Locale.ROOT);
        // Suffixes are checked from "t" down, skipping the empty suffix. Each suffix is one
        // character, so one character is cut.
        for (int i = SUFFIXES.length - 1; i > 0; i--) {
            if (value.endsWith(SUFFIXES[i])) {
                return Double.parseDouble(value.substring(0, value.length() - 1)) * Math.pow(1000, i);
            }
        }
        return Double.parseDouble(value);
    }
}
