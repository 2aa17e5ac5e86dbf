// Stand-in for EssentialsX (main class com.earth2me.essentials.Essentials, plugin name "Essentials"), its vanish
// only: users with a vanish state and a back location. A vanished player stays hidden from players who join later.
// Console: /vanish <player> toggles.
package com.earth2me.essentials;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInCommands;

public class Essentials extends JavaPlugin implements Listener {
    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    public User getUser(Player player) {
        return users.computeIfAbsent(player.getUniqueId(), id -> new User(player));
    }

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        StandInCommands.register(this, "vanish", (sender, args) -> {
            Player player = args.length > 0 ? Bukkit.getPlayer(args[0]) : sender instanceof Player p ? p : null;
            if (player == null) {
                return "/vanish <online player>";
            }
            User user = getUser(player);
            user.setVanished(!user.isVanished());
            return player.getName() + (user.isVanished() ? " is vanished" : " is visible");
        });
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        for (User user : users.values()) {
            if (user.isVanished() && user.getBase() != event.getPlayer()) {
                event.getPlayer().hidePlayer(user.getBase());
            }
        }
    }
}
