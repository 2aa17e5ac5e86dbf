/*
 * Kills a player who stands in water during a match. On each move event it checks the block at the
 * player's location, and if that block resolves to water, it deals 99999 damage.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerMoveEvent;

public class TouchWaterDieRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.TOUCH_WATER_DIE;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onPlayerMove(PlayerMoveEvent event) {
                Player player = event.getPlayer();
                if(!isEventValid(player))
                    return;

                Location location = player.getLocation();
                // Only the block at the player's location, the one their feet occupy, is tested,
                // so water touched just by the head or from the side is ignored.
                if (XMaterial.matchXMaterial(location.getBlock().getType()) == XMaterial.WATER)
                    player.damage(99999);
            }
        };
    }
}
