/*
 * Shows each match player's team as a nametag prefix and removes those prefixes when the match is
 * destroyed. prepareCustomTags must be called to apply the tags. It sets the initialized flag that
 * onDestroy checks, so a destroy with no prepare before it does nothing, and a second destroy does
 * nothing either.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;

import org.bukkit.entity.Player;

public class MatchNametagHandler extends MatchComponentHandler {

    private boolean initialized;

    public MatchNametagHandler(ArenaMatch match) {
        super(match);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // Clearing the flag first means a repeated destroy returns here.
        if (!initialized) return;
        initialized = false;

        for (MatchTeamPlayer teamPlayer : match.getTeamsPlayers()) {
            Player player = teamPlayer.getBukkit();
            // Players with no online Bukkit player are skipped.
            if (player != null) {
                Duels.getNametagHandler().removeNametagPreffix(player);
            }
        }
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onTick() {
    }

    public void prepareCustomTags() {
        initialized = true;

        for (MatchTeamPlayer teamPlayer : match.getTeamsPlayers()) {
            MatchTeam team = teamPlayer.getTeam();
            Player player = teamPlayer.getBukkit();
            if (player != null) {
                // The key joins the arena identifier and the team color's enum name; for example,
                // arena "castle" and color RED give "castle_RED".
                String identifier = match.getArena().getIdentifier() + "_" + team.getColor().name();
                Duels.getNametagHandler().setNametagPreffix(player, identifier, team.getDisplayName(), null);
            }
        }
    }
}
