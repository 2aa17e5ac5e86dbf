/*
 * Cancels the start of an elytra glide. prepareMatchListener builds an ArenaRuleListener bound to
 * the given match. Its handler cancels an EntityToggleGlideEvent when gliding begins for a player
 * that isEventValid accepts.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityToggleGlideEvent;

/**
 * Match players cannot glide with an elytra.
 */
public class DisableElytraRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.DISABLE_ELYTRA;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onToggleGlide(EntityToggleGlideEvent event) {
                // Only the switch into gliding is cancelled, so a glide can still be stopped. The
                // instanceof test skips non-player entities before the cast.
                if (event.isGliding() && event.getEntity() instanceof Player && isEventValid((Player) event.getEntity()))
                    event.setCancelled(true);
            }
        };
    }
}
