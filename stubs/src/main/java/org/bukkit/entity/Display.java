/* Stand-in for Bukkit's org.bukkit.entity.Display (1.19.4+ API). */
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/**
 * Declares part of Bukkit's Display.
 */
public interface Display extends Entity {
    Transformation getTransformation();
    void setTransformation(Transformation transformation);
    void setInterpolationDuration(int duration);
    void setInterpolationDelay(int ticks);
}
