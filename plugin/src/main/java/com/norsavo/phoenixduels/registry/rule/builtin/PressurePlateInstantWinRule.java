/*
 * Ends the match when a living participant steps on a light weighted pressure plate, giving the
 * win to that player's team.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class PressurePlateInstantWinRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.PRESSURE_PLATE_INSTANT_WIN;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onPlayerInteract(PlayerInteractEvent event) {
                Player player = event.getPlayer();

                if (!isEventValid(player)) {
                    return;
                }

                // PHYSICAL is the action Bukkit reports for stepping on a plate, and the clicked
                // block is the plate itself. Other plate types, such as heavy weighted ones, do
                // not trigger a win.
                if (event.getAction() != Action.PHYSICAL ||
                        event.getClickedBlock().getType() != XMaterial.LIGHT_WEIGHTED_PRESSURE_PLATE.parseMaterial()) {
                    return;
                }

                MatchTeamPlayer teamPlayer = this.match.getTeamPlayer(player);

                // A participant who is not alive cannot win this way. forceWin receives the team
                // of the player who stepped on the plate.
                if (teamPlayer.isAlive()) {
                    this.match.forceWin(teamPlayer.getTeam());
                }
            }
        };
    }
}
