// Stand-in for WorldEdit 7's com.sk89q.worldedit.bukkit.BukkitPlayer: a Bukkit player as WorldEdit sees it.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.session.SessionOwner;

import java.util.UUID;

import org.bukkit.entity.Player;

public class BukkitPlayer implements SessionOwner {
    private final Player player;

    BukkitPlayer(Player player) {
        this.player = player;
    }

    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }
}
