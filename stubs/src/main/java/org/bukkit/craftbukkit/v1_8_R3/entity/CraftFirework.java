/* Stand-in for CraftBukkit's CraftFirework: a rocket holding its firework item. It flies 10 * (1 + power) + 0..11
   ticks, as in 1.8, then explodes: it is removed and the players near it hear the blast. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.Random;
import java.util.UUID;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;

public class CraftFirework extends CraftEntity implements Firework {
    private static final Random random = new Random();
    private final ItemStack item = new ItemStack(Material.FIREWORK);
    private int ticksFlown, expectedLifespan;

    public CraftFirework(CraftServer server, Location location) {
        super(server, UUID.randomUUID(), location);
        expectedLifespan = lifespan(0);
    }

    private static int lifespan(int power) { return 10 * (1 + power) + random.nextInt(6) + random.nextInt(7); }

    @Override public EntityType getType() { return EntityType.FIREWORK; }
    @Override public FireworkMeta getFireworkMeta() { return (FireworkMeta) item.getItemMeta(); }

    @Override
    public void setFireworkMeta(FireworkMeta meta) {
        item.setItemMeta(meta);
        expectedLifespan = lifespan(getFireworkMeta().getPower());
    }

    @Override
    public void tick() {
        super.tick();
        if (++ticksFlown <= expectedLifespan || isDead()) return;
        remove();
        for (FireworkEffect effect : getFireworkMeta().getEffects()) {
            // The sounds are played here by the server; in the game the client makes them itself
            // from the explosion effect it is sent.
            getWorld().playSound(getLocation(), effect.getType() == FireworkEffect.Type.BALL_LARGE ? "fireworks.largeBlast" : "fireworks.blast", 1, 1);
            if (effect.hasFlicker()) getWorld().playSound(getLocation(), "fireworks.twinkle", 1, 1);
        }
    }
}
