/*
 * Holds the default scoreboard template as two string lists, header frames and body lines, under
 * the "scoreboard" section of templates.yml. The constructor fills both lists, and clone returns a
 * new instance built by that same constructor, so a clone carries the defaults rather than the
 * current values.
 */
package com.norsavo.phoenixduels.configurations;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.limbo.ConfigurationFile;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * templates.yml: the scoreboard a new mode starts with, and that "Reset Scoreboard" restores. The
 * header is a list of animation frames shown one per tick in turn.
 */
@Getter
@Setter
public class TemplatesConfiguration extends ConfigurationFile {
    /**
     * The default has four frames, and the second and fourth are the same, so each cycle returns
     * through the middle colour before starting over.
     */
    @ConfigField(path = "scoreboard.header-frames") private List<String> scoreboardHeaderFrames;
    /**
     * Entries are kept as written: %name% placeholders stay as text in this class, and an empty
     * string gives a blank row.
     */
    @ConfigField(path = "scoreboard.lines") private List<String> scoreboardLines;

    public TemplatesConfiguration() {
        // Lists.newArrayList returns mutable lists, so code holding the getter's result can add or
        // remove entries in place.
        scoreboardHeaderFrames = Lists.newArrayList("&6&lDUELS", "&e&lDUELS", "&f&lDUELS", "&e&lDUELS");
        scoreboardLines = Lists.newArrayList(
                "&7&m----------------",
                "&fMode: &e%mode%",
                "&fMap: &e%map%",
                "&fTime left: &e%time_left%",
                "",
                "&fOpponent: &c%opponent%",
                "&fHealth: &c%opponent_health%",
                "",
                "&fRounds: &a%win_rounds% &7- &c%lost_rounds% &7(to &e%rounds_to_win%&7)",
                "&fKills: &e%kills%",
                "&fPing: &e%ping%ms &7/ &e%opponent_ping%ms",
                "&fCPS: &e%cps%",
                "&7&m----------------");
    }

    @Override
    public Configuration clone() {
        // A new instance, so its lists are the constructor defaults.
        return new TemplatesConfiguration();
    }
}
