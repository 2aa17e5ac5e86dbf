/*
 * Keeps the block-to-material map a cage provider returns after building a cage, so that map can
 * be handed back to a provider for removal. Each call uses the match's provider, or a new
 * DefaultCageProvider when the match has none.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * Builds and removes a cage around a match player.
 */
public class PlayerCage {

    private final MatchTeamPlayer player;
    private final Map<Block, Material> cageBlocks = new HashMap<>();

    public PlayerCage(MatchTeamPlayer player) {
        this.player = player;
    }

    /**
     * Creates a cage around the player.
     */
    public void create() {
        // Removes any earlier cage first, so calling create twice leaves only one cage.
        destroy();

        CageProvider provider = getCageProvider();
        Map<Block, Material> createdBlocks = provider.createCage(player);
        if (createdBlocks != null) {
            cageBlocks.putAll(createdBlocks);
        }
    }

    /**
     * Destroys the cage through the cage provider.
     */
    public void destroy() {
        CageProvider provider = getCageProvider();
        // The provider is called only when blocks were recorded, and a null result from createCage
        // records nothing.
        if (!cageBlocks.isEmpty()) {
            provider.destroyCage(player, cageBlocks);
        }
        cageBlocks.clear();
    }

    private CageProvider getCageProvider() {
        CageProvider provider = player.getTeam().getMatch().getCageProvider();
        if (provider != null) {
            return provider;
        }
        return new DefaultCageProvider();
    }
}
