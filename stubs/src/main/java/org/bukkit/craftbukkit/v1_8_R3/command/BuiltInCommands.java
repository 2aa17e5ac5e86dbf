/* Stand-in for the server's own commands (Bukkit's version and plugins, vanilla op and deop), registered in the
   command map under the "bukkit" and "minecraft" prefixes as on a real server. */
package org.bukkit.craftbukkit.v1_8_R3.command;

import java.util.List;
import java.util.StringJoiner;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public final class BuiltInCommands {
    private BuiltInCommands() {
    }

    public static void register(CommandMap map) {
        map.register("bukkit", command("version", "bukkit.command.version", List.of("ver", "about"), (sender, args) -> {
            if (args.length == 0) {
                sender.sendMessage("This server is running " + Bukkit.getName() + " version " + Bukkit.getVersion()
                        + " (Implementing API version " + Bukkit.getBukkitVersion() + ")");
                return;
            }
            // All the arguments are joined and looked up as one exact plugin name, and only the
            // version and description are shown; Bukkit's version command also matches plugins
            // whose name contains the text and shows more details.
            Plugin plugin = Bukkit.getPluginManager().getPlugin(String.join(" ", args));
            if (plugin == null) {
                sender.sendMessage("This server is not running any plugin by that name.");
                return;
            }
            sender.sendMessage("\u00a7a" + plugin.getName() + "\u00a7f version \u00a7a" + plugin.getDescription().getVersion());
            if (plugin.getDescription().getDescription() != null) {
                sender.sendMessage(plugin.getDescription().getDescription());
            }
        }));
        map.register("bukkit", command("plugins", "bukkit.command.plugins", List.of("pl"), (sender, args) -> {
            Plugin[] plugins = Bukkit.getPluginManager().getPlugins();
            StringJoiner names = new StringJoiner("\u00a7f, ");
            for (Plugin plugin : plugins) {
                names.add((plugin.isEnabled() ? "\u00a7a" : "\u00a7c") + plugin.getName());
            }
            sender.sendMessage("Plugins (" + plugins.length + "): " + names);
        }));
        map.register("minecraft", command("op", "bukkit.command.op.give", List.of(), (sender, args) -> setOp(sender, args, true)));
        map.register("minecraft", command("deop", "bukkit.command.op.take", List.of(), (sender, args) -> setOp(sender, args, false)));
    }

    private static void setOp(CommandSender sender, String[] args, boolean op) {
        if (args.length != 1) {
            sender.sendMessage("\u00a7cUsage: /" + (op ? "op" : "deop") + " <player>");
            return;
        }
        // Any name is opped or de-opped through its offline player and always reported as done,
        // whereas vanilla's op reports a failure for a name it cannot resolve.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        target.setOp(op);
        sender.sendMessage((op ? "Opped " : "De-opped ") + args[0]);
    }

    private interface Body {
        void run(CommandSender sender, String[] args);
    }

    private static Command command(String name, String permission, List<String> aliases, Body body) {
        Command command = new Command(name) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (testPermission(sender)) {
                    body.run(sender, args);
                }
                return true;
            }
        };
        command.setPermission(permission);
        command.setAliases(new java.util.ArrayList<>(aliases));
        return command;
    }
}
