/*
 * Formats a number of seconds as a clock string.
 */
package com.norsavo.phoenixduels.lib.common.utils.utility;

public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * 125 gives "02:05", 3725 gives "1:02:05". Negative values count as 0.
     */
    public static String formatSeconds(int seconds) {
        seconds = Math.max(0, seconds);
        // For 3725: 1 hour, then 125 left gives 2 minutes and 5 seconds.
        int hours = seconds / 3600, minutes = seconds % 3600 / 60, rest = seconds % 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, rest) : String.format("%02d:%02d", minutes, rest);
    }
}
