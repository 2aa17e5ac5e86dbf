/* Stand-in for CraftBukkit's CraftScoreboard: objectives, display slots, scores and teams in memory,
   with the name limits of a 1.8 server (objective and team names 16, display names 32, score entries 40). */
package org.bukkit.craftbukkit.v1_8_R3.scoreboard;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class CraftScoreboard implements Scoreboard {
    final Map<String, CraftObjective> objectives = new LinkedHashMap<>();
    final Map<DisplaySlot, CraftObjective> slots = new EnumMap<>(DisplaySlot.class);
    final Map<String, CraftTeam> teams = new LinkedHashMap<>();
    final Map<String, CraftTeam> entryTeams = new HashMap<>();
    final Map<String, Map<CraftObjective, Integer>> scores = new LinkedHashMap<>();

    static void checkLength(String what, String value, int limit) {
        if (value == null) throw new IllegalArgumentException(what + " cannot be null");
        if (value.length() > limit)
            throw new IllegalArgumentException(what + " '" + value + "' is longer than the limit of " + limit + " characters");
    }

    @Override
    public CraftObjective registerNewObjective(String name, String criteria) { return registerNewObjective(name, criteria, name); }

    @Override
    public CraftObjective registerNewObjective(String name, String criteria, String displayName) {
        checkLength("Objective name", name, 16);
        if (criteria == null) throw new IllegalArgumentException("Criteria cannot be null");
        checkLength("Display name", displayName, 32);
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        CraftObjective objective = new CraftObjective(this, name, criteria, displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public Objective getObjective(String name) {
        if (name == null) throw new IllegalArgumentException("Name cannot be null");
        return objectives.get(name);
    }

    @Override
    public Objective getObjective(DisplaySlot slot) {
        if (slot == null) throw new IllegalArgumentException("Display slot cannot be null");
        return slots.get(slot);
    }

    @Override
    public Set<Score> getScores(OfflinePlayer player) {
        if (player == null) throw new IllegalArgumentException("OfflinePlayer cannot be null");
        return getScores(player.getName());
    }

    @Override
    public Set<Score> getScores(String entry) {
        if (entry == null) throw new IllegalArgumentException("Entry cannot be null");
        Set<Score> result = new LinkedHashSet<>();
        Map<CraftObjective, Integer> byObjective = scores.get(entry);
        // Only objectives that hold a value for the entry give a Score here. CraftBukkit returns
        // an immutable set with a Score for every registered objective, whether set or not.
        if (byObjective != null) for (CraftObjective o : byObjective.keySet()) result.add(new CraftScore(o, entry));
        return result;
    }

    @Override
    public void resetScores(OfflinePlayer player) {
        if (player == null) throw new IllegalArgumentException("OfflinePlayer cannot be null");
        resetScores(player.getName());
    }

    @Override
    public void resetScores(String entry) {
        if (entry == null) throw new IllegalArgumentException("Entry cannot be null");
        scores.remove(entry);
    }

    @Override
    public Team getEntryTeam(String entry) {
        if (entry == null) throw new IllegalArgumentException("Entry cannot be null");
        return entryTeams.get(entry);
    }

    @Override
    public Team getTeam(String teamName) {
        if (teamName == null) throw new IllegalArgumentException("Team name cannot be null");
        return teams.get(teamName);
    }

    /**
     * The stub returns a mutable copy, while CraftBukkit returns an ImmutableSet here, as it also
     * does for getPlayers and getEntries.
     */
    @Override public Set<Team> getTeams() { return new LinkedHashSet<>(teams.values()); }

    @Override
    public Team registerNewTeam(String name) {
        checkLength("Team name", name, 16);
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        CraftTeam team = new CraftTeam(this, name);
        teams.put(name, team);
        return team;
    }

    @Override
    public Set<OfflinePlayer> getPlayers() {
        Set<OfflinePlayer> players = new LinkedHashSet<>();
        for (String entry : scores.keySet()) players.add(Bukkit.getOfflinePlayer(entry));
        return players;
    }

    @Override public Set<String> getEntries() { return new LinkedHashSet<>(scores.keySet()); }
}
