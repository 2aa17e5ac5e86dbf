package com.norsavo.phoenixduels.managers.matchs.match.handler.spectator;

import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;

import org.bukkit.entity.Player;

/**
 * Decides how a spectator looks and behaves. The premium module may supply one; without it the
 * spectator handler keeps spectators as flying ghosts.
 */
public interface SpectatorEngine {

    void join(ArenaMatch match, Player player, boolean existingParticipant);

    void leave(ArenaMatch match, Player player);
}
