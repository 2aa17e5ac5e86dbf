/*
 * Captures a player's scoreboard, game mode, location, level, saturation, experience and health at
 * the moment they join a match, so subclasses can put it back in restoreState. It stores the
 * unique id rather than the player object, and getBukkit looks the player up each time, returning
 * null once the player is offline. Alive state depends on two flags, alive and disconnected, and
 * setDisconnected clears one and sets the other. The type checks and casts let callers treat team
 * players and guests differently without instanceof checks of their own.
 */
package com.norsavo.phoenixduels.managers.matchs.match.player;

import com.norsavo.phoenixduels.api.match.players.MatchPlayer;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.Metadatable;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

@Getter
public abstract class MatchAbstractPlayer extends Metadatable implements MatchPlayer {

    protected final ArenaMatch match;
    protected final UUID uniqueId;
    protected final String name;

    /**
     * The spawn location stays null until set; the round start phase removes guests whose spawn is
     * still null.
     */
    @Setter
    private Location spawnLocation;
    @Setter
    protected boolean alive;
    protected boolean disconnected;

    protected final Scoreboard oldScoreboard;
    protected final GameMode oldGamemode;
    protected final Location oldLocation;
    protected final int oldLevel;
    protected final float oldSaturation;
    protected final float oldExp;
    protected final double oldMaxHealth;
    protected final double oldHealth;

    public MatchAbstractPlayer(ArenaMatch match, Player player) {
        PlayerWrapper wrapper = Utilities.getNMSFactory().wrapPlayer(player);
        this.match = match;
        this.uniqueId = player.getUniqueId();
        this.name = player.getName();
        this.oldScoreboard = player.getScoreboard();
        this.oldLocation = player.getLocation();
        this.oldGamemode = player.getGameMode();
        this.oldLevel = player.getLevel();
        this.oldSaturation = player.getSaturation();
        this.oldExp = player.getExp();
        // The maximum health snapshot is the base attribute read through the version wrapper, not
        // the current maximum, so temporary modifiers are left out of it.
        this.oldMaxHealth = wrapper.getBaseAttributeValue(PlayerWrapper.Attribute.GENERIC_MAX_HEALTH);
        // Health is capped at that base maximum, e.g. 30 health under a boosted max with a base of
        // 20 is stored as 20.
        this.oldHealth = Math.min(player.getHealth(), this.oldMaxHealth);
    }

    public Player getBukkit() {
        return Bukkit.getPlayer(uniqueId);
    }

    public OfflinePlayer getOfflineBukkit() {
        return Bukkit.getOfflinePlayer(uniqueId);
    }

    public abstract boolean restoreState();
    public void setDisconnected() {
        this.alive = false;
        this.disconnected = true;
    }

    @Override
    public boolean isAlive() {
        // A player is alive only while alive is true and the player has not disconnected.
        return !disconnected && alive;
    }

    public MatchTeamPlayer asTeamPlayer() {
        // Returns null for guests, so callers must check isTeamPlayer or null before using the
        // result.
        return isTeamPlayer() ? (MatchTeamPlayer) this : null;
    }

    public MatchGuestPlayer asGuestPlayer() {
        return isGuestPlayer() ? (MatchGuestPlayer) this : null;
    }

    public boolean isTeamPlayer() {
        return this instanceof MatchTeamPlayer;
    }

    public boolean isGuestPlayer() {
        return this instanceof MatchGuestPlayer;
    }
}
