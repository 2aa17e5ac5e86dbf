/*
 * Keeps a static, case-insensitive table of admin subcommands. Each name is lowercased into a key
 * shared by three insertion-ordered maps: handler, display name and optional usage key. Lookups
 * lowercase their argument the same way, and registering also passes the name to the permission
 * registry.
 */
package com.norsavo.phoenixduels.registry;

import com.norsavo.phoenixduels.internal.AdminPermissions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;

public final class AdminSubCommandRegistry {

    @FunctionalInterface
    public interface AdminSubCommand {
        void execute(CommandSender sender, String label, String[] args);

        /**
         * Lambda registrations fall back to this, so they offer no completions.
         */
        default List<String> tabComplete(CommandSender sender, String[] args) {
            return Collections.emptyList();
        }
    }

    private static final Map<String, AdminSubCommand> COMMANDS = new LinkedHashMap<>();
    /**
     * Lowercased key to name as given, e.g. "importMode" is stored under "importmode" and listed
     * as "importMode".
     */
    private static final Map<String, String> DISPLAY_NAMES = new LinkedHashMap<>();
    private static final Map<String, String> USAGE_KEYS = new LinkedHashMap<>();

    private AdminSubCommandRegistry() {}

    /**
     * Names differing only in case replace one another. This overload leaves an earlier usage key
     * in place.
     */
    public static void register(String name, AdminSubCommand command) {
        COMMANDS.put(name.toLowerCase(), command);
        DISPLAY_NAMES.put(name.toLowerCase(), name);
        AdminPermissions.register(name);
    }

    /**
     * A null usageKey keeps any key already stored for this name.
     */
    public static void register(String name, AdminSubCommand command, String usageKey) {
        register(name, command);
        if (usageKey != null) {
            USAGE_KEYS.put(name.toLowerCase(), usageKey);
        }
    }

    public static void unregister(String name) {
        COMMANDS.remove(name.toLowerCase());
        DISPLAY_NAMES.remove(name.toLowerCase());
        USAGE_KEYS.remove(name.toLowerCase());
    }

    public static String getUsageKey(String name) {
        return USAGE_KEYS.get(name.toLowerCase());
    }

    public static AdminSubCommand get(String name) {
        return COMMANDS.get(name.toLowerCase());
    }

    public static Set<String> getRegisteredNames() {
        // A read-only live view, so later registrations show through.
        return Collections.unmodifiableSet(COMMANDS.keySet());
    }

    public static Collection<String> getDisplayNames() {
        return Collections.unmodifiableCollection(DISPLAY_NAMES.values());
    }
}
