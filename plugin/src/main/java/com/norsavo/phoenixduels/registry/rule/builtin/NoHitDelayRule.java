/*
 * Removes the invulnerability window players get after being hit. When a round starts, it saves
 * each connected player's maximum no-damage ticks in a map keyed by UUID and sets that maximum to
 * 0. When the round moves to POST_ROUND or FINISHED, or a player leaves the match, the saved value
 * is put back and its entry removed. After every entity-on-entity hit on a valid player, it also
 * clears the remaining no-damage ticks through the scheduler. The map belongs to a single match's
 * listener.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.events.MatchPhaseStartEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerLeaveEvent;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class NoHitDelayRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.NO_HIT_DELAY_RULE;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {

            // Maps a player's UUID to their maximumNoDamageTicks from before this rule set it to
            // 0. An entry lives from round start until it is restored.
            private final Map<UUID, Integer> cachedMaximumNoDamageTicks = new HashMap<>();

            @EventHandler
            public void onFightStart(MatchPhaseStartEvent event) {
                MatchState newState = event.getNewState();

                // This event is also heard for other matches, so both the match and the
                // ROUND_START state must match.
                if (!event.getMatch().equals(match) ||
                        !newState.equals(MatchState.ROUND_START)) {
                    return;
                }

                for (MatchTeamPlayer player : match.getTeamsConnectedPlayers()) {
                    Player bukkit = player.getBukkit();

                    if (bukkit == null) {
                        continue;
                    }

                    // putIfAbsent keeps the first saved value. If a second round starts before a
                    // restore, the player's current value is already 0, and overwriting would
                    // store 0 as the value to restore.
                    cachedMaximumNoDamageTicks.putIfAbsent(bukkit.getUniqueId(), bukkit.getMaximumNoDamageTicks());
                    bukkit.setMaximumNoDamageTicks(0);
                }
            }

            @EventHandler
            public void onFightEnd(MatchPhaseStartEvent event) {
                MatchState newState = event.getNewState();

                // Both POST_ROUND and FINISHED trigger a restore. Because of the remove, the
                // second of the two finds no entry for players already restored.
                if (event.getMatch().equals(match) && (newState == MatchState.POST_ROUND ||
                        newState == MatchState.FINISHED)) {
                    for (MatchTeamPlayer player : match.getTeamsConnectedPlayers()) {
                        Player bukkit = player.getBukkit();

                        // Players without a Bukkit handle are skipped, and their saved entry stays
                        // in the map.
                        if (bukkit == null) {
                            continue;
                        }

                        // remove both fetches the value and clears it, so it is restored at most
                        // once.
                        Integer maximumNoDamageTicks = cachedMaximumNoDamageTicks.remove(bukkit.getUniqueId());
                        if (maximumNoDamageTicks != null) {
                            bukkit.setMaximumNoDamageTicks(maximumNoDamageTicks);
                        }
                    }
                } else {
                    return;
                }
            }

            @EventHandler
            public void onPlayerLeft(MatchPlayerLeaveEvent event) {
                Player player = event.getPlayer();

                // Restoring on leave gives the player their value back without waiting for the
                // round to end.
                if (!event.getMatch().equals(match)) {
                    return;
                }

                Integer maximumNoDamageTicks = cachedMaximumNoDamageTicks.remove(player.getUniqueId());
                if (maximumNoDamageTicks != null) {
                    player.setMaximumNoDamageTicks(maximumNoDamageTicks);
                }
            }

            @EventHandler
            public void onPlayerDamage(EntityDamageByEntityEvent event) {
                if (!(event.getEntity() instanceof Player)) {
                    return;
                }

                Player player = (Player) event.getEntity();

                // Only hits on players accepted by isEventValid have their delay cleared.
                if (!isEventValid(player)) {
                    return;
                }

                // Scheduled with a delay of 1L rather than set now. The remaining no-damage ticks
                // are then set to 0, so the next hit is not ignored.
                Duels.getScheduler().runSync(() -> player.setNoDamageTicks(0), 1L);
            }
        };
    }
}
