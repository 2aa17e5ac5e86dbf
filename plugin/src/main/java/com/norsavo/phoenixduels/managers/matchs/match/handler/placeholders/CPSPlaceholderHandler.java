/*
 * Measures each team player's clicks per second during a match and publishes the result as player
 * metadata. A left click on air or a block, or a hit dealt by a player to an entity, appends the
 * current time to that player's list in clickTimestamps, but only after isEventValid accepts the
 * player. On every 20th call, onTick drops timestamps older than one second and writes the count
 * of the remaining ones under CPS_METADATA_KEY for each online team player. The listener is
 * registered on create and unregistered on destroy, and the map is cleared first.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class CPSPlaceholderHandler extends MatchComponentHandler  implements Listener {

    /**
     * Metadata key under which onTick stores each player's integer click count.
     */
    public static String CPS_METADATA_KEY = "custom.variables.cps";

    /**
     * Window length in milliseconds; only clicks at most this old are counted.
     */
    private static final long CPS_TIME_WINDOW = 1000L;

    /**
     * Per-player click times in milliseconds; lists are pruned in place, but their keys stay until
     * onDispose clears the whole map.
     */
    private final Map<UUID, List<Long>> clickTimestamps = new HashMap<>();

    /**
     * Counts onTick calls, so the counting work runs on calls 0, 20, 40 and so on.
     */
    private int deltaTicking;

    public CPSPlaceholderHandler(ArenaMatch match) {
        super(match);
    }

    @Override
    protected void onCreate() {
        Duels.getEventBus().registerListener(this);
    }

    @Override
    protected void onDestroy() {
        onDispose();
        Duels.getEventBus().unregisterListener(this);
    }

    @Override
    public void onDispose() {
        clickTimestamps.clear();
    }

    @Override
    protected void onTick() {

        if(deltaTicking % 20 == 0) {
            clearExpiredTimestamps();

            long currentTime = System.currentTimeMillis();

            for (MatchTeamPlayer player : match.getTeamsConnectedPlayers()) {

                Player bukkit = player.getBukkit();
                if (bukkit == null)
                    continue;

                List<Long> timestamps = clickTimestamps.get(player.getUniqueId());

                // Players with no recorded clicks get 0. Example: at 5000 ms, with clicks at 3900,
                // 4100 and 4800, only the two at or after 4000 are counted, so cps is 2.
                int cps = timestamps == null ? 0 : (int) timestamps.stream().filter(timestamp -> timestamp >= currentTime - CPS_TIME_WINDOW).count();

                player.setMetadata(CPS_METADATA_KEY, cps);
            }
        }

        deltaTicking++;
    }

    private void clearExpiredTimestamps() {
        long currentTime = System.currentTimeMillis();
        clickTimestamps.forEach((uuid, timestamps) ->
                timestamps.removeIf(timestamp -> timestamp < currentTime - CPS_TIME_WINDOW));
    }

    @EventHandler
    public void onPlayerClick(PlayerInteractEvent event) {

        Player player = event.getPlayer();

        if (event.getAction() != Action.LEFT_CLICK_AIR && event.getAction() != Action.LEFT_CLICK_BLOCK)
            return;

        if(!isEventValid(player))
            return;

        // For a first click, getOrDefault returns a new list that is not yet in the map, so the
        // put afterwards is what stores it; for a known player it writes back the same list.
        List<Long> timestamps = clickTimestamps.getOrDefault(player.getUniqueId(), new ArrayList<>());
        timestamps.add(System.currentTimeMillis());
        clickTimestamps.put(player.getUniqueId(), timestamps);
    }

    @EventHandler
    public void onPlayerDamageEntity(EntityDamageByEntityEvent event) {

        if (!(event.getDamager() instanceof Player)) return;
        Player player = (Player) event.getDamager();

        if (!isEventValid(player)) return;

        List<Long> timestamps = clickTimestamps.getOrDefault(player.getUniqueId(), new ArrayList<>());
        timestamps.add(System.currentTimeMillis());
        clickTimestamps.put(player.getUniqueId(), timestamps);
    }
}
