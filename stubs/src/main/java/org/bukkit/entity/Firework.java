/* Stand-in for Bukkit's org.bukkit.entity.Firework. */
package org.bukkit.entity;

import org.bukkit.inventory.meta.FireworkMeta;

/**
 * Omits Bukkit's detonate method.
 */
public interface Firework extends Entity {
    FireworkMeta getFireworkMeta();
    void setFireworkMeta(FireworkMeta meta);
}
