package com.norsavo.phoenixduels.lib.common.utils.utility;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class BukkitUtil {

    private BukkitUtil() {
    }

    /**
     * False when the location or its world is missing, or the teleport was refused.
     */
    public static boolean teleportPlayer(Player player, Location location) {
        if (player == null || location == null || location.getWorld() == null) return false;
        return player.teleport(location);
    }

    /**
     * Runs the task on the main thread: right away when already there, else on the next tick.
     */
    public static void runSync(ServerPlugin plugin, Runnable task) {
        if (Bukkit.isPrimaryThread()) task.run();
        else plugin.getScheduler().runSync(task);
    }

    public static String translateColorCodes(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
