/* Stand-in for Bukkit's org.bukkit.entity.ThrownPotion (a type XSeries' XPotion names in its method signatures). */
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public interface ThrownPotion extends Projectile {
    Collection<PotionEffect> getEffects();
    ItemStack getItem();
    void setItem(ItemStack item);
}
