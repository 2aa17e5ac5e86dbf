/*
 * Keeps a match participant who is a guest rather than a team member, so it never counts as alive
 * and always reports zero kills and deaths. Its only real work is restoreState, which puts back
 * the state captured by MatchAbstractPlayer when the player joined and then moves the player out
 * of the arena. That method returns false only when the player is offline, and true once
 * restoration and teleporting have been attempted.
 */
package com.norsavo.phoenixduels.managers.matchs.match.player;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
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
        // Offline guests cannot be restored here, so the caller gets false and nothing is changed.
        Player bukkit = getBukkit();
        if (bukkit == null) {
            return false;
        }
        bukkit.setGameMode(oldGamemode);
        bukkit.setScoreboard(oldScoreboard);
        bukkit.setLevel(oldLevel);
        bukkit.setSaturation(oldSaturation);
        bukkit.setExp(oldExp);

        PlayerWrapper wrapper = Utilities.getNMSFactory().wrapPlayer(bukkit);

        wrapper.setArrowsInBody(0);

        InventoryUtil.clearPlayerActivePotions(bukkit);
        // Only when the configuration restores the last inventory is the current inventory wiped
        // and the cached inventory and potions put back; otherwise the guest keeps whatever it
        // holds now.
        if (Duels.getConfiguration().isMatchRestoreLastInventory()) {
            InventoryUtil.clearPlayerInventory(bukkit);
            PlayerData data = Duels.getPlayersManager().getCachedDataNow(bukkit);
            data.restoreInventory(bukkit);
            data.restorePotions(bukkit);
        }
        bukkit.setFireTicks(0);
        bukkit.setMaxHealth(oldMaxHealth);
        // Health is capped at the restored maximum, e.g. a snapshot of 20 with a restored max of
        // 10 sets health to 10.
        bukkit.setHealth(Math.min(oldHealth, bukkit.getMaxHealth()));
        bukkit.setFoodLevel(20);
        bukkit.setSaturation(0f);
        Optional<Location> lobbyLocation = PhoenixDuels.getLegacyInstance().getStorage().getLobbyLocation();
        // The lobby is preferred only once the match has left NOT_STARTED and the arena asks for
        // it; a missing lobby only sends a message and falls through to the saved location.
        if(match.getState() != MatchState.NOT_STARTED) {
            boolean teleportToLobby = match.getArena().isTeleportToLobby();
            if (teleportToLobby) {
                if (lobbyLocation.isPresent()) {
                    BukkitUtil.teleportPlayer(bukkit, lobbyLocation.get());
                    return true;
                } else {
                    Translations.send(bukkit, Translations.t("lobby-not-defined"));
                }
            }
        }
        boolean teleportLastLocation = BukkitUtil.teleportPlayer(bukkit, oldLocation);
        // If teleporting back to where the guest joined fails, the lobby is the fallback, with an
        // error message explaining why.
        if (!teleportLastLocation && lobbyLocation.isPresent()) {
            BukkitUtil.teleportPlayer(bukkit, lobbyLocation.get());
            Translations.send(bukkit, Translations.t("match.errors.teleport-last-position"));
        }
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
