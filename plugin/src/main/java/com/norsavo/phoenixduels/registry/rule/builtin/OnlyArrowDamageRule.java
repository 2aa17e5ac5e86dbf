/*
 * Cancels any damage to a player that isEventValid accepts, with two exceptions: hits from an
 * Arrow entity and hits of 9999 or more. The checks are early returns in order, and a hit that
 * matches none of them ends in cancellation.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Match players are only hurt by arrows. Lethal damage dealt by other rules (9999 and more)
 * still goes through.
 */
public class OnlyArrowDamageRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.ONLY_ARROW_DAMAGE;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onEntityDamage(EntityDamageEvent event) {
                if (!(event.getEntity() instanceof Player) || !isEventValid((Player) event.getEntity()))
                    return;
                // Example: a 10000-damage hit returns here and goes through. A 9998-damage hit
                // moves on to the arrow check.
                if (event.getDamage() >= 9999)
                    return;
                // Only EntityDamageByEntityEvent carries a damager. A fall or fire hit is a plain
                // EntityDamageEvent, so it fails this test and is cancelled.
                if (event instanceof EntityDamageByEntityEvent && ((EntityDamageByEntityEvent) event).getDamager() instanceof Arrow)
                    return;
                event.setCancelled(true);
            }
        };
    }
}
