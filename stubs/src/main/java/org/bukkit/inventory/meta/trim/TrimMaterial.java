// Stand-in for Bukkit's org.bukkit.inventory.meta.trim.TrimMaterial (1.20+): an armour trim material, by key.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

public interface TrimMaterial extends Keyed {
}
