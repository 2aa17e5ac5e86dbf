package com.norsavo.phoenixduels.managers.matchs.match.internal;

import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import org.bukkit.entity.Player;

/**
 * A part of a match with its own lifecycle: created when the match starts, ticked with it,
 * disposed at the end of every round and destroyed when the match finishes.
 */
public abstract class MatchComponentHandler {

    protected final ArenaMatch match;
    protected boolean created;

    public MatchComponentHandler(ArenaMatch match) {
        this.match = match;
    }

    public void create() {
        if (created) return;
        onCreate();
        created = true;
    }

    /**
     * Does nothing until the handler was created.
     */
    public void tick() {
        if (created) onTick();
    }

    /**
     * Runs onDestroy while created is still set, then clears it.
     */
    public void destroy() {
        onDestroy();
        created = false;
    }

    /**
     * Per-round cleanup; the handler stays created.
     */
    public void dispose() {
        onDispose();
    }

    /**
     * True for a connected team player of this match, so events of other matches are ignored.
     */
    protected boolean isEventValid(Player player) {
        MatchTeamPlayer teamPlayer = match.getTeamPlayer(player);
        return teamPlayer != null && !teamPlayer.isDisconnected();
    }

    protected abstract void onCreate();

    protected abstract void onTick();

    protected abstract void onDestroy();

    protected abstract void onDispose();
}
