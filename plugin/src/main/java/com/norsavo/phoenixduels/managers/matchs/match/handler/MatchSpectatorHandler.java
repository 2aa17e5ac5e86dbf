package com.norsavo.phoenixduels.managers.matchs.match.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.configurations.others.SpectatorHotbarConfiguration;
import com.norsavo.phoenixduels.internal.PlayerInventoryUtil;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.handler.spectator.SpectatorEngine;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

/**
 * Keeps the spectators of a match: guests watching it and team players who died in the current
 * round. Spectators are flying ghosts that the fighters cannot see, and they cannot hurt anyone,
 * be hurt, build or touch items. The premium spectator engine replaces the ghost handling when it
 * is selected and available. Destroyed last, after the players were restored.
 */
public class MatchSpectatorHandler extends MatchComponentHandler implements Listener {

    private final Set<UUID> spectators = new HashSet<>();
    private final SpectatorEngine engine;

    public MatchSpectatorHandler(ArenaMatch match) {
        super(match);
        this.engine = Duels.getConfiguration().getMatchSpectatorEngine() == SettingsConfiguration.SpectatorEngineType.DEFAULT
                && Duels.getPremiumModule() != null ? Duels.getPremiumModule().createSpectatorEngine() : null;
    }

    public boolean isSpectating(Player player) {
        return spectators.contains(player.getUniqueId());
    }

    /**
     * @param existingParticipant whether the player already belongs to the match (a dead team
     *                            player) rather than being a guest
     * @param allowFlight         whether the spectator may fly over the arena
     */
    public void joinSpectator(Player player, boolean existingParticipant, boolean allowFlight) {
        if (!spectators.add(player.getUniqueId()))
            return;

        // A guest's own inventory is kept aside, as the players' is at the start, for
        // MatchGuestPlayer.restoreState to give back; only then is there room for the hotbar.
        boolean emptied = existingParticipant;
        if (!existingParticipant && Duels.getConfiguration().isMatchRestoreLastInventory()) {
            PlayerData data = Duels.getPlayersManager().getCachedDataNow(player);
            data.cacheInventory(player);
            data.cachePotionEffects(player);
            PlayerInventoryUtil.clearPlayerInventory(player);
            emptied = true;
        }

        if (engine != null) {
            engine.join(match, player, existingParticipant);
            return;
        }

        player.setGameMode(GameMode.ADVENTURE);
        player.setFireTicks(0);
        Duels.getGhostHandler().setGhost(player, true);
        if (allowFlight) {
            player.setAllowFlight(true);
            player.setFlying(true);
        }
        if (emptied && hotbar().isEnabled())
            hotbar().getItems().values().forEach(item -> player.getInventory().setItem(item.getSlot(), ItemBuilder.of(item.getMaterial().parseItem())
                    .setDisplayName(item.getDisplayName())
                    .setLore(item.getLore())
                    .setNbtTag(ModesManager.MATCH_ITEM_TAG, "true").build()));
    }

    private static String colored(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    private static SpectatorHotbarConfiguration hotbar() {
        return (SpectatorHotbarConfiguration) MenuRegistry.getInstance().getConfiguration("spectator_hotbar");
    }

    public void leaveSpectator(Player player) {
        if (!spectators.remove(player.getUniqueId()))
            return;

        if (engine != null) {
            engine.leave(match, player);
            return;
        }

        Duels.getGhostHandler().setGhost(player, false);
        if (player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR) {
            player.setFlying(false);
            player.setAllowFlight(false);
        }
    }

    @Override
    protected void onCreate() {
        Duels.getEventBus().registerListener(this);
    }

    @Override
    protected void onTick() {
    }

    /**
     * Everyone still spectating stops, even if the handler was never created.
     */
    @Override
    protected void onDestroy() {
        for (UUID uniqueId : new ArrayList<>(spectators)) {
            Player player = Bukkit.getPlayer(uniqueId);
            if (player != null)
                leaveSpectator(player);
        }
        spectators.clear();
        Duels.getEventBus().unregisterListener(this);
    }

    @Override
    protected void onDispose() {
    }

    private boolean isSpectator(Entity entity) {
        return entity instanceof Player && spectators.contains(entity.getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onDamage(EntityDamageEvent event) {
        if (isSpectator(event.getEntity())) {
            event.setCancelled(true);
            return;
        }
        if (event instanceof EntityDamageByEntityEvent) {
            Entity damager = ((EntityDamageByEntityEvent) event).getDamager();
            if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Entity)
                damager = (Entity) ((Projectile) damager).getShooter();
            if (isSpectator(damager))
                event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(PlayerInteractEvent event) {
        if (!isSpectator(event.getPlayer()))
            return;
        event.setCancelled(true);
        // Using a hotbar item, known by its name, runs its actions, e.g. opening the menu of the fighters.
        String name = event.getItem() == null || !event.getItem().hasItemMeta() ? null : event.getItem().getItemMeta().getDisplayName();
        hotbar().getItems().values().stream().filter(item -> colored(item.getDisplayName()).equals(name)).findFirst().ifPresent(item ->
                ActionsFacade.executeSerializedActions(Actions.getFactory(), match.getPlugin(), item.getActions(), event.getPlayer()));
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPlace(BlockPlaceEvent event) {
        if (isSpectator(event.getPlayer()))
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onDrop(PlayerDropItemEvent event) {
        if (isSpectator(event.getPlayer()))
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPickup(PlayerPickupItemEvent event) {
        if (isSpectator(event.getPlayer()))
            event.setCancelled(true);
    }
}
