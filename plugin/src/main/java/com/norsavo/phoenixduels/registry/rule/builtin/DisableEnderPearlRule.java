/*
 * Blocks ender pearl throws with two handlers on one match listener. The interact handler cancels
 * a right-click while a pearl is held in the main hand, then resends the inventory. The launch
 * handler cancels any EnderPearl projectile whose shooter is a player that isEventValid accepts.
 * This catches throws that bypass the interact check.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.Material;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileLaunchEvent;

/**
 * Match players cannot throw ender pearls; the pearl stays in the inventory.
 */
public class DisableEnderPearlRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.DISABLE_ENDER_PEARL;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            @EventHandler
            public void onPlayerInteract(LegacyPlayerInteractEvent event) {
                Player player = event.getPlayer();
                if (!isEventValid(player))
                    return;

                // Only right-clicks on air or a block count, so a left click with a pearl goes
                // through. getItemInHand reads the main hand only.
                if (player.getItemInHand().getType() == Material.ENDER_PEARL
                        && (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    event.setCancelled(true);
                    // A cancelled interaction can leave the client showing the pearl as used.
                    // updateInventory resends the inventory so the pearl shows again.
                    player.updateInventory();
                }
            }

            @EventHandler
            public void onProjectileLaunch(ProjectileLaunchEvent event) {
                // Pearls thrown some other way, e.g. from the off hand.
                if (event.getEntity() instanceof EnderPearl && event.getEntity().getShooter() instanceof Player
                        && isEventValid((Player) event.getEntity().getShooter()))
                    event.setCancelled(true);
            }
        };
    }
}
