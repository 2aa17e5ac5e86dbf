/*
 * Refreshes the ping metadata of the match's connected team players on the first tick after
 * creation and on every twentieth tick after that.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders;

import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import org.bukkit.entity.Player;

/**
 * Stores each connected team player's ping as player metadata once every 20 ticks.
 */
public class PingPlaceholderHandler extends MatchComponentHandler {

    public static String PING_METADATA_KEY = "custom.variables.ping";

    /**
     * Ticks counted since onCreate reset it to 0, so recreating the handler restarts the cycle.
     */
    private int deltaTicking;

    public PingPlaceholderHandler(ArenaMatch match) {
        super(match);
    }

    @Override
    protected void onCreate() {
        deltaTicking = 0;
    }

    @Override
    protected void onTick() {
        // The post-increment tests the old value, so counts 0, 20, 40 pass; ticks 1 to 19 return
        // early.
        if (deltaTicking++ % 20 != 0)
            return;

        for (MatchTeamPlayer player : match.getTeamsConnectedPlayers()) {
            Player bukkit = player.getBukkit();
            // Players with no online Bukkit entity are skipped and keep their last stored value.
            if (bukkit != null)
                player.setMetadata(PING_METADATA_KEY, Utilities.getNMSFactory().wrapPlayer(bukkit).getPing());
        }
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    protected void onDispose() {
    }
}
