/* Stand-in for Bukkit's org.bukkit.scoreboard.Scoreboard (1.8.8 API shape, plus registerNewObjective with a display name). */
package org.bukkit.scoreboard;

import java.util.Set;
import org.bukkit.OfflinePlayer;

/**
 * Lacks Bukkit's getObjectives, getObjectivesByCriteria, getPlayerTeam and clearSlot.
 */
public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria) throws IllegalArgumentException;
    Objective registerNewObjective(String name, String criteria, String displayName) throws IllegalArgumentException;
    Objective getObjective(String name) throws IllegalArgumentException;
    Objective getObjective(DisplaySlot slot) throws IllegalArgumentException;
    Set<Score> getScores(OfflinePlayer player) throws IllegalArgumentException;
    Set<Score> getScores(String entry) throws IllegalArgumentException;
    void resetScores(OfflinePlayer player) throws IllegalArgumentException;
    void resetScores(String entry) throws IllegalArgumentException;
    Team getEntryTeam(String entry) throws IllegalArgumentException;
    Team getTeam(String teamName) throws IllegalArgumentException;
    Set<Team> getTeams();
    Team registerNewTeam(String name) throws IllegalArgumentException;
    Set<OfflinePlayer> getPlayers();
    Set<String> getEntries();
}
