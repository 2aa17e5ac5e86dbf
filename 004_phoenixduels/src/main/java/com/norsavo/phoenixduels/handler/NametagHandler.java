/*
 * Gives players a nametag prefix by putting them on a team of one private scoreboard, which load
 * creates and which is assigned to each prefixed player. Teams are keyed by a caller-supplied name
 * and shared by all players given the same key. A team is unregistered once its last entry leaves
 * or when the handler unloads, and quitting players are removed automatically.
 */
package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.PhoenixDuels;

import java.util.ArrayList;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

@Getter
public class NametagHandler implements Listener {

    private final PhoenixDuels plugin;
    private Scoreboard scoreboard;
    private BukkitTask task;

    public NametagHandler(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        plugin.getEventBus().registerListener(this);
        scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();

    }

    public void unload() {
        plugin.getEventBus().unregisterListener(this);
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (scoreboard != null) {
            for (Team team : scoreboard.getTeams()) team.unregister();
        }
    }

    /**
     * Requires load to have run, since the scoreboard is null before it. Keys that agree in their
     * first 16 characters map to the same team. A later call with a different prefix replaces the
     * prefix for everyone on that team.
     */
    public void setNametagPreffix(Player player, String teamKey, String preffix) {
        String teamName = safeText(teamKey);
        Team team = scoreboard.getTeam(teamName);
        if (team == null) {
            team = scoreboard.registerNewTeam(teamName);
        }
        team.setPrefix(safeText(ChatColor.translateAlternateColorCodes('&', preffix)));
        team.addPlayer(player);
        player.setScoreboard(scoreboard);
    }

    public void removeNametagPreffix(Player player) {
        // Iterates over a copy because unregistering a team changes the scoreboard's team set
        // during the loop.
        for (Team team : new ArrayList<>(scoreboard.getTeams())) {
            if (!team.hasPlayer(player)) continue;
            team.removePlayer(player);
            if (team.getEntries().isEmpty()) {
                team.unregister();
            }
        }
    }


    @EventHandler
    public void handlePlayerQuit(PlayerQuitEvent event) {
        removeNametagPreffix(event.getPlayer());
    }

    // Team names and prefixes are limited to 16 characters
    private String safeText(String text) {
        if (text.length() > 16)
            return text.substring(0, 16);
        return text;
    }

}
