/*
 * Keeps match players inside the arena's battle region during ROUND_START and ROUND_IN_PROGRESS.
 * Moves by players, and by vehicles carrying players, go through enforceBoundary. Below the region
 * floor it may kill the player, when floor kill is configured and the mode has no bridge or bed
 * fight rule. Outside the region it pushes or teleports the player back toward the clamped edge
 * and records when they left; onTick then damages anyone who stays outside for more than three
 * seconds. Teleports to another world or out of the region are cancelled, except same-world
 * consumable teleports, which are redirected, and the handler's own recovery teleports.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.cooldown.CooldownHandler;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.rule.Rules;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.util.Vector;

public class MatchRegionHandler extends MatchComponentHandler implements Listener {
    private final Region region;
    private final CooldownHandler cooldown;
    /**
     * Maps each player's UUID to the time in milliseconds when they were first seen outside. The
     * concurrent map allows entries to be removed while onTick iterates over them.
     */
    private final Map<UUID, Long> timeOutsideRegion = new ConcurrentHashMap<>();
    private int delta;
    /** Set while this handler itself moves a player back across worlds. */
    private boolean recovering;

    public MatchRegionHandler(ArenaMatch match) {
        super(match);
        this.region = this.match.getArena().getBattleRegion();
        this.cooldown = new CooldownHandler();
    }

    @Override
    public void onCreate() {
        Duels.getEventBus().registerListener(this);
    }

    @Override
    public void onTick() {
        // Post-increment tests the old value, so the body runs on ticks 0, 20, 40 and so on.
        if (delta++ % 20 == 0) {
            for (Map.Entry<UUID, Long> entry : timeOutsideRegion.entrySet()) {
                Player player = Bukkit.getPlayer(entry.getKey());
                // Entries for players who went offline, left the match or disconnected are pruned
                // instead of damaged.
                if (player == null) {
                    timeOutsideRegion.remove(entry.getKey());
                    continue;
                }

                MatchTeamPlayer teamPlayer = match.getTeamPlayer(player);
                if (teamPlayer == null || teamPlayer.isDisconnected()) {
                    timeOutsideRegion.remove(entry.getKey());
                    continue;
                }

                long currentTime = System.currentTimeMillis();
                // After a three-second grace period, damage grows by 0.5 per second of extra time.
                // For example, 5000 ms outside gives (5000-3000)/1000 = 2.0 s and 1.0 damage. The
                // start time is not reset while the player stays outside, so each hit is larger
                // than the last until the cap.
                if (currentTime > entry.getValue() + 3000L) {
                    double timeInSec = (double) (currentTime - entry.getValue() - 3000L) / 1000;
                    double damage = 0.5 * timeInSec;
                    // The cap of 20 is reached at 40 seconds past the grace period, which is 43
                    // seconds outside.
                    if (damage > 20) damage = 20;

                    player.damage(damage);

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        timeOutsideRegion.clear();
        // Unlike onDispose, this also unregisters the listener.
        Duels.getEventBus().unregisterListener(this);
    }

    @Override
    public void onDispose() {
        timeOutsideRegion.clear();
    }

    @EventHandler
    protected void onPlayerMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();

        // Skip events where the position did not change
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) return;

        enforceBoundary(event.getPlayer(), event.getPlayer());
    }

    @EventHandler
    protected void onVehicleMove(VehicleMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();

        // Skip events where the position did not change
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) return;

        Entity vehicle = event.getVehicle();
        // Vehicles with no player passenger are not confined.
        if (!(vehicle.getPassenger() instanceof Player)) return;
        enforceBoundary(vehicle, (Player) vehicle.getPassenger());
    }

    private void enforceBoundary(Entity vessel, Player player) {
        // With no battle region, nothing is enforced.
        if (region == null) return;

        if (match.getState() != MatchState.ROUND_IN_PROGRESS
                && match.getState() != MatchState.ROUND_START) return;

        MatchTeamPlayer teamPlayer = match.getTeamPlayer(player);
        if (teamPlayer == null || teamPlayer.isDisconnected()) return;
        if (player.getGameMode() == GameMode.SPECTATOR
                || match.isSpectating(player)) return;

        // Falling into the void
        double yLevel = region.getMinimumPosition().getY();
        // Falling below the region's minimum Y is handled before confinement and always returns,
        // even when floor kill is disabled.
        if (vessel.getLocation().getY() < yLevel) {
            // Bridge and bed fight modes skip the floor kill
            if (match.getMode().containsRule(Rules.BRIDGE)
                    || match.getMode().containsRule(Rules.BED_FIGHT)) return;

            if (Duels.getConfiguration().isMatchFloorKillEnabled()) {
                match.handlePlayerDeath(player);
            }
            return;
        }

        // Confinement
        if (!intersectsRegion(vessel)) {
            // Lower Y values have already returned above, so this only matches a vessel exactly at
            // floor height, which TOUCH_VOID_DIE modes leave alone.
            if (vessel.getLocation().getY() <= region.getMinimumPosition().getY()) {
                if (match.getMode().containsRule(Rules.TOUCH_VOID_DIE)) return;
            }

            // Only the first time outside is stored, so onTick measures continuous time outside;
            // re-entering clears it in the else branch below.
            if (!timeOutsideRegion.containsKey(player.getUniqueId())) {
                timeOutsideRegion.put(player.getUniqueId(), System.currentTimeMillis());
            }

            Location location = region.adjustToBoundary(vessel.getLocation());
            boolean disableArenaKnockback = Duels.getFeatureToggles().isDisableArenaKnockback();

            // When the clamped point is in another world, the vessel is sent to the player's spawn
            // if one is set, otherwise one block below that point. The recovering flag lets
            // onPlayerTeleport pass this move through, and finally resets the flag even if
            // teleport throws.
            if (!location.getWorld().equals(vessel.getWorld())) {
                recovering = true;
                try {
                    if (teamPlayer.getSpawnLocation() == null) {
                        vessel.teleport(location.clone().add(0, -1, 0));
                    } else {
                        vessel.teleport(teamPlayer.getSpawnLocation());
                    }
                } finally {
                    recovering = false;
                }
            } else if (location.distanceSquared(vessel.getLocation()) > 50.0) {
                vessel.teleport(location.clone().add(0, -1, 0));
            } else if (!disableArenaKnockback) {
                // validate it to prevent NaN
                Vector direction = location.toVector().subtract(vessel.getLocation().toVector());
                // Below a squared length of 0.001, about 0.03 blocks, normalizing is skipped; the
                // normalized vector is scaled to 0.3 and added to the current velocity.
                if (direction.lengthSquared() > 0.001) {
                    direction.normalize();
                    direction.multiply(0.3);
                    vessel.setVelocity(vessel.getVelocity().add(direction));
                }
            }

            // Send a warn message
            if (teamPlayer.isAlive()) {
                // The warning goes only to living team players and is throttled by a 3.0 cooldown
                // per player.
                if (cooldown.checkAndUseCooldown(player, 3.0)) {
                    Translations.send(player, Translations.t("cant-cross-boundaries"));
                }
            }
        } else {
            timeOutsideRegion.remove(player.getUniqueId());
        }
    }

    private boolean intersectsRegion(Entity entity) {
        // Players use the region's Player overload; other entities are tested at their feet and at
        // their head height. Both fall back to the column test.
        if (entity instanceof Player) {
            return region.intersects((Player) entity)
                    || isWithinSideBounds(entity.getLocation());
        } else {
            return region.intersects(entity.getLocation())
                    || region.intersects(entity.getLocation().add(0, entity.getHeight(), 0))
                    || isWithinSideBounds(entity.getLocation());
        }

    }

    /**
     * A column test: block X and Z lie within the region's footprint and block Y is at or above
     * its floor, with no upper limit. For example, min (0,60,0) and max (10,80,10) accept block
     * (5,120,5). Another world always fails.
     */
    private boolean isWithinSideBounds(Location location) {
        if (!location.getWorld().equals(region.getWorld())) return false;

        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();

        int X = location.getBlockX();
        int Z = location.getBlockZ();

        return (X >= min.getX() && X <= max.getX())
                && (Z >= min.getZ() && Z <= max.getZ())
                && (location.getBlockY() >= min.getY());
    }

    @EventHandler
    protected void onPlayerTeleport(PlayerTeleportEvent event) {
        // Recovery teleports made by enforceBoundary are let through.
        if (recovering) return;
        Player player = event.getPlayer();
        Location to = event.getTo();

        if (player.getGameMode() == GameMode.SPECTATOR
                || match.isSpectating(player)) return;

        // Ignore teleports without a destination
        if (to == null) return;

        MatchTeamPlayer teamPlayer = match.getTeamPlayer(player);
        if (teamPlayer == null || teamPlayer.isDisconnected()) return;

        // Consumable teleports inside the same world are pulled back to the region boundary
        if ("CONSUMABLE_EFFECT".equals(event.getCause().name()) || "CHORUS_FRUIT".equals(event.getCause().name())) {
            if (region != null
                    && event.getFrom().getWorld().equals(to.getWorld())
                    && !region.intersects(to)) {
                event.setTo(region.adjustToBoundary(to, 1.5));
                return;
            }
        }

        // && binds tighter than ||, so this cancels any cross-world teleport, and a same-world
        // teleport outside the region only when a region exists.
        if (!event.getFrom().getWorld().equals(to.getWorld())
                || region != null && !region.intersects(to)) {
            event.setCancelled(true);
            Translations.send(player, Translations.t("cant-cross-boundaries"));
        }
    }
}
