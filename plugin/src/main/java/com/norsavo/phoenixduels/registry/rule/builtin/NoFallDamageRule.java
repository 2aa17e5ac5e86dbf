/*
 * Cancels fall damage for players that isEventValid accepts, using one listener per match from
 * prepareMatchListener. Damage with any other cause passes through untouched.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Match players take no fall damage.
 */
public class NoFallDamageRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.NO_FALL_DAMAGE;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onEntityDamage(EntityDamageEvent event) {
                // The cause is compared first, the instanceof test guards the cast, and only then
                // is isEventValid asked. Cancelling removes the whole hit, not just part of it.
                if (event.getCause() == EntityDamageEvent.DamageCause.FALL && event.getEntity() instanceof Player
                        && isEventValid((Player) event.getEntity()))
                    event.setCancelled(true);
            }
        };
    }
}
