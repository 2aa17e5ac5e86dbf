package com.norsavo.phoenixduels.api.events.queue;

import com.norsavo.phoenixduels.api.profiles.MatchProfile;

import lombok.Getter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a profile left its matchmaking queue, because it was matched or gave up.
 */
@Getter
public class ProfileQueueStopEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final MatchProfile profile;

    public ProfileQueueStopEvent(MatchProfile profile) {
        this.profile = profile;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
