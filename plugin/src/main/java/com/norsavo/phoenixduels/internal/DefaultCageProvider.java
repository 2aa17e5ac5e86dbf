package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A glass box around the two blocks the player stands in: a floor, four walls two high and a roof.
 * Only empty blocks are filled, so the arena itself is never changed.
 */
public class DefaultCageProvider implements CageProvider {

    @Override
    public Map<Block, Material> createCage(MatchTeamPlayer player) {
        Player bukkit = player.getBukkit();
        if (bukkit == null) return null;

        Block feet = bukkit.getLocation().getBlock();
        Map<Block, Material> changed = new HashMap<>();
        place(feet.getRelative(0, -1, 0), changed);
        place(feet.getRelative(0, 2, 0), changed);
        for (int y = 0; y <= 1; y++) {
            place(feet.getRelative(1, y, 0), changed);
            place(feet.getRelative(-1, y, 0), changed);
            place(feet.getRelative(0, y, 1), changed);
            place(feet.getRelative(0, y, -1), changed);
        }
        return changed;
    }

    @Override
    public void destroyCage(MatchTeamPlayer player, Map<Block, Material> blocks) {
        blocks.forEach((block, material) -> {
            // A block changed since by something else is left as it is.
            if (block.getType() == Material.GLASS) block.setType(material);
        });
    }

    private static void place(Block block, Map<Block, Material> changed) {
        if (!block.isEmpty()) return;
        changed.put(block, block.getType());
        block.setType(Material.GLASS);
    }
}
