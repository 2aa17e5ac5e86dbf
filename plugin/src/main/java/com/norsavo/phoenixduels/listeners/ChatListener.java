package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.managers.PlayersManager;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Match chat: while the setting is on, what a match player writes goes only to their match, in
 * the match chat format. With the TEAM scope a fighter reaches their team and a spectator the
 * other spectators; with the ARENA scope everyone in the match is reached.
 */
public class ChatListener implements Listener {

    private final PlayersManager manager;

    public ChatListener(PlayersManager manager) {
        this.manager = manager;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        SettingsConfiguration configuration = Duels.getConfiguration();
        if (!configuration.isMatchChatEnabled())
            return;

        Player player = event.getPlayer();
        MatchAbstractPlayer matchPlayer;
        synchronized (ArenaMatch.PLAYER_LOOKUP_TABLE) {
            matchPlayer = ArenaMatch.PLAYER_LOOKUP_TABLE.get(player.getUniqueId());
        }
        if (matchPlayer == null)
            return;

        boolean teamScope = configuration.getMatchChatScope() == SettingsConfiguration.MatchChatScope.TEAM;
        Set<Player> recipients = new HashSet<>();
        for (MatchAbstractPlayer other : matchPlayer.getMatch().getConnectedPlayers()) {
            if (teamScope && !isSameSide(matchPlayer, other))
                continue;
            Player bukkit = other.getBukkit();
            if (bukkit != null)
                recipients.add(bukkit);
        }
        event.getRecipients().retainAll(recipients);

        // The configured placeholders become the event's own, and any other '%' is escaped.
        String format = ChatColor.translateAlternateColorCodes('&', configuration.getMatchChatFormat()).replace("%", "%%");
        event.setFormat(format.replace("%%player%%", "%1$s").replace("%%message%%", "%2$s"));
    }

    private static boolean isSameSide(MatchAbstractPlayer player, MatchAbstractPlayer other) {
        if (player.isGuestPlayer() || other.isGuestPlayer())
            return player.isGuestPlayer() && other.isGuestPlayer();
        return player.asTeamPlayer().getTeam() == other.asTeamPlayer().getTeam();
    }
}
