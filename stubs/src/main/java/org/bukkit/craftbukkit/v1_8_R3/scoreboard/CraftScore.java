/* Stand-in for CraftBukkit's CraftScore: a view of one entry's value in one objective. */
package org.bukkit.craftbukkit.v1_8_R3.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

final class CraftScore implements Score {
    private final CraftObjective objective;
    private final String entry;

    CraftScore(CraftObjective objective, String entry) { this.objective = objective; this.entry = entry; }

    @Override public OfflinePlayer getPlayer() { return Bukkit.getOfflinePlayer(entry); }
    @Override public String getEntry() { return entry; }
    @Override public Objective getObjective() { return objective; }

    @Override
    public int getScore() {
        Map<CraftObjective, Integer> byObjective = objective.checkState().scores.get(entry);
        Integer value = byObjective == null ? null : byObjective.get(objective);
        return value == null ? 0 : value;
    }

    @Override
    public void setScore(int score) {
        objective.checkState().scores.computeIfAbsent(entry, k -> new LinkedHashMap<>()).put(objective, score);
    }

    @Override public Scoreboard getScoreboard() { return objective.getScoreboard(); }

    @Override public boolean equals(Object o) { return o instanceof CraftScore s && s.objective == objective && s.entry.equals(entry); }
    @Override public int hashCode() { return Objects.hash(objective, entry); }
}
