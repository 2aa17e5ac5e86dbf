/*
 * Each handler finds the event's player in the shared match lookup table, read under its lock, and
 * then either hands the event to that player's ArenaMatch or cancels it. Fighting events use the
 * team view of the match player; the quit and the command handlers use the plain lookup so
 * spectators count too. The command handler runs at LOWEST to cancel before other listeners, while
 * the drop, pickup and projectile handlers run at MONITOR and only report outcomes. The manager is
 * used only to drop a quitting player's queued profiles.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.events.MatchEndEvent;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.facades.validators.CooldownValidation;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.utility.MoneyFormatterUtil;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHook;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Feeds the server's events into the running matches: deaths, quits, damage between players,
 * dropped items and projectiles, the leave command and the command rules of matches. It also pays
 * the money wager to the winners.
 */
public class MatchListener implements Listener {

    /**
     * Used only to reach the queue when a player quits.
     */
    private final MatchsManager manager;

    public MatchListener(MatchsManager manager) {
        this.manager = manager;
    }

    private static MatchAbstractPlayer lookup(Player player) {
        // Locks on the table itself, the same monitor the other readers of the table use.
        synchronized (ArenaMatch.PLAYER_LOOKUP_TABLE) {
            return ArenaMatch.PLAYER_LOOKUP_TABLE.get(player.getUniqueId());
        }
    }

    private static MatchTeamPlayer lookupTeamPlayer(Player player) {
        MatchAbstractPlayer matchPlayer = lookup(player);
        return matchPlayer == null ? null : matchPlayer.asTeamPlayer();
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // A death outside any match is left to the server untouched.
        MatchTeamPlayer teamPlayer = lookupTeamPlayer(player);
        if (teamPlayer == null)
            return;

        ArenaMatch match = teamPlayer.getMatch();
        // The match drops the inventory itself when its mode asks for it, and sends its own death
        // messages.
        event.getDrops().clear();
        event.setDroppedExp(0);
        event.setDeathMessage(null);
        if (match.getMode().containsRule(Rules.KEEP_INVENTORY))
            event.setKeepInventory(true);

        match.handlePlayerDeath(player);
    }

