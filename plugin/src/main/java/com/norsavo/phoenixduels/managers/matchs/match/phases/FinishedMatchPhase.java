/*
 * Ends a match in a single pass inside start, since tick and stop do nothing. start destroys the
 * component handlers, restores connected players and their visibility, and clears titles and
 * unregisters rule listeners. It then settles money and item bets, regenerates the arena and runs
 * the mode's commands for started matches, and stops the match. Last, it fires the end event.
 * Every step reads shared state from the ArenaMatch, such as the winner team, the bets and whether
 * the match started.
 */
package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.events.MatchEndEvent;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.handler.LostItemsHandler;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.ItemDistribution;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.MatchRecap;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchSpectatorHandler;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHook;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class FinishedMatchPhase extends AbstractMatchPhase {

    public FinishedMatchPhase(ArenaMatch match, MatchState oldState) {
        super(match, oldState);
    }

    @Override
    public MatchState getState() {
        return MatchState.FINISHED;
    }

    @Override
    public void start() {
        // The spectator handler is excluded by identity from the first destroy loop and destroyed
        // only after players have been restored.
        final MatchSpectatorHandler spectatorHandler = match.getSpectatorHandler();

        for (MatchComponentHandler handler : match.getHandlers().values()) {
            if (handler == spectatorHandler) continue;
            handler.destroy();
        }

        // A player without a Bukkit handle is skipped entirely: it is not restored, not re-shown
        // and not collected.
        Set<MatchAbstractPlayer> connectedPlayers = getConnectedPlayers();
        Set<UUID> uniqueIds = new HashSet<>();
        List<Player> connectedBukkitPlayers = new ArrayList<>();

        for (MatchAbstractPlayer player : connectedPlayers) {
            final Player bukkit = player.getBukkit();
            if (bukkit == null) continue;

            // The premium recap is captured before restoreState runs, so it records the player's
            // end-of-match inventory and stats.
            if (player.isTeamPlayer()) {
                player.asTeamPlayer().destroyCage();

                if (Duels.getEdition() == Edition.PREMIUM) {
                    captureFinalRecap(player.asTeamPlayer(), bukkit);
                }
            }

            player.restoreState();
            connectedBukkitPlayers.add(bukkit);
            uniqueIds.add(player.getUniqueId());
        }

        if (spectatorHandler != null) {
            spectatorHandler.destroy();
        }

        // Every online player outside the match's connected set becomes visible again to each
        // connected participant. Participants are not re-shown to one another here.
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (uniqueIds.contains(target.getUniqueId())) continue;

            for (Player player : connectedBukkitPlayers) {
                if (player.equals(target)) continue;
                player.showPlayer(target);
            }
        }

        // A title and an action bar holding only a colour code, with timings 0/1/0, replace
        // whatever was on screen.
        sendTitleToPlayers("\u00a7a", "\u00a7a", 0, 1, 0);
        sendActionBarToPlayers("\u00a7a");

        for (Rule.ArenaRuleListener listener : match.getRulesListener()) {
            listener.dispose();
            Duels.getEventBus().unregisterListener(listener);
        }

        // Bets are settled before match.stop(false) is called further down.
        giveFailedMoneyBet();
        giveBettingItems();

        // The started flag is read before the match is stopped and reused for the end event.
        // Regeneration and commands need a started match with a positive max rounds score.
        // Regeneration is skipped when isPostRoundRegeneration is true.
        boolean started = match.isStarted();
        if (started && match.getMaxRoundsScore() > 0) {
            if (!match.isPostRoundRegeneration()) {
                match.regenArena();
            }
            executeCommands();
        }

        match.stop(false);

        // The event receives the connected set gathered before the players were restored.
        if (started) {
            new MatchEndEvent(match, connectedPlayers).callEvent();
        }
    }

    /**
     * Stores a MatchRecap under the player's UUID. It holds cloned item arrays, the off-hand item,
     * a copy of the potion effects, health, base max health read through the wrapper, food and
     * saturation. Any exception is logged, so that player simply has no recap and the phase
     * carries on.
     */
    private void captureFinalRecap(MatchTeamPlayer player, Player bukkit) {
        try {
            PlayerInventory inventory = bukkit.getInventory();
            PlayerWrapper wrapper = Utilities.getNMSFactory().wrapPlayer(bukkit);

            match.getFinalRecaps().put(player.getUniqueId(), new MatchRecap(
                    inventory.getContents().clone(),
                    inventory.getArmorContents().clone(),
                    inventory.getItemInOffHand().clone(),
                    new ArrayList<>(bukkit.getActivePotionEffects()),
                    bukkit.getHealth(),
                    wrapper.getBaseAttributeValue(PlayerWrapper.Attribute.GENERIC_MAX_HEALTH),
                    bukkit.getFoodLevel(),
                    bukkit.getSaturation()
            ));
        } catch (Exception ex) {
            Duels.getLogger().error("Failed to capture final recap for " + player.getName() + " (" + player.getUniqueId() + ")", ex);
        }
    }

    @Override
    public void tick() {
        ; // Not used
    }

    /**
     * Does nothing without a winner team. End commands go to all team players and win commands to
     * the winner's players. Lose commands go to the players of every opposite team, flattened into
     * one list.
     */
    private void executeCommands() {
        if (match.getWinnerTeam() == null) return;

        if (!match.getMode().getEndCommands().isEmpty()) {
            executeCommands(match.getTeamsPlayers(), match.getMode().getEndCommands());
        }

        if (!match.getMode().getWinCommands().isEmpty()) {
            executeCommands(match.getWinnerTeam().getPlayers(), match.getMode().getWinCommands());
        }

        if (!match.getMode().getLoseCommands().isEmpty()) {
            List<MatchTeam> defeatTeams = getOppositeTeams(match.getWinnerTeam());
            executeCommands(defeatTeams.stream().map(t -> t.getPlayers()).flatMap(Collection::stream).collect(Collectors.toList()), match.getMode().getLoseCommands());
        }
    }

    @Override
    public void stop() {
        ; // Not used
    }

    /**
     * Adds getMoneyBet back to every team player only when all of these hold: the Vault hook is
     * enabled, there is no winner, money betting is on and the match reports itself stopped.
     */
    private void giveFailedMoneyBet() {
        if (!Duels.isHookEnabled(VaultHookProvider.class)) return;

        if (match.getWinnerTeam() == null && match.getSettings().isMoneyBetting() && match.isStopped()) {
            for (MatchAbstractPlayer player : getTeamsPlayers()) {
                Duels.getHook(VaultHook.class)
                        .addMoney(player.getOfflineBukkit(), match.getSettings().getMoneyBet());
            }
        }
    }

    /**
     * With a winner, the bets of players outside the winning team are pooled and shared among the
     * winning team's UUIDs. Winners' own bets, and every bet when there is no winner, go back to
     * their owners. For example, if A wins and B loses, A gets A's items back and B's items go to
     * A's team.
     */
    private void giveBettingItems() {
        List<ItemStack> toGiveaway = new ArrayList<>();

        for (Map.Entry<UUID, List<ItemStack>> entry : match.getSettings().getBettings().entrySet()) {
            if (match.getWinnerTeam() != null && !match.getWinnerTeam().containsPlayer(entry.getKey())) {
                toGiveaway.addAll(entry.getValue());
                continue;
            }

            // Online owners receive their items through addItem, and whatever does not fit is
            // recorded as lost items. Offline owners have all of their items recorded as lost.
            Player bukkit = Bukkit.getPlayer(entry.getKey());
            if (bukkit != null) {
                for (ItemStack itemStack : bukkit.getInventory().addItem(entry.getValue().toArray(new ItemStack[0])).values()) {
                    LostItemsHandler.addLostItem(entry.getKey(), itemStack);
                }
            } else {
                for (ItemStack itemStack : entry.getValue()) {
                    LostItemsHandler.addLostItem(entry.getKey(), itemStack);
                }
            }
        }

        if (match.getWinnerTeam() != null && !toGiveaway.isEmpty()) {
            ItemDistribution.distributeItems(toGiveaway, match.getWinnerTeam().getPlayersUniqueId());
        }
    }

}
