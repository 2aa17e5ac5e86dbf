package com.norsavo.phoenixduels.limbo.hooks;

import com.github.sirblobman.combatlogx.api.event.PlayerPreTagEvent;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Keeps CombatLogX from tagging players who fight or watch in a match: the match handles their
 * fights and their leaving itself.
 */
public final class CombatLogXHook implements Listener {

    private CombatLogXHook() {
    }

    public static void initialize(PhoenixDuels plugin) {
        plugin.getEventBus().registerListener(new CombatLogXHook());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPreTag(PlayerPreTagEvent event) {
        synchronized (ArenaMatch.PLAYER_LOOKUP_TABLE) {
            if (ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(event.getPlayer().getUniqueId())) {
                event.setCancelled(true);
            }
        }
    }
}
