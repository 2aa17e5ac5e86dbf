package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class MathUtil {

    private MathUtil() {
    }

    /**
     * A random number between min and max, both included.
     */
    public static int random(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /**
     * A random element; the list must not be empty.
     */
    public static <T> T random(List<T> list) {
        return list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
