/*
 * Checks that CooldownHandler blocks a player while a cooldown runs, keeps cooldowns per player,
 * and frees the player once the time has passed.
 */
package com.norsavo.phoenixduels.lib.common.utils.cooldown;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CooldownHandlerTest {

    /**
     * A dynamic proxy answers getUniqueId with the given id and returns null for every other
     * method, so the handler can only tell players apart by UUID.
     */
    private static Player player(UUID id) {
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class},
                (proxy, method, args) -> method.getName().equals("getUniqueId") ? id : null);
    }

    @Test
    void blocksUntilItExpiresAndThenFrees() throws Exception {
        CooldownHandler cooldowns = new CooldownHandler();
        Player alex = player(UUID.randomUUID()), steve = player(UUID.randomUUID());

        // The first use starts a 0.3 s cooldown and reports success.
        assertTrue(cooldowns.checkAndUseCooldown(alex, 0.3));
        assertTrue(cooldowns.haveCooldown(alex));
        assertFalse(cooldowns.checkAndUseCooldown(alex, 0.3), "blocked while running");
        assertFalse(cooldowns.haveCooldown(steve), "kept per player");

        // 400 ms gives a 100 ms margin over the 0.3 s cooldown.
        Thread.sleep(400);
        assertFalse(cooldowns.haveCooldown(alex), "expired");
        assertTrue(cooldowns.checkAndUseCooldown(alex, 0.3), "free again");
    }
}
