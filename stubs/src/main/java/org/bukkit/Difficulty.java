/* Stand-in for Bukkit's org.bukkit.Difficulty. */
package org.bukkit;

/**
 * No getByValue lookup here.
 */
public enum Difficulty {
    PEACEFUL(0), EASY(1), NORMAL(2), HARD(3);

    private final int value;

    Difficulty(int value) { this.value = value; }

    public int getValue() { return value; }
}
