/* Stand-in for Bukkit's org.bukkit.entity.Damageable (1.8.8: health and max health as doubles). */
package org.bukkit.entity;

public interface Damageable extends Entity {
    void damage(double amount);
    void damage(double amount, Entity source);
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
    void setMaxHealth(double health);
}
