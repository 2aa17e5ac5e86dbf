package com.norsavo.phoenixduels.lib.common.nms.interfaces.teams;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;

/**
 * A scoreboard team that exists only in what is sent to players: name, prefix, colour and the
 * entries (player names) it holds.
 */
@Getter
public class PacketTeam {

    private final String name;
    @Setter private String prefix = "";
    @Setter private ChatColor color = ChatColor.RESET;
    private final Set<String> entries = ConcurrentHashMap.newKeySet();

    public PacketTeam(String name) {
        this.name = name;
    }

    public boolean hasEntry(String entry) {
        return this.entries.contains(entry);
    }

    public boolean addEntry(String entry) {
        return this.entries.add(entry);
    }

    public boolean removeEntry(String entry) {
        return this.entries.remove(entry);
    }

    /** A read-only view. */
    public Collection<String> getEntries() {
        return Collections.unmodifiableSet(this.entries);
    }
}
