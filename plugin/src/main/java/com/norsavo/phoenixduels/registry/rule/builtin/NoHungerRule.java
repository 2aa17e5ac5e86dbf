/*
 * Stops the food level from dropping for players that isEventValid accepts, through a per-match
 * listener from prepareMatchListener. The handler compares the proposed level with the current one
 * and cancels only decreases.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.FoodLevelChangeEvent;

/**
 * The food level of match players never goes down.
 */
public class NoHungerRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.NO_HUNGER;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onFoodLevelChange(FoodLevelChangeEvent event) {
                if (!(event.getEntity() instanceof Player))
                    return;
                // Example: at level 18, a proposed 17 is below the current level and is cancelled.
                // A proposed 20, or an unchanged 18, is allowed.
                Player player = (Player) event.getEntity();
                // Eating still raises the level.
                if (isEventValid(player) && event.getFoodLevel() < player.getFoodLevel())
                    event.setCancelled(true);
            }
        };
    }
}
