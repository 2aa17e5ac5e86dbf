/*
 * Cancels health regain with reason SATIATED or REGEN for players that isEventValid accepts,
 * through a per-match listener. Every other regain reason returns early and is left alone.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityRegainHealthEvent;

/**
 * Match players do not regain health from a full food bar; potions and golden apples still
 * heal.
 */
public class NoNaturalRegenRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.NO_NATURAL_REGEN;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onRegainHealth(EntityRegainHealthEvent event) {
                // The reason filter runs before any entity check. A regain with reason MAGIC or
                // EATING returns at once, and only SATIATED and REGEN go on to the player test.
                if (event.getRegainReason() != EntityRegainHealthEvent.RegainReason.SATIATED
                        && event.getRegainReason() != EntityRegainHealthEvent.RegainReason.REGEN)
                    return;
                // Non-player entities keep this regeneration, since the instanceof test fails
                // before isEventValid is called.
                if (event.getEntity() instanceof Player && isEventValid((Player) event.getEntity()))
                    event.setCancelled(true);
            }
        };
    }
}
