/* Stand-in for CraftBukkit's CraftTeam: a team's options and entries (1.8 limits: prefix and suffix 16, display name 32). */
package org.bukkit.craftbukkit.v1_8_R3.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Keeps a team's options and entries in this object, while the scoreboard's entryTeams map records
 * which team holds each entry; unlike CraftBukkit's CraftTeam it has no setSuffix, so the suffix
 * changes only through its package-visible field.
 */
final class CraftTeam implements Team {
    private final CraftScoreboard scoreboard;
    private final String name;
    private String displayName;
    String prefix = "", suffix = "";
    private ChatColor color = ChatColor.RESET;
    private boolean seeFriendlyInvisibles = true;
    private final Set<String> entries = new LinkedHashSet<>();
    private boolean registered = true;

    CraftTeam(CraftScoreboard scoreboard, String name) { this.scoreboard = scoreboard; this.name = name; this.displayName = name; }

    private void checkState() {
        if (!registered) throw new IllegalStateException("Unregistered scoreboard component");
    }

    @Override public String getName() { checkState(); return name; }
    @Override public String getDisplayName() { checkState(); return displayName; }

    @Override
    public void setDisplayName(String displayName) {
        CraftScoreboard.checkLength("Display name", displayName, 32);
        checkState();
        this.displayName = displayName;
    }

    @Override public String getPrefix() { checkState(); return prefix; }

    @Override
    public void setPrefix(String prefix) {
        CraftScoreboard.checkLength("Prefix", prefix, 16);
        checkState();
        this.prefix = prefix;
    }

    @Override public String getSuffix() { checkState(); return suffix; }

    @Override public ChatColor getColor() { checkState(); return color; }

    @Override
    public void setColor(ChatColor color) {
        if (color == null) throw new IllegalArgumentException("Color cannot be null");
        checkState();
        this.color = color;
    }

    @Override public void setCanSeeFriendlyInvisibles(boolean enabled) { checkState(); seeFriendlyInvisibles = enabled; }

    @Override
    public Set<OfflinePlayer> getPlayers() {
        checkState();
        Set<OfflinePlayer> players = new LinkedHashSet<>();
        for (String entry : entries) players.add(Bukkit.getOfflinePlayer(entry));
        return players;
    }

    @Override public Set<String> getEntries() { checkState(); return new LinkedHashSet<>(entries); }
    @Override public int getSize() { checkState(); return entries.size(); }
    @Override public Scoreboard getScoreboard() { return scoreboard; }

    @Override
    public void addPlayer(OfflinePlayer player) {
        if (player == null) throw new IllegalArgumentException("OfflinePlayer cannot be null");
        addEntry(player.getName());
    }

    /** An entry is in at most one team of a scoreboard, so it leaves its old team. */
    @Override
    public void addEntry(String entry) {
        if (entry == null) throw new IllegalArgumentException("Entry cannot be null");
        checkState();
        CraftTeam old = scoreboard.entryTeams.put(entry, this);
        if (old != null && old != this) old.entries.remove(entry);
        entries.add(entry);
    }

    @Override
    public boolean removePlayer(OfflinePlayer player) {
        if (player == null) throw new IllegalArgumentException("OfflinePlayer cannot be null");
        return removeEntry(player.getName());
    }

    @Override
    public boolean removeEntry(String entry) {
        if (entry == null) throw new IllegalArgumentException("Entry cannot be null");
        checkState();
        if (!entries.remove(entry)) return false;
        scoreboard.entryTeams.remove(entry);
        return true;
    }

    @Override
    public void unregister() {
        checkState();
        registered = false;
        scoreboard.teams.remove(name);
        for (String entry : entries) scoreboard.entryTeams.remove(entry);
        entries.clear();
    }

    @Override
    public boolean hasPlayer(OfflinePlayer player) {
        if (player == null) throw new IllegalArgumentException("OfflinePlayer cannot be null");
        return hasEntry(player.getName());
    }

    @Override
    public boolean hasEntry(String entry) {
        if (entry == null) throw new IllegalArgumentException("Entry cannot be null");
        checkState();
        return entries.contains(entry);
    }

    @Override public String toString() { return "CraftTeam{name=" + name + '}'; }
}
