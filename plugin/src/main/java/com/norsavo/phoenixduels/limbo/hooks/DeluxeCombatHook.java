/*
 * Registers one listener that watches damage between entities after all other handlers, looks up
 * the hurt entity and the attacker, or the projectile's shooter, in the match lookup table, and
 * schedules the untag for each one found. Only one hook exists at a time: initialize replaces any
 * earlier one.
 */
package com.norsavo.phoenixduels.limbo.hooks;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;

import nl.marido.deluxecombat.api.DeluxeCombatAPI;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Takes the DeluxeCombat tag off players who fight in a match: DeluxeCombat tags on every hit, so
 * the tag is cleared on the tick after, once DeluxeCombat has set it.
 */
public final class DeluxeCombatHook implements Listener {

    private static DeluxeCombatHook hook;
    private final PhoenixDuels plugin;
    private final DeluxeCombatAPI api = new DeluxeCombatAPI();

    private DeluxeCombatHook(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public static void initialize(PhoenixDuels plugin) {
        // Unregistering the previous hook first keeps a second initialize from leaving two
        // listeners that untag twice.
        shutdown();
        hook = new DeluxeCombatHook(plugin);
        plugin.getEventBus().registerListener(hook);
    }

    public static void shutdown() {
        if (hook == null) return;
        hook.plugin.getEventBus().unregisterListener(hook);
        hook = null;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        untagIfInMatch(event.getEntity());
        // The shooter can be a non-player or null; untagIfInMatch drops anything that is not a
        // Player.
        untagIfInMatch(event.getDamager() instanceof Projectile projectile ? projectile.getShooter() : event.getDamager());
    }

    private void untagIfInMatch(Object entity) {
        if (!(entity instanceof Player player)) return;
        // The lock covers only the lookup and is released before scheduling.
        synchronized (ArenaMatch.PLAYER_LOOKUP_TABLE) {
            if (!ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(player.getUniqueId())) return;
        }
        // Whether the player is in a match is checked at hit time, not when the task runs one tick
        // later; the untag happens only if DeluxeCombat still reports the player in combat.
        plugin.getScheduler().runSync(player, () -> {
            if (api.isInCombat(player)) api.untag(player);
        }, 1L);
    }
}
