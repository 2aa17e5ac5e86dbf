/*
 * Deletes arrows that a fighting player of one match has shot once they hit something. The
 * listener is built for that match and checks each ProjectileHitEvent. It then schedules the
 * arrow's removal through the plugin scheduler.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.ProjectileHitEvent;

/**
 * Arrows shot by match players are removed as soon as they land.
 */
public class ArrowsOnGroundDespawnRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.ARROWS_ON_GROUND_DESPAWN;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onProjectileHit(ProjectileHitEvent event) {
                // Other projectiles, and arrows without a player shooter such as those from
                // dispensers or skeletons, are ignored; the check also guards the cast below.
                if (!(event.getEntity() instanceof Arrow) || !(event.getEntity().getShooter() instanceof Player))
                    return;
                // Arrows from spectators or from players outside this match stay, since every
                // match registers its own listener.
                if (!isEventValid((Player) event.getEntity().getShooter()))
                    return;

                // Removed one tick later, once the arrow has come to rest.
                Arrow arrow = (Arrow) event.getEntity();
                Duels.getScheduler().runSync(arrow::remove, 1L);
            }
        };
    }
}
