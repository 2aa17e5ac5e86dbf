/*
 * Cancels every PlayerDropItemEvent for a player that isEventValid accepts. It does this through
 * the listener that prepareMatchListener builds for one match, so the item stays in the inventory.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerDropItemEvent;

/**
 * Match players cannot drop items.
 */
public class DisableItemDropRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.DISABLE_ITEM_DROP;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onItemDrop(PlayerDropItemEvent event) {
                // The event hands over a Player directly, so no instanceof check or cast is needed
                // here, unlike the entity-based rules.
                if (isEventValid(event.getPlayer()))
                    event.setCancelled(true);
            }
        };
    }
}
