package com.norsavo.phoenixduels.lib.common.utils.scoreboard;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.teams.PacketTeam;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Teams kept by the plugin itself and shown to every viewer on the scoreboard that viewer is
 * looking at, so no scoreboard of the plugin's own is needed. Viewers who join later are sent
 * every team. Unsupported where the server refuses any scoreboard change (Folia).
 */
public class ScoreboardTeams implements Listener {

    private final ServerPlugin plugin;
    private final boolean supported;
    private final Map<String, PacketTeam> teams = new ConcurrentHashMap<>();

    private ScoreboardTeams(ServerPlugin plugin, boolean supported) {
        this.plugin = plugin;
        this.supported = supported;
    }

    public static ScoreboardTeams create(ServerPlugin plugin) {
        boolean supported;
        try {
            supported = Bukkit.getScoreboardManager() != null && Bukkit.getScoreboardManager().getMainScoreboard() != null;
        } catch (UnsupportedOperationException e) {
            supported = false;
        }
        ScoreboardTeams scoreboardTeams = new ScoreboardTeams(plugin, supported);
        if (supported) plugin.getEventBus().registerListener(scoreboardTeams);
        return scoreboardTeams;
    }

    /**
     * Always true: these teams live in what is sent to viewers, not in a scoreboard of their own.
     */
    public boolean isPacketBased() {
        return true;
    }

    public boolean isSupported() {
        return supported;
    }

    public Optional<PacketTeam> get(String name) {
        return Optional.ofNullable(teams.get(name));
    }

    /**
     * Registers the team, or updates the prefix and colour of the one with its name, and shows it.
     */
    public void apply(PacketTeam team) {
        PacketTeam stored = teams.computeIfAbsent(team.getName(), name -> team);
        if (stored != team) {
            stored.setPrefix(team.getPrefix());
            stored.setColor(team.getColor());
            team.getEntries().forEach(stored::addEntry);
        }
        Bukkit.getOnlinePlayers().forEach(viewer -> show(viewer, stored));
    }

    public void addEntry(String team, String entry) {
        PacketTeam stored = teams.get(team);
        if (stored == null) return;
        // An entry belongs to one team at a time.
        teams.values().stream().filter(other -> other != stored && other.hasEntry(entry))
                .forEach(other -> removeEntry(other.getName(), entry));
        stored.addEntry(entry);
        Bukkit.getOnlinePlayers().forEach(viewer -> show(viewer, stored));
    }

    public void removeEntry(String team, String entry) {
        PacketTeam stored = teams.get(team);
        if (stored == null || !stored.removeEntry(entry)) return;
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            Team shown = viewer.getScoreboard().getTeam(team);
            if (shown != null) shown.removeEntry(entry);
        }
    }

    public void remove(String team) {
        if (teams.remove(team) == null) return;
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            Team shown = viewer.getScoreboard().getTeam(team);
            if (shown != null) shown.unregister();
        }
    }

    /**
     * Removes every team from the viewers and stops sending them to joining players.
     */
    public void close() {
        for (String name : teams.keySet()) remove(name);
        if (supported) plugin.getEventBus().unregisterListener(this);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        teams.values().forEach(team -> show(event.getPlayer(), team));
    }

    private void show(Player viewer, PacketTeam team) {
        Scoreboard scoreboard = viewer.getScoreboard();
        Team shown = scoreboard.getTeam(team.getName());
        if (shown == null) shown = scoreboard.registerNewTeam(team.getName());
        shown.setPrefix(team.getPrefix());
        shown.setColor(team.getColor());
        for (String entry : team.getEntries()) {
            if (!shown.hasEntry(entry)) shown.addEntry(entry);
        }
    }
}
