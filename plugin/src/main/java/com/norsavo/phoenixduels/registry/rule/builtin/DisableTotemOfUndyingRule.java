/*
 * Cancels EntityResurrectEvent for players that isEventValid accepts, using a listener built per
 * match by prepareMatchListener. Cancelling that event means the totem does not bring the player
 * back.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityResurrectEvent;

/**
 * A totem of undying does not save a match player from death.
 */
public class DisableTotemOfUndyingRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.DISABLE_TOTEM_OF_UNDYING;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onResurrect(EntityResurrectEvent event) {
                // The instanceof test runs first, so the cast never sees a non-player entity.
                // Resurrections of other entities are left as they are.
                if (event.getEntity() instanceof Player && isEventValid((Player) event.getEntity()))
                    event.setCancelled(true);
            }
        };
    }
}
