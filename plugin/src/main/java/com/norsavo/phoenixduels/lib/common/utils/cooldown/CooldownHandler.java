package com.norsavo.phoenixduels.lib.common.utils.cooldown;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Per-player cooldowns, kept as the time each one expires.
 */
public class CooldownHandler {

    private final Map<UUID, Long> expirations = new ConcurrentHashMap<>();

    public boolean haveCooldown(Player player) {
        Long expiration = expirations.get(player.getUniqueId());
        if (expiration == null) return false;
        if (expiration > System.currentTimeMillis()) return true;
        expirations.remove(player.getUniqueId(), expiration);
        return false;
    }

    /**
     * Starts a cooldown of the given seconds, replacing any running one.
     */
    public void addCooldown(Player player, double seconds) {
        expirations.put(player.getUniqueId(), System.currentTimeMillis() + (long) (seconds * 1000));
    }

    /**
     * True, and starts the cooldown, when none is running; false while one is.
     */
    public synchronized boolean checkAndUseCooldown(Player player, double seconds) {
        if (haveCooldown(player)) return false;
        addCooldown(player, seconds);
        return true;
    }
}
