/*
 * Ends a round and decides whether the match goes on. start advances the round counter and moves
 * to ROUND_START when rounds remain and at least two teams still have connected players, otherwise
 * to FINISHED, then refreshes the scoreboard. stop blanks titles and action bars, clears combat
 * leftovers on players and takes them out of spectator mode, restoring cached inventories between
 * rounds when the mode keeps inventories. It then disposes every match handler and can regenerate
 * the arena.
 */
package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.PlayerInventoryUtil;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RoundEndMatchPhase extends AbstractMatchPhase {

    public RoundEndMatchPhase(ArenaMatch match, MatchState oldState) {
        super(match, oldState);
    }

    @Override
    public MatchState getState() {
        return MatchState.ROUND_END;
    }

    @Override
    public void start() {
        // Done before the rounds-left check, so that check sees the advanced round.
        match.setCurrentRound(match.getCurrentRound() + 1);

        if(match.getRoundsLeft() > 0 && getConnectedTeams().size() >= 2)
            changeState(MatchState.ROUND_START);
        else  changeState(MatchState.FINISHED);

        match.getScoreboardHandler().refresh();
    }

    @Override
    public void tick() {

    }

    @Override
    public void stop() {
        // A title and an action bar that hold only a colour code replace whatever text was still
        // shown.
        sendTitleToPlayers("§a", "§a", 0, 1, 0);
        sendActionBarToPlayers("§a");

        // Same test as in start, run again here, so it reflects the teams still connected when the
        // phase stops.
        if(match.getRoundsLeft() > 0 && getConnectedTeams().size() >= 2) {

            // Only team players are prepared for the next round; fire is put out on this path but
            // not on the finishing one.
            for(MatchAbstractPlayer abstractPlayer : getTeamsConnectedPlayers()) {
                final Player player = abstractPlayer.getBukkit();
                if (player == null)
                    continue;

                final PlayerWrapper playerWrapper = Utilities.getNMSFactory().wrapPlayer(player);
                player.setItemInUseTicks(0);
                player.setFireTicks(0);
                playerWrapper.setArrowsInBody(0);

                if(match.getSpectatorHandler().isSpectating(player))
                    match.getSpectatorHandler().leaveSpectator(player);

                if(match.getMode().isKeepInventoryEnabled()) {
                    PlayerData playerData = Duels.getPlayersManager().getCachedDataNow(player);

                    final ItemStack[] cachedInventory = playerData.getPlayerHolder().getCachedInventory();
                    // Without a cached copy, the player keeps the items they already hold; with
                    // one, the inventory is emptied before the copy is written in.
                    if(cachedInventory != null) {
                        PlayerInventoryUtil.clearPlayerInventory(player);
                        Utilities.getNMSFactory().setInventoryContents(player.getInventory(), cachedInventory);
                    }
                }
            }
        } else {

            // Finishing path: every connected player is taken out of spectating and has arrows and
            // item use cleared, with no change to the inventory.
            for(MatchAbstractPlayer abstractPlayer : getConnectedPlayers()) {
                final Player player = abstractPlayer.getBukkit();
                if (player == null)
                    continue;

                final PlayerWrapper playerWrapper = Utilities.getNMSFactory().wrapPlayer(player);
                player.setItemInUseTicks(0);
                playerWrapper.setArrowsInBody(0);

                if(match.getSpectatorHandler().isSpectating(player))
                    match.getSpectatorHandler().leaveSpectator(player);
            }

        }
        // Every handler is disposed after the players are reset, whichever path was taken.
        match.getHandlers().values().forEach(MatchComponentHandler::dispose);

        if(match.isPostRoundRegeneration()) {
            match.setArenaAlreadyCleared(false);
            match.regenArena();
        }
    }
}
