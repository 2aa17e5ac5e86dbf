package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers;

import org.bukkit.ChatColor;

/**
 * Modifiers an editable value runs its input through before taking it: each returns the value to
 * keep, or throws IllegalArgumentException with the message the player sees.
 */
public final class ObjectModifiers {

    /**
     * An identifier: colour codes and whitespace removed, lower case.
     */
    public static final ObjectModifier<String> ID_NORMALIZER = input ->
            ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', input)).replaceAll("\\s+", "").toLowerCase();

    /** Refuses numbers below zero. */
    public static final ObjectModifier<Number> POSITIVE_NUMBER = GREATHER_THEN(0);

    /** Refuses numbers below one. */
    public static final ObjectModifier<Number> GREATHER_THEN_ONE = GREATHER_THEN(1);

    private ObjectModifiers() {
    }

    /**
     * Refuses numbers below the minimum.
     */
    public static ObjectModifier<Number> GREATHER_THEN(int minimum) {
        return input -> {
            if (input.doubleValue() < minimum)
                throw new IllegalArgumentException("The number must be at least " + minimum + ".");
            return input;
        };
    }

    /**
     * Moves numbers outside the range to its nearest end, keeping the number's type.
     */
    public static ObjectModifier<Number> CLAMP(int minimum, int maximum) {
        return input -> {
            double value = input.doubleValue();
            if (value >= minimum && value <= maximum) return input;
            int bound = value < minimum ? minimum : maximum;
            if (input instanceof Double) return (double) bound;
            if (input instanceof Float) return (float) bound;
            if (input instanceof Long) return (long) bound;
            if (input instanceof Short) return (short) bound;
            if (input instanceof Byte) return (byte) bound;
            return bound;
        };
    }

    @FunctionalInterface
    public interface ObjectModifier<T> {
        T process(T input) throws IllegalArgumentException;
    }
}
