// Stand-in for Bukkit's org.bukkit.inventory.meta.trim.TrimPattern (1.20+): an armour trim pattern, by key.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

public interface TrimPattern extends Keyed {
}
