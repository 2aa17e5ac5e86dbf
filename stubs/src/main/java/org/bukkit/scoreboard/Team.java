/* Stand-in for Bukkit's org.bukkit.scoreboard.Team (1.8.8 API shape, plus getColor/setColor of 1.13). */
package org.bukkit.scoreboard;

import java.util.Set;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;

/**
 * Unlike Bukkit's Team, this stub has no setSuffix, no friendly-fire getter or setter, no
 * canSeeFriendlyInvisibles getter and no name tag visibility methods.
 */
public interface Team {
    String getName() throws IllegalStateException;
    String getDisplayName() throws IllegalStateException;
    void setDisplayName(String displayName) throws IllegalStateException, IllegalArgumentException;
    String getPrefix() throws IllegalStateException;
    void setPrefix(String prefix) throws IllegalStateException, IllegalArgumentException;
    String getSuffix() throws IllegalStateException;
    ChatColor getColor() throws IllegalStateException;
    void setColor(ChatColor color);
    void setCanSeeFriendlyInvisibles(boolean enabled) throws IllegalStateException;
    Set<OfflinePlayer> getPlayers() throws IllegalStateException;
    Set<String> getEntries() throws IllegalStateException;
    int getSize() throws IllegalStateException;
    Scoreboard getScoreboard();
    void addPlayer(OfflinePlayer player) throws IllegalStateException, IllegalArgumentException;
    void addEntry(String entry) throws IllegalStateException, IllegalArgumentException;
    boolean removePlayer(OfflinePlayer player) throws IllegalStateException, IllegalArgumentException;
    boolean removeEntry(String entry) throws IllegalStateException, IllegalArgumentException;
    void unregister() throws IllegalStateException;
    boolean hasPlayer(OfflinePlayer player) throws IllegalArgumentException, IllegalStateException;
    boolean hasEntry(String entry) throws IllegalArgumentException, IllegalStateException;
}
