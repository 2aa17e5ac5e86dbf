/*
 * Guest in an arena match who is never counted as alive and always reports zero kills and deaths.
 * restoreState returns the player to what they had before joining: game mode, scoreboard, level,
 * experience and health, plus, if configured, the inventory and potions cached in their player
 * data. It then sends them to the lobby when the match has begun and the arena asks for that, and
 * otherwise back to where they stood, using the lobby as a fallback if that teleport fails.
 */
package com.norsavo.phoenixduels.managers.matchs.match.player;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.PlayerInventoryUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.ScoreboardSupport;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class MatchGuestPlayer extends MatchAbstractPlayer {

    public MatchGuestPlayer(ArenaMatch match, Player player) {
        super(match, player);
    }

    @Override
    public boolean restoreState() {

        Player bukkit = getBukkit();
        // An offline player is left untouched and false is returned; any online player gets true.
        if(bukkit == null)
            return false;

        bukkit.setGameMode(oldGamemode);
        ScoreboardSupport.restoreScoreboard(bukkit, oldScoreboard);
        bukkit.setLevel(oldLevel);
        bukkit.setSaturation(oldSaturation);
        bukkit.setExp(oldExp);

        final PlayerWrapper playerWrapper = Utilities.getNMSFactory().wrapPlayer(bukkit);
        playerWrapper.setArrowsInBody(0);

        PlayerInventoryUtil.clearPlayerActivePotions(bukkit);

        // With the setting on, the inventory is emptied, the cached items and potions are put back
        // and the player data is saved; with it off, the player keeps what they currently hold.
        if(Duels.getConfiguration().isMatchRestoreLastInventory()) {
            PlayerInventoryUtil.clearPlayerInventory(bukkit);
            PlayerData data = Duels.getPlayersManager().getCachedDataNow(bukkit);
            data.restoreInventory(bukkit);
            data.restorePotions(bukkit);
            Duels.getPlayersManager().saveAfterInventoryChange(bukkit, data);
        }

        bukkit.setFireTicks(0);
        bukkit.setMaxHealth(oldMaxHealth);
        // Max health is set first and health is capped to it, because Bukkit rejects health above
        // the maximum; an old health of 20 with an old maximum of 10 ends at 10.
        bukkit.setHealth(Math.min(oldHealth, bukkit.getMaxHealth()));
        bukkit.setFoodLevel(20);
        bukkit.setSaturation(0);

        Optional<Location> lobbyLocation = PhoenixDuels.getLegacyInstance().getStorage().getLobbyLocation();

        // A match that never started skips the lobby branch and sends the guest back to their old
        // location.
        if(match.getState() != MatchState.NOT_STARTED) {

            boolean teleportToLobby = match.getArena().isTeleportToLobby();

            if(teleportToLobby) {

                if(lobbyLocation.isPresent()) {
                    Duels.getScheduler().teleport(bukkit, lobbyLocation.get());

                    return true;
                } else Translations.send(bukkit, Translations.t("lobby-not-defined"));
            }
        }

        // The teleport completes asynchronously; only when it reports failure and a lobby exists
        // is the player moved there and told why.
        Duels.getScheduler().teleport(bukkit, oldLocation).thenAccept(success -> {
            if (!success && lobbyLocation.isPresent()) {
                Duels.getScheduler().teleport(bukkit, lobbyLocation.get());
                Translations.send(bukkit, Translations.t("match.errors.teleport-last-position"));
            }
        });
        return true;
    }

    @Override
    public boolean isAlive() {
        return false;
    }

    @Override
    public int getKills() {
        return 0;
    }

    @Override
    public int getDeaths() {
        return 0;
    }
}
