package com.norsavo.phoenixduels.internal;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;

/**
 * Per-admin-subcommand permission nodes ({@code phoenixduels.admin.<subcommand>}).
 * <p>
 * Holding the parent {@link #ADMIN} permission grants every subcommand, while
 * individual nodes can still be granted or revoked per admin.
 * </p>
 */
public final class AdminPermissions {

    /** The parent admin permission: grants every {@code phoenixduels.admin.<subcommand>}. */
    public static final String ADMIN = "phoenixduels.admin";

    /**
     * The trailing dot means node("duel") yields "phoenixduels.admin.duel".
     */
    private static final String PREFIX = "phoenixduels.admin.";

    private AdminPermissions() {
    }

    /** Returns the permission node for a subcommand (lower-case, namespaced). */
    public static String node(String subCommand) {
        // Locale.ROOT keeps case folding independent of the server locale, so for example "I"
        // never becomes a dotless i. "Reload" maps to "phoenixduels.admin.reload".
        return PREFIX + subCommand.toLowerCase(Locale.ROOT);
    }

    /**
     * Whether the sender may run the given admin subcommand. Holding {@link #ADMIN}
     * grants everything; otherwise the specific {@code phoenixduels.admin.<sub>} node
     * is checked.
     */
    public static boolean has(CommandSender sender, String subCommand) {
        return sender.hasPermission(ADMIN) || sender.hasPermission(node(subCommand));
    }

    /** Whether the sender has the parent admin permission or any listed subcommand. */
    public static boolean hasAny(CommandSender sender, Iterable<String> subCommands) {
        // Returns false for an empty list unless the sender holds the parent permission.
        if (sender.hasPermission(ADMIN)) return true;
        for (String subCommand : subCommands) {
            if (sender.hasPermission(node(subCommand))) return true;
        }
        return false;
    }

    /**
     * Registers the permission node with the server, defaulting to operators.
     * Idempotent; a no-op without a live server.
     */
    public static void register(String subCommand) {
        PluginManager pm;
        try {
            // Without a running server this lookup may throw or return null, and either case makes
            // the call a no-op.
            pm = Bukkit.getPluginManager();
        } catch (RuntimeException e) {
            return; // no live server
        }
        if (pm == null) return;
        String node = node(subCommand);
        // An existing node is left as is, because Bukkit rejects adding a permission whose name is
        // already registered.
        if (pm.getPermission(node) != null) return;
        Permission permission = new Permission(node, PermissionDefault.OP);
        pm.addPermission(permission);
    }
}
