/* Stand-in for CraftBukkit's CraftObjective. */
package org.bukkit.craftbukkit.v1_8_R3.scoreboard;

import java.util.Map;
import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

final class CraftObjective implements Objective {
    private final CraftScoreboard scoreboard;
    private final String name;
    final String criteria;
    String displayName;
    private boolean registered = true;

    CraftObjective(CraftScoreboard scoreboard, String name, String criteria, String displayName) {
        this.scoreboard = scoreboard; this.name = name; this.criteria = criteria; this.displayName = displayName;
    }

    CraftScoreboard checkState() {
        // Validity is kept per handle, so this object stays unusable even after a new objective
        // takes its name. CraftBukkit only checks that the board still has an objective of that
        // name.
        if (!registered) throw new IllegalStateException("Unregistered scoreboard component");
        return scoreboard;
    }

    @Override public String getName() { checkState(); return name; }
    @Override public String getDisplayName() { checkState(); return displayName; }

    @Override
    public void setDisplayName(String displayName) {
        CraftScoreboard.checkLength("Display name", displayName, 32);
        checkState();
        this.displayName = displayName;
    }

    @Override public Scoreboard getScoreboard() { return scoreboard; }

    @Override
    public void unregister() {
        checkState();
        registered = false;
        scoreboard.objectives.remove(name);
        scoreboard.slots.values().removeIf(o -> o == this);
        for (Map<CraftObjective, Integer> byObjective : scoreboard.scores.values()) byObjective.remove(this);
        scoreboard.scores.values().removeIf(Map::isEmpty);
    }

    @Override
    public Score getScore(OfflinePlayer player) {
        if (player == null) throw new IllegalArgumentException("Player cannot be null");
        return getScore(player.getName());
    }

    @Override
    public Score getScore(String entry) {
        CraftScoreboard.checkLength("Score", entry, 40);
        checkState();
        return new CraftScore(this, entry);
    }

    @Override public String toString() { return "CraftObjective{name=" + name + ", criteria=" + criteria + '}'; }
}
