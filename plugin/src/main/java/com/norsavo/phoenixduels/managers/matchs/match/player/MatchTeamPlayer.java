/*
 * Team member in an arena match that tracks kills, deaths, alive and disconnected status, a cage
 * and the last time it took player damage. restoreState ends the player's part in a started match:
 * it restores game mode, scoreboard, experience and health and, depending on configuration and
 * mode, the cached inventory, then moves the player away through returnFromArena. parkForReconnect
 * does a similar restore while the player stays in the match. markReconnected and setDisconnected
 * flip the status flags that isAlive reads. Online status and health are looked up through Bukkit
 * by unique id, giving false and zero for an offline player.
 */
package com.norsavo.phoenixduels.managers.matchs.match.player;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.internal.PlayerCage;
import com.norsavo.phoenixduels.internal.PlayerInventoryUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.ScoreboardSupport;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Collection;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

@Getter
public class MatchTeamPlayer extends MatchAbstractPlayer {

    private String name;
    private final MatchTeam team;
    private final PlayerCage cage;

    private int kills;
    private int deaths;

    /**
     * Volatile, so a value set on one thread is visible to readers on other threads.
     */
    @Setter
    private volatile long lastPlayerDamageMillis;

    /**
     * Every team player starts alive; the cage is built for this player but not created until
     * createCage is called.
     */
    public MatchTeamPlayer(MatchTeam team, Player player) {
        super(team.getMatch(), player);

        this.alive = true;
        this.name = player.getName();
        this.team = team;
        this.cage = new PlayerCage(this);
    }

    @Override
    public boolean restoreState() {

        // Nothing is restored before the match has started; the caller gets false, as it also does
        // for an offline player.
        if(!team.getMatch().isStarted())
            return false;

        Player bukkit = getBukkit();
        if(bukkit == null)
            return false;

        bukkit.setGameMode(oldGamemode);
        ScoreboardSupport.restoreScoreboard(bukkit, oldScoreboard);
        bukkit.setSaturation(oldSaturation);
        bukkit.setLevel(oldLevel);
        bukkit.setExp(oldExp);

        final PlayerWrapper playerWrapper = Utilities.getNMSFactory().wrapPlayer(bukkit);
        playerWrapper.setArrowsInBody(0);

        PlayerInventoryUtil.clearPlayerActivePotions(bukkit);

        boolean inventorySavingRequired = match.getMode().isInventorySavingRequired();

        // With restore off, the inventory is only emptied; with restore on and saving required, it
        // is emptied and refilled from the cache; with restore on and saving not required, it is
        // left as it is.
        if(!Duels.getConfiguration().isMatchRestoreLastInventory() || inventorySavingRequired)
            PlayerInventoryUtil.clearPlayerInventory(bukkit);

        PlayerData data = null;
        if(Duels.getConfiguration().isMatchRestoreLastInventory() && inventorySavingRequired) {
            data = Duels.getPlayersManager().getCachedDataNow(bukkit);

            data.restoreInventory(bukkit);
            data.restorePotions(bukkit);
        }

        // Saved in every case, with data left null unless the cached inventory was restored.
        Duels.getPlayersManager().saveAfterInventoryChange(bukkit, data);

        bukkit.setFireTicks(0);
        bukkit.setMaxHealth(oldMaxHealth);
        // Capped to the new maximum, because Bukkit rejects a health value above it.
        bukkit.setHealth(Math.min(oldHealth, bukkit.getMaxHealth()));
        bukkit.setFoodLevel(20);
        bukkit.setSaturation(0);

        returnFromArena(bukkit);

        return true;
    }

