/*
 * Turns players into ghosts. Each ghost joins a team on a dedicated scoreboard that lets teammates
 * see invisible members, gets endless invisibility and no collision, and is hidden from
 * non-ghosts. The ghosts set tracks ghost ids and drives visibility on join, quit and state
 * changes. Each ghost's previous scoreboard is cached so removal can restore it. load must run
 * before any ghost call, and unload reverts every online ghost still on the team.
 */
package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class VanisherHandler implements Listener {

    private static final String GHOST_TEAM_NAME = "pd-ghosts";

    private final PhoenixDuels plugin;
    /**
     * Null before load and after unload. addGhost throws an IllegalStateException in that state.
     */
    private Team ghostTeam;
    private final Set<UUID> ghosts = new HashSet<>();
    /**
     * The scoreboard each ghost had before addGhost switched it to the ghost scoreboard, keyed by
     * ghost id and removed when restored.
     */
    private Map<UUID, Scoreboard> cachedBoards = new HashMap<>();

    public VanisherHandler(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        plugin.getEventBus().registerListener(this);

        // load team
        Scoreboard board = Bukkit.getServer().getScoreboardManager().getNewScoreboard();
        this.ghostTeam = board.getTeam(GHOST_TEAM_NAME);
        if (ghostTeam == null) {
            ghostTeam = board.registerNewTeam(GHOST_TEAM_NAME);
        }
        // Lets ghosts on the team see each other as translucent instead of fully invisible.
        ghostTeam.setCanSeeFriendlyInvisibles(true);
    }

    public void unload() {
        if (ghostTeam != null) {
            for (OfflinePlayer offline : ghostTeam.getPlayers()) {
                Player player = offline.getPlayer();
                if (player != null) removeGhost(player);
                ghostTeam.removePlayer(player);
            }
            ghostTeam.unregister();
            ghostTeam = null;
        }
    }

    public boolean isGhost(Player player) {
        return ghostTeam.hasPlayer(player);
    }

    public void setGhost(Player player, boolean isGhost) {
        if (isGhost)
            addGhost(player);
        else
            removeGhost(player);
    }

    private void addGhost(Player ghost) {
        if (ghostTeam == null) {
            throw new IllegalStateException("Ghosts Factory unloaded");
        }
        // Returning early for an existing ghost keeps the cached scoreboard from being overwritten
        // with the ghost scoreboard itself.
        if (ghostTeam.hasPlayer(ghost)) return;
        cachedBoards.put(ghost.getUniqueId(), ghost.getScoreboard());
        ghost.setScoreboard(ghostTeam.getScoreboard());
        ghostTeam.addPlayer(ghost);
        Utilities.getNMSFactory().wrapPlayer(ghost).setCollidable(false);
        // An Integer.MAX_VALUE duration in ticks keeps the effect on for the ghost's whole stay,
        // and removeGhost strips it.
        ghost.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 15));
        // The new ghost is shown each existing ghost, and each non-ghost stops seeing the new
        // ghost. Existing ghosts keep whatever view of it they already had.
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.getUniqueId().equals(ghost.getUniqueId())) continue;
            if (ghosts.contains(other.getUniqueId())) {
                ghost.showPlayer(other);
            } else {
                other.hidePlayer(ghost);
            }
        }
        ghosts.add(ghost.getUniqueId());
    }

    private void removeGhost(Player ghost) {
        // The result of removePlayer gates the whole restore, so calling this for a player not on
        // the team changes nothing.
        if (ghostTeam.removePlayer(ghost)) {
            Scoreboard restoredScoreboard = cachedBoards.remove(ghost.getUniqueId());
            if (restoredScoreboard != null) {
                ghost.setScoreboard(restoredScoreboard);
            }
            ghost.removePotionEffect(PotionEffectType.INVISIBILITY);
            Utilities.getNMSFactory().wrapPlayer(ghost).setCollidable(true);
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (other.getUniqueId().equals(ghost.getUniqueId())) continue;
                if (ghosts.contains(other.getUniqueId())) {
                    ghost.hidePlayer(other);
                } else {
                    other.showPlayer(ghost);
                }
            }
            ghosts.remove(ghost.getUniqueId());
        }
    }

    @EventHandler
    public void handlePlayerJoin(PlayerJoinEvent event) {
        // A newcomer has not yet hidden anyone, so every online ghost is hidden from them here.
        for (UUID uuid : ghosts) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) event.getPlayer().hidePlayer(player);
        }
    }

    @EventHandler
    public void handlePlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Reverting on quit restores the saved scoreboard and drops the id from both the team and
        // the set, so a rejoining player is not still listed as a ghost.
        if (ghosts.contains(player.getUniqueId())) {
            removeGhost(player);
        }
    }


}
