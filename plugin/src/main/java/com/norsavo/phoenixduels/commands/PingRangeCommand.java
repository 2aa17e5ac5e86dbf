/*
 * Keeps each player's accepted ping gap in a static in-memory map, set, cleared or shown by the
 * command and read by getRange. With no argument the player sees their current ping and range;
 * "off" removes the range; a number from 10 to 1000 sets it. Any other input shows the usage text.
 */
package com.norsavo.phoenixduels.commands;

import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The ping range a player accepts in queues (Premium): the largest ping gap to an opponent, in
 * milliseconds, or none. Without an argument it shows the player's ping and range.
 */
public class PingRangeCommand extends PlayerOnlyCommand {

    /**
     * Inclusive bounds for a range set by command: 10 and 1000 are accepted, 9 and 1001 are not.
     */
    public static final int MIN_RANGE = 10;
    public static final int MAX_RANGE = 1000;
    /**
     * Keyed by player id and held only in memory, so ranges are gone when the server stops; a
     * ConcurrentHashMap lets getRange read it without a lock.
     */
    private static final Map<UUID, Integer> RANGES = new ConcurrentHashMap<>();

    public PingRangeCommand() {
        super(plugin().getConfiguration().getCommands().getPingRangeAlternative(), "phoenixduels.commands.pingrange");
    }

    /**
     * The range the player set, for the matchmaker.
     */
    public static OptionalInt getRange(UUID uniqueId) {
        Integer range = RANGES.get(uniqueId);
        // Empty when the player never set a range or turned it off.
        return range == null ? OptionalInt.empty() : OptionalInt.of(range);
    }

    @Override
    protected void run(Player player, String label, String[] args) {
        if (args.length == 0) {
            int ping = Utilities.getNMSFactory().wrapPlayer(player).getPing();
            OptionalInt range = getRange(player.getUniqueId());
            Translations.send(player, Translations.t("ping-range.current", "%ping%", ping,
                    "%range%", range.isPresent() ? range.getAsInt() + "ms" : Translations.t("labels.none")[0]));
            return;
        }
        if (args[0].equalsIgnoreCase("off")) {
            RANGES.remove(player.getUniqueId());
            Translations.send(player, Translations.t("ping-range.removed"));
            return;
        }
        try {
            int range = Integer.parseInt(args[0]);
            // An out-of-range number reuses the parse error path, so "abc", "5" and "2000" all end
            // at the usage text.
            if (range < MIN_RANGE || range > MAX_RANGE) throw new NumberFormatException();
            RANGES.put(player.getUniqueId(), range);
            Translations.send(player, Translations.t("ping-range.set", "%range%", range));
        } catch (NumberFormatException e) {
            usage(player, "commands.ping-range", label);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Suggestions for the first argument only: off and a few sample ranges within the allowed
        // bounds.
        return args.length == 1 ? filter(Stream.of("off", "50", "100", "150", "200"), args[0]) : Collections.emptyList();
    }
}