    /**
     * Puts the player back into their pre-match state and location, restoring the cached
     * inventory and potion effects if configured, while they stay part of the match.
     */
    public void parkForReconnect(Player player) {
        player.setGameMode(oldGamemode);
        ScoreboardSupport.restoreScoreboard(player, oldScoreboard);
        player.setLevel(oldLevel);
        player.setExp(oldExp);

        final PlayerWrapper playerWrapper = Utilities.getNMSFactory().wrapPlayer(player);
        playerWrapper.setArrowsInBody(0);

        PlayerInventoryUtil.clearPlayerActivePotions(player);
        // The inventory is always emptied here, whether or not a cached copy is put back
        // afterwards.
        PlayerInventoryUtil.clearPlayerInventory(player);

        if(Duels.getConfiguration().isMatchRestoreLastInventory()) {
            PlayerData data = Duels.getPlayersManager().getCachedDataNow(player);

            // Give clones so the cached inventory itself stays untouched
            ItemStack[] cached = data.getCachedInventory();
            if(cached != null) {
                ItemStack[] items = new ItemStack[cached.length];
                for (int i = 0; i < cached.length; i++)
                    items[i] = cached[i] == null ? null : cached[i].clone();

                Utilities.getNMSFactory().setInventoryContents(player.getInventory(), items);
            }

            Collection<PotionEffect> potions = data.getCachedPotionEffects();
            if(potions != null) {
                // Passing true forces each cached effect in, even if the player already has an
                // effect of that type.
                for(PotionEffect effect : potions)
                    player.addPotionEffect(effect, true);
            }
        }

        player.setFireTicks(0);
        player.setMaxHealth(oldMaxHealth);
        player.setHealth(Math.min(oldHealth, player.getMaxHealth()));
        player.setFoodLevel(20);
        // Unlike in restoreState, saturation ends at the old value instead of 0.
        player.setSaturation(oldSaturation);
        // Persist the restored player state
        player.saveData();

        returnFromArena(player);
    }

    /**
     * Sends the player to the lobby when the arena asks for that and a lobby is set. Otherwise,
     * after telling them if the lobby is missing, it sends them to their old location, falling
     * back to the lobby with a message if that asynchronous teleport fails. Unlike the guest
     * version, it does not check the match state.
     */
    private void returnFromArena(Player player) {
        Location lobbyLoc;
        boolean teleportToLobby = team.getMatch().getArena().isTeleportToLobby();
        Optional<Location> lobbyLocation = Duels.getStorage().getLobbyLocation();

        if(teleportToLobby) {
            if(lobbyLocation.isPresent()) {
                lobbyLoc = lobbyLocation.get();
                Duels.getScheduler().teleport(player, lobbyLoc);

                return;
            } else Translations.send(player, Translations.t("lobby-not-defined"));
        }

        Duels.getScheduler().teleport(player, oldLocation).thenAccept(success -> {
           if(!success && lobbyLocation.isPresent()) {
               Duels.getScheduler().teleport(player, lobbyLocation.get());
               Translations.send(player, Translations.t("match.errors.teleport-last-position"));
           }
        });
    }

    /**
     * Marks this player as connected and alive again.
     */
    public void markReconnected() {
        this.disconnected = false;
        this.alive = true;
    }

    public void createCage() {
        // Validate fails when the player is offline, before the cage is created.
        Validate.isTrue(getBukkit() != null, "Player is not online");
        this.cage.create();
    }

    @Override
    public void setDisconnected() {
        this.alive = false;
        this.disconnected = true;
    }

    public void destroyCage() {
        this.cage.destroy();
    }

    @Override
    public boolean isAlive() {
        // Both flags are needed: a disconnected player is never alive, even if alive is still
        // true.
        return !disconnected && alive;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uniqueId) != null;
    }

    public double getHealth() {
        Player player = Bukkit.getPlayer(uniqueId);

        return player == null ? 0 : player.getHealth();
    }

    public TeamColor getTeamColor() {
        return getTeam().getColor();
    }

    public int incrementKill() {
        // Returns the count from before the increment: with 2 kills it returns 2 and leaves 3.
        return kills++;
    }

    public int incrementDeath() {
        // Same post-increment rule as incrementKill.
        return deaths++;
    }
}
