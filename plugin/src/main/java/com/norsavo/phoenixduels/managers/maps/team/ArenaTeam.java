package com.norsavo.phoenixduels.managers.maps.team;

import com.norsavo.phoenixduels.api.enums.TeamColor;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Location;

/**
 * One team of a physical arena: its colour and its spawns in world coordinates. The spawn list is
 * live, so editors change it in place.
 */
@Getter
public class ArenaTeam {

    @Setter
    private TeamColor color;
    private final List<Location> spawnLocations;

    public ArenaTeam(TeamColor color, List<Location> spawnLocations) {
        this.color = color;
        this.spawnLocations = new ArrayList<>(spawnLocations);
    }

    public String getName() {
        return color.getName();
    }

    public ChatColor getChatColor() {
        return color.getChatColor();
    }
}
