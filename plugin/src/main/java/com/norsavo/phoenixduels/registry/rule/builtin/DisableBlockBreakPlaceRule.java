/*
 * Cancels block breaking and placing by the fighting players of one match through a listener built
 * for that match, so they cannot change the arena's blocks.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Match players can neither break nor place blocks.
 */
public class DisableBlockBreakPlaceRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        // The cancel looks only at whether the player takes part in the match, not at teams, so
        // free-for-all modes may use it.
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.DISABLE_BLOCK_BREAK_PLACE;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onBlockBreak(BlockBreakEvent event) {
                // Only connected, non-spectating team players of this match are stopped; events
                // from anyone else are not cancelled here.
                if (isEventValid(event.getPlayer()))
                    event.setCancelled(true);
            }

            @EventHandler
            public void onBlockPlace(BlockPlaceEvent event) {
                // Placing is cancelled the same way, so the block never appears in the world.
                if (isEventValid(event.getPlayer()))
                    event.setCancelled(true);
            }
        };
    }
}
