/*
 * Makes void damage fatal during a match. When a match player takes damage from the void, they
 * receive 99999 damage and are then moved to their match spawn location, if one is set.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageEvent;

public class TouchVoidDieRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.TOUCH_VOID_DIE;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            // Ignores anything that is not a player.
            @EventHandler
            public void onEntityDamage(EntityDamageEvent event) {
                if(!(event.getEntity() instanceof Player))
                    return;

                Player player = (Player) event.getEntity();
                if(!isEventValid(player))
                    return;

                // Other damage causes pass untouched; only the VOID cause triggers the kill and
                // teleport.
                if(event.getCause() == EntityDamageEvent.DamageCause.VOID) {
                    player.damage(99999);
                    // The teleport comes after the damage so the player is pulled out of the void;
                    // with no spawn location set, the player is left where they are.
                    MatchTeamPlayer wrapper = this.match.getTeamPlayer(player);
                    if(wrapper.getSpawnLocation() != null)
                        player.teleport(wrapper.getSpawnLocation());
                }
            }
        };
    }
}
