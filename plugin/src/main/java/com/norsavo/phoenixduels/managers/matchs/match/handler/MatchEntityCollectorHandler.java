/*
 * Tracks entities that belong to one match, keyed by UUID, so they can be removed when the match
 * is torn down. While created, it listens for ender pearl launches by match players, records each
 * pearl, and polls once a second to drop pearls that have died or become invalid. onDestroy
 * delegates to onDispose, which removes every tracked entity still alive, clears the map and
 * unregisters the listener.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class MatchEntityCollectorHandler extends MatchComponentHandler implements Listener {
    /**
     * Written by the pearl handler and by the scheduler task, which Bukkit runs on the main server
     * thread.
     */
    private Map<UUID, Entity> entities = new HashMap<>();

    public MatchEntityCollectorHandler(ArenaMatch match) {
        super(match);
    }

    @Override
    public void onCreate() {
        Duels.getEventBus().registerListener(this);
    }

    @Override
    public void onTick() {
    }

    @Override
    public void onDestroy() {
        onDispose();
    }

    @Override
    protected void onDispose() {
        // Nothing is cleaned up while the base class's created flag is false.
        if (!created) return;

        // Remove entities
        for (Entity entity : entities.values()) {
            // Entities that are already dead are skipped rather than removed a second time.
            if (!entity.isDead()) {
                entity.remove();
            }
        }
        entities.clear();

        Duels.getEventBus().unregisterListener(this);
    }

    public void registerEntity(Entity entity) {
        // Registration is ignored until the created flag is set, and dead entities are never
        // stored.
        if (!created) return;

        if (!entity.isDead()) {
            entities.put(entity.getUniqueId(), entity);
        }
    }

    @EventHandler
    public void onEnderPearlThrow(ProjectileLaunchEvent event) {
        Projectile projectile = event.getEntity();
        if (projectile instanceof EnderPearl) {
            Player player = (Player) projectile.getShooter();
            if (player == null) return;
            // Only pearls from players that pass the base class's isEventValid check are tracked.
            if (!isEventValid(player)) return;

            // Track the pearl until it is gone so it can be removed with the match
            entities.put(projectile.getUniqueId(), projectile);
            // Waits 20 ticks and then checks every 20 ticks, about once a second, until the pearl
            // is dead or invalid; it then removes the pearl's entry and cancels itself.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (projectile.isDead() || !projectile.isValid()) {
                        entities.remove(projectile.getUniqueId());
                        cancel();
                    }
                }
            }.runTaskTimer(PhoenixDuels.getLegacyInstance().getOriginal(), 20, 20);
        }
    }

    /**
     * Unlike registerEntity, this does not check the created flag.
     */
    public void unregisterEntity(Entity entity) {
        entities.remove(entity.getUniqueId());
    }

    public boolean isRegistered(Entity entity) {
        return entities.containsKey(entity.getUniqueId());
    }
}
