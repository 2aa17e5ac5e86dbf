package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.teams.PacketTeam;
import com.norsavo.phoenixduels.lib.common.utils.scoreboard.ScoreboardTeams;
import com.norsavo.phoenixduels.limbo.ScoreboardSupport;

import java.util.ArrayList;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

/**
 * Sets per-player nametag and tablist prefixes through the backend chosen in load(): a
 * plugin-owned Bukkit scoreboard, or else packet teams. With neither, every call does nothing.
 */
public class NametagHandler implements Listener {

    @Getter
    private final PhoenixDuels plugin;
    @Getter
    private Scoreboard scoreboard;
    @Getter
    private BukkitTask task;

    // NMS packet-based team fallback, used when no Bukkit scoreboard can be
    // created (e.g. Folia). Null unless that path is active.
    private ScoreboardTeams packetTeams;
    // Packet teams created by this plugin, so unload() can scrub them without
    // touching teams owned by anyone else.
    private final Set<String> ownTeams = ConcurrentHashMap.newKeySet();

    public NametagHandler(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        this.plugin.getEventBus().registerListener(this);

        // Prefer a real Bukkit scoreboard.
        // On Folia this is disallowed, so fall back to NMS packet teams.
        this.scoreboard = ScoreboardSupport.createScoreboard();
        if (this.scoreboard != null) {
            return;
        }

        ScoreboardTeams teams = this.plugin.getScoreboardTeams();
        if (teams != null && teams.isPacketBased() && teams.isSupported()) {
            this.packetTeams = teams;
            return;
        }

        this.plugin.getLogger().warn("Custom nametags and tablist prefixes are disabled: Folia does not allow plugins to create scoreboards or teams.");
    }

    public void unload() {
        this.plugin.getEventBus().unregisterListener(this);
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }

        if (this.packetTeams != null) {
            // Scrub only the teams this plugin created, then drop the reference.
            for (String name : this.ownTeams) {
                this.packetTeams.remove(name);
            }
            this.ownTeams.clear();
            this.packetTeams = null;
        }

        if (this.scoreboard != null) {
            // The scoreboard belongs to this handler, so all of its teams are unregistered.
            for (Team team : this.scoreboard.getTeams()) {
                team.unregister();
            }
            // Any online player still pinned to this scoreboard falls back to the main.
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Reference comparison: only players on this exact scoreboard are moved back to
                // the main one.
                if (player.getScoreboard() == this.scoreboard) {
                    player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                }
            }
        }
    }

    /**
     * Synchronized with removeNametagPreffix so creating and pruning teams never interleave. A
     * null nameColor becomes RESET.
     */
    public synchronized void setNametagPreffix(Player player, String teamKey, String preffix, ChatColor nameColor) {
        if (this.packetTeams != null) {
            // Packet fallback: create or update the packet team and add the player's entry.
            String teamName = safeText(teamKey);
            Optional<PacketTeam> existing = this.packetTeams.get(teamName);
            PacketTeam team = existing.isPresent() ? existing.get() : new PacketTeam(teamName);
            // Color codes are translated before the cut, so they count toward the 16 characters.
            // For example, "&c&lSpectators" becomes "§c§lSpectators", still 14 characters, and is
            // kept whole.
            team.setPrefix(safeText(ChatColor.translateAlternateColorCodes('&', preffix)));
            team.setColor(nameColor == null ? ChatColor.RESET : nameColor);
            this.packetTeams.apply(team);
            this.packetTeams.addEntry(teamName, player.getName());
            this.ownTeams.add(teamName);
            return;
        }

        // Primary path: a real Bukkit scoreboard; the team is registered if missing
        // and the player is assigned to this scoreboard.
        if (this.scoreboard == null) return;

        String teamName = safeText(teamKey);
        Team team = this.scoreboard.getTeam(teamName);
        if (team == null) {
            team = this.scoreboard.registerNewTeam(teamName);
        }
        team.setPrefix(safeText(ChatColor.translateAlternateColorCodes('&', preffix)));
        team.setColor(nameColor == null ? ChatColor.RESET : nameColor);
        // On a Bukkit scoreboard an entry belongs to one team at a time, so this moves the player
        // out of any earlier team.
        team.addPlayer(player);
        // This replaces whatever scoreboard the player was viewing before.
        player.setScoreboard(this.scoreboard);
    }

    public synchronized void removeNametagPreffix(Player player) {
        if (this.packetTeams != null) {
            // Packet fallback: prune the player from every team we created, dropping
            // teams that would be left empty.
            String entry = player.getName();
            // ownTeams is a concurrent set, so removing names during this loop does not throw.
            for (String name : this.ownTeams) {
                Optional<PacketTeam> team = this.packetTeams.get(name);
                if (!team.isPresent()) {
                    this.ownTeams.remove(name);
                    continue;
                }
                if (!team.get().hasEntry(entry)) continue;
                // If the player is the only entry, the whole team is removed rather than left
                // empty.
                if (team.get().getEntries().size() <= 1) {
                    this.packetTeams.remove(name);
                    this.ownTeams.remove(name);
                } else {
                    this.packetTeams.removeEntry(name, entry);
                }
            }
            return;
        }

        if (this.scoreboard == null) return;

        // Prune this player from every team in the shared scoreboard, dropping any
        // team left empty. Leaves other players' teams on the same scoreboard intact.
        for (Team team : new ArrayList<>(this.scoreboard.getTeams())) {
            if (team.hasPlayer(player)) {
                team.removePlayer(player);
                if (team.getEntries().isEmpty()) {
                    team.unregister();
                }
            }
        }
    }

    @EventHandler
    public void handlePlayerQuit(PlayerQuitEvent event) {
        // Clears the player on quit so no team keeps an entry for an offline name.
        removeNametagPreffix(event.getPlayer());
    }

    /**
     * Text must not be null. Anything over 16 characters keeps only its first 16:
     * "~arena_spectators" (17 characters) becomes "~arena_spectator".
     */
    private String safeText(String text) {
        if (text.length() > 16) {
            return text.substring(0, 16);
        }
        return text;
    }
}
