package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.event.Event;

/**
 * An event about one match. Each subclass keeps its own handler list.
 */
@Getter
public abstract class MatchEvent extends Event {

    private final Match match;

    protected MatchEvent(Match match) {
        this.match = match;
    }
}
