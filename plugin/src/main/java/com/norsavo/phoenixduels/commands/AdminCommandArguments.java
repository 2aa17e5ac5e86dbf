/*
 * Stateless parsing helpers for admin command arguments. They parse integers leniently, match the
 * confirm and draw keywords at a given index, and pick which part to reload. They also map a
 * rating subcommand name to a RatingAction, which nextRating turns into the new rating value and
 * requiredArguments turns into the minimum argument count.
 */
package com.norsavo.phoenixduels.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class AdminCommandArguments {
    public static final String CONFIRM = "confirm";
    public static final String DRAW = "draw";
    public static final List<String> RELOAD_PARTS = Collections.unmodifiableList(
            Arrays.asList("all", "menus", "translations", "config", "modes", "kits", "map"));
    public static final List<String> GOLDEN_HEAD_AMOUNTS =
            Collections.unmodifiableList(Arrays.asList("1", "8", "16", "32", "64"));

    private AdminCommandArguments() {
    }

    /**
     * Returns null instead of throwing, for both null and non-numeric input, so callers must check
     * for null; surrounding whitespace is trimmed first, so " 12 " gives 12.
     */
    public static Integer parseInt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * The length check runs first, so a short array yields false rather than an index exception;
     * the keyword match ignores case.
     */
    public static boolean isConfirmed(String[] args, int index) {
        return args.length > index && CONFIRM.equalsIgnoreCase(args[index]);
    }

    public static boolean isDraw(String[] args, int index) {
        return args.length > index && DRAW.equalsIgnoreCase(args[index]);
    }

    /**
     * With no second argument the whole reload is chosen; otherwise the part is lower-cased and
     * must be listed, so "Menus" gives "menus" while "foo" gives null.
     */
    public static String reloadPart(String[] args) {
        if (args.length < 2) {
            return "all";
        }

        String part = args[1].toLowerCase(Locale.ROOT);
        return RELOAD_PARTS.contains(part) ? part : null;
    }

    /**
     * subCommand must not be null, since it is lower-cased before the switch; any unlisted name
     * returns null.
     */
    public static RatingAction ratingAction(String subCommand) {
        switch (subCommand.toLowerCase(Locale.ROOT)) {
            case "setrating":
                return RatingAction.SET;
            case "addrating":
                return RatingAction.ADD;
            case "removerating":
                return RatingAction.REMOVE;
            case "resetrating":
                return RatingAction.RESET;
            default:
                return null;
        }
    }

    /**
     * SET ignores the current rating, while ADD and REMOVE apply the amount to it: with current
     * 1000 and amount 25, ADD gives 1025 and REMOVE gives 975; RESET and any other value return
     * defaultRating.
     */
    public static int nextRating(RatingAction action,
                                  int currentRating,
                                  int amount,
                                  int defaultRating) {
        switch (action) {
            case SET:
                return amount;
            case ADD:
                return currentRating + amount;
            case REMOVE:
                return currentRating - amount;
            case RESET:
            default:
                return defaultRating;
        }
    }

    /**
     * RESET needs 3 arguments and every other action needs 4.
     */
    public static int requiredArguments(RatingAction action) {
        return action == RatingAction.RESET ? 3 : 4;
    }

    public enum RatingAction {
        SET,
        ADD,
        REMOVE,
        RESET
    }
}
