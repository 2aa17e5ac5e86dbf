/* Stand-in for Bukkit's org.bukkit.scoreboard.NameTagVisibility (1.8.8). */
package org.bukkit.scoreboard;

public enum NameTagVisibility {
    ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM
}
