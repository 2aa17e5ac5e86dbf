package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * Builds the cage that holds a player during the round countdown. A match uses the default one
 * unless an add-on sets another.
 */
public interface CageProvider {

    /**
     * @return the blocks changed, each with the material it had before; null when none
     */
    Map<Block, Material> createCage(MatchTeamPlayer player);

    /**
     * Puts back the blocks createCage reported.
     */
    void destroyCage(MatchTeamPlayer player, Map<Block, Material> blocks);
}
