/* Stand-in for Bukkit's org.bukkit.inventory.meta.FireworkMeta: the effects and flight power of a firework rocket. */
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {
    void addEffect(FireworkEffect effect) throws IllegalArgumentException;
    List<FireworkEffect> getEffects();
    int getPower();
    void setPower(int power) throws IllegalArgumentException;

    @Override
    FireworkMeta clone();
}
