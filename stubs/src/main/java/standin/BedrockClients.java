// Stand-in helper (no real counterpart) for the Bedrock side of Geyser and Floodgate: which players play on Bedrock
// and the forms sent to them, shared by the Floodgate and Geyser stand-ins. Console: /bedrock <player> marks a
// player (who joins, or is online) as Bedrock; /form <player> [answer|close] shows or answers the oldest form sent.
package standin;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.geysermc.cumulus.form.Form;

public final class BedrockClients {
    private static final Set<String> BEDROCK_NAMES = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Deque<Form>> FORMS = new ConcurrentHashMap<>();

    private BedrockClients() {
    }

    public static void mark(String name) {
        BEDROCK_NAMES.add(name.toLowerCase());
    }

    /** Only online players count, as for Geyser and Floodgate. */
    public static boolean isBedrock(UUID id) {
        Player player = Bukkit.getPlayer(id);
        return player != null && BEDROCK_NAMES.contains(player.getName().toLowerCase());
    }

    public static boolean send(UUID id, Form form) {
        if (!isBedrock(id)) {
            return false;
        }
        FORMS.computeIfAbsent(id, key -> new ConcurrentLinkedDeque<>()).add(form);
        Bukkit.getLogger().info("[Bedrock] form for " + Bukkit.getPlayer(id).getName() + ":\n" + form.describe());
        return true;
    }

    public static List<Form> pending(UUID id) {
        Deque<Form> forms = FORMS.get(id);
        return forms == null ? List.of() : new ArrayList<>(forms);
    }

    /** Answers the oldest form sent to the player; false when none is open. */
    public static boolean answer(UUID id, String input) {
        Deque<Form> forms = FORMS.get(id);
        Form form = forms == null ? null : forms.poll();
        if (form == null) {
            return false;
        }
        form.answer(input);
        return true;
    }

    /** The console commands; either stand-in plugin offers them. */
    public static void registerCommands(Plugin plugin) {
        StandInCommands.register(plugin, "bedrock", (sender, args) -> {
            if (args.length < 1) {
                return "/bedrock <player>";
            }
            mark(args[0]);
            return args[0] + " plays on Bedrock";
        });
        StandInCommands.register(plugin, "form", (sender, args) -> {
            Player player = args.length < 1 ? null : Bukkit.getPlayer(args[0]);
            if (player == null) {
                return "/form <online player> [answer|close]";
            }
            if (args.length == 1) {
                List<Form> forms = pending(player.getUniqueId());
                return forms.isEmpty() ? "No form is open" : forms.get(0).describe();
            }
            String input = String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length));
            return answer(player.getUniqueId(), input.equalsIgnoreCase("close") ? null : input)
                    ? "Answered" : "No form is open";
        });
    }
}