    /**
     * Runs last, after the players listener has marked the player's data for disposal.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        MatchAbstractPlayer matchPlayer = lookup(player);
        // Passes true here, while the leave command passes false.
        if (matchPlayer != null)
            matchPlayer.getMatch().handlePlayerLeave(player, true);

        // A copy is iterated so profiles can be removed during the loop; every queued profile that
        // has the player as a member is removed, not just the first.
        for (MatchProfile profile : new ArrayList<>(manager.getInQueue().values()))
            if (profile.getMembers().containsKey(player.getUniqueId()))
                manager.removeProfileFromQueue(profile, false);
    }

    /**
     * Fighters only hurt opponents of their own match while a round runs; outsiders and
     * teammates cannot hurt them.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player))
            return;
        Player victim = (Player) event.getEntity();
        MatchTeamPlayer victimPlayer = lookupTeamPlayer(victim);

        // The attacker is a player hitting directly or the player who shot the projectile; fall,
        // fire or mob damage gives null.
        Player attacker = event instanceof EntityDamageByEntityEvent ? getAttacker(((EntityDamageByEntityEvent) event).getDamager()) : null;
        MatchTeamPlayer attackerPlayer = attacker == null ? null : lookupTeamPlayer(attacker);

        // A victim outside matches is protected only from match fighters; other damage to them is
        // left alone.
        if (victimPlayer == null) {
            if (attackerPlayer != null)
                event.setCancelled(true);
            return;
        }

        // Between rounds every damage to a fighter is cancelled, environmental damage included.
        if (victimPlayer.getMatch().getState() != MatchState.ROUND_IN_PROGRESS) {
            event.setCancelled(true);
            return;
        }
        // During a round, damage with no player attacker and self-inflicted hits, such as one's
        // own arrow, go through.
        if (attacker == null || attacker.equals(victim))
            return;

        // Cancelled when the attacker is in no match, in another match, or on the victim's team.
        if (attackerPlayer == null || attackerPlayer.getMatch() != victimPlayer.getMatch() || attackerPlayer.getTeam() == victimPlayer.getTeam()) {
            event.setCancelled(true);
            return;
        }
        // Only a hit that passed every check stamps the time of the last player damage.
        victimPlayer.setLastPlayerDamageMillis(System.currentTimeMillis());
    }

    private static Player getAttacker(Entity damager) {
        // A projectile from a non-player shooter gives null, since the projectile itself is not a
        // Player either.
        if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player)
            return (Player) ((Projectile) damager).getShooter();
        return damager instanceof Player ? (Player) damager : null;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemDrop(PlayerDropItemEvent event) {
        // With ignoreCancelled, only drops that actually happened reach the match.
        MatchTeamPlayer teamPlayer = lookupTeamPlayer(event.getPlayer());
        if (teamPlayer != null)
            teamPlayer.getMatch().handleItemDrop(event.getItemDrop());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemPickup(PlayerPickupItemEvent event) {
        MatchTeamPlayer teamPlayer = lookupTeamPlayer(event.getPlayer());
        if (teamPlayer != null)
            teamPlayer.getMatch().handleItemPickup(event.getItem());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onProjectileHit(ProjectileHitEvent event) {
        Projectile projectile = event.getEntity();
        // Projectiles from non-players never reach a match.
        if (!(projectile.getShooter() instanceof Player))
            return;
        MatchTeamPlayer teamPlayer = lookupTeamPlayer((Player) projectile.getShooter());
        if (teamPlayer != null)
            teamPlayer.getMatch().handleProjectileHit(projectile);
    }

    /**
     * The leave command makes a fighter forfeit or a spectator stop watching. Other commands are
     * filtered by the match command whitelist or blacklist, unless the player is an admin.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        // The label is read before the lookup so the leave command also answers players who are in
        // no match.
        String label = getLabel(event.getMessage());
        MatchAbstractPlayer matchPlayer = lookup(player);

        // The leave command is cancelled for everyone, so it never runs as a real command.
        if (label.equalsIgnoreCase(Duels.getConfiguration().getCommands().getLeaveAlternative())) {
            event.setCancelled(true);
            if (matchPlayer == null)
                Translations.send(player, Translations.t("match.errors.nothing-to-leave"));
            else
                matchPlayer.getMatch().handlePlayerLeave(player, false);
            return;
        }

        // Players outside matches and holders of the admin permission are not filtered.
        if (matchPlayer == null || player.hasPermission("phoenixduels.admin"))
            return;

        SettingsConfiguration configuration = Duels.getConfiguration();
        boolean whitelist = configuration.getMatchCommandsMode() == SettingsConfiguration.CommandsMode.WHITELIST;
        boolean listed = isListed(whitelist ? configuration.getMatchWhitelistCommands() : configuration.getMatchBlacklistCommands(), label);
        // Whitelist mode cancels unlisted commands and blacklist mode cancels listed ones; for
        // example with the whitelist ["spawn"], "/home" is blocked and "/spawn" passes.
        if (whitelist != listed) {
            event.setCancelled(true);
            Translations.send(player, Translations.t("command-not-allowed"));
        }
    }

    /**
     * "/pd:leave now" gives "leave".
     */
    private static String getLabel(String message) {
        // Without a colon indexOf gives -1, so the substring below starts at 0 and the whole label
        // stays; only the part after the first colon is kept.
        String label = message.startsWith("/") ? message.substring(1) : message;
        int space = label.indexOf(' ');
        if (space >= 0)
            label = label.substring(0, space);
        return label.substring(label.indexOf(':') + 1).toLowerCase();
    }

    private static boolean isListed(List<String> commands, String label) {
        // Configured entries go through the same parsing, so an entry written as "/PD:Spawn"
        // matches the label "spawn".
        for (String command : commands)
            if (getLabel(command.trim()).equals(label))
                return true;
        return false;
    }

    /**
     * The team players wait out the mode's cooldown before their next match. Every team player
     * staked the wager before the match; the winning team shares the pot.
     */
    @EventHandler
    public void onMatchEnd(MatchEndEvent event) {
        ArenaMatch match = (ArenaMatch) event.getMatch();
        // Every online team player gets the cooldown, winners and losers alike, and only when the
        // mode's cooldown is above zero.
        for (MatchTeamPlayer player : match.getTeamsPlayers())
            if (match.getMode().getCooldownSeconds() > 0 && player.getBukkit() != null)
                CooldownValidation.COOLDOWNS.addCooldown(player.getBukkit(), match.getMode().getCooldownSeconds());
        MatchTeam winner = match.getWinnerTeam();
        // A match without a winner team pays nothing here.
        if (winner == null || !match.getSettings().isMoneyBetting() || !Duels.isHookEnabled(VaultHookProvider.class))
            return;

        // The pot is the wager times all team players, split over the winners; for example a wager
        // of 100 with four team players and two winners pays 100 * 4 / 2 = 200 each.
        double share = match.getSettings().getMoneyBet() * match.getTeamsPlayers().size() / winner.getPlayers().size();
        for (MatchTeamPlayer player : winner.getPlayers()) {
            // Paid to the offline player object so absent winners are credited too; only online
            // ones get the message.
            Duels.getHook(VaultHook.class).addMoney(player.getOfflineBukkit(), share);
            Player bukkit = player.getBukkit();
            if (bukkit != null)
                Translations.send(bukkit, Translations.t("match.win.money", "%money%", MoneyFormatterUtil.formatMoney(share)));
        }
    }
}
