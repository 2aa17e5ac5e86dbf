/* Stand-in for Bukkit's org.bukkit.event.Listener: marks a class whose @EventHandler methods get events. */
package org.bukkit.event;

public interface Listener {
}
