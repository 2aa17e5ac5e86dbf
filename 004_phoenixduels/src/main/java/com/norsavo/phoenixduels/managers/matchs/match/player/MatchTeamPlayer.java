/*
 * Represents a player who belongs to one team of a match, tracking alive state, kills, deaths and
 * a personal cage built around the player before the round starts. It builds on the join-time
 * snapshot in MatchAbstractPlayer and, in restoreState, puts that snapshot back and sends the
 * player to the lobby or the saved location. Cage creation needs the player online, and
 * RoundStartMatchPhase creates the cage during setup and destroys it when the round begins. Health
 * and online checks look the player up by unique id on each call, so they stay correct after a
 * disconnect.
 */
package com.norsavo.phoenixduels.managers.matchs.match.player;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.internal.PlayerCage;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Optional;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

@Getter
public class MatchTeamPlayer extends MatchAbstractPlayer {

    private String name;
    private final MatchTeam team;
    private final PlayerCage cage;
    private int kills;
    private int deaths;
    public MatchTeamPlayer(MatchTeam team, Player player) {
        super(team.getMatch(), player);
        // A team player starts alive; setDisconnected and the inherited setter are the ways this
        // flips to false.
        this.alive = true;
        this.name = player.getName();
        this.team = team;
        // The cage is given this player so it can find where to build around the player when
        // create is called.
        this.cage = new PlayerCage(this);
    }

    @Override
    public boolean restoreState() {
        // Restoration happens only for a started match; otherwise false is returned and the player
        // is left untouched.
        if (match.isStarted()) {
            Player bukkit = getBukkit();
            if (bukkit == null) {
                return false;
            }
            bukkit.setGameMode(oldGamemode);
            bukkit.setScoreboard(oldScoreboard);
            bukkit.setSaturation(oldSaturation);
            bukkit.setLevel(oldLevel);
            bukkit.setExp(oldExp);

            PlayerWrapper wrapper = Utilities.getNMSFactory().wrapPlayer(bukkit);
            wrapper.setArrowsInBody(0);
            InventoryUtil.clearPlayerActivePotions(bukkit);
            boolean inventorySavingRequired = match.getMode().isInventorySavingRequired();
            // With the configuration flag off, the inventory is always cleared. With the flag on
            // and a mode that does not need inventory saving, the inventory is neither cleared nor
            // restored. With both on, it is cleared and then the cached inventory and potions are
            // restored.
            if (!Duels.getConfiguration().isMatchRestoreLastInventory() || inventorySavingRequired) {
                InventoryUtil.clearPlayerInventory(bukkit);
            }
            if (Duels.getConfiguration().isMatchRestoreLastInventory() && inventorySavingRequired) {
                PlayerData data = Duels.getPlayersManager().getCachedDataNow(bukkit);
                data.restoreInventory(bukkit);
                data.restorePotions(bukkit);
            }
            bukkit.setFireTicks(0);
            bukkit.setMaxHealth(oldMaxHealth);
            // Caps health at the restored maximum, so a stored 20 with a max of 16 becomes 16.
            bukkit.setHealth(Math.min(oldHealth, bukkit.getMaxHealth()));
            bukkit.setFoodLevel(20);
            bukkit.setSaturation(0);
            boolean teleportToLobby = team.getMatch().getArena().isTeleportToLobby();
            Optional<Location> lobbyLocation = Duels.getStorage().getLobbyLocation();
            // Unlike guests, the lobby preference here does not depend on the match state; when no
            // lobby is defined, the player gets a message and is sent to the saved location
            // instead.
            if (teleportToLobby) {
                if (lobbyLocation.isPresent()) {
                    BukkitUtil.teleportPlayer(bukkit, lobbyLocation.get());
                    return true;
                } else {
                    Translations.send(bukkit, Translations.t("lobby-not-defined"));
                }
            }
            boolean teleportLastLocation = BukkitUtil.teleportPlayer(bukkit, oldLocation);
            if (!teleportLastLocation && lobbyLocation.isPresent()) {
                BukkitUtil.teleportPlayer(bukkit, lobbyLocation.get());
                Translations.send(bukkit, Translations.t("match.errors.teleport-last-position"));
            }
            return true;
        }
        return false;
    }

    public void createCage() {
        // Building a cage needs an online player, so this throws rather than building around
        // nobody.
        Validate.isTrue(getBukkit() != null, "Player is not online");
        cage.create();
    }

    @Override
    public void setDisconnected() {
        this.alive = false;
        this.disconnected = true;
    }

    public void destroyCage() {
        cage.destroy();
    }

    @Override
    public boolean isAlive() {
        // Both flags must agree: a disconnected player is never alive even if alive was later set
        // back to true.
        return !disconnected && alive;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uniqueId) != null;
    }

    public double getHealth() {
        Player player = Bukkit.getPlayer(uniqueId);
        // Offline players report 0 health instead of failing.
        return player == null ? 0 : player.getHealth();
    }

    public TeamColor getTeamColor() {
        return getTeam().getColor();
    }

    public int incrementKill() {
        // Post-increment returns the count before the kill, e.g. with kills at 2 it returns 2 and
        // leaves kills at 3.
        return kills++;
    }
    public int incrementDeath() {
        return deaths++;
    }
}
