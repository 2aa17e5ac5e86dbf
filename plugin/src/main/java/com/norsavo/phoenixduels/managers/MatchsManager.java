package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.queue.ProfileQueueStartEvent;
import com.norsavo.phoenixduels.api.events.queue.ProfileQueueStopEvent;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.queue.QueueOptions;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.objects.ListMap;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.MatchsExecutor;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.MatchSettings;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Creates, runs and deletes the matches, and keeps the matchmaking queues. Matches are ticked
 * every server tick through the executor; queues are matched once a second.
 */
public class MatchsManager {

    private final PhoenixDuels plugin;
    /**
     * Running matches by arena. Synchronise on it while iterating.
     */
    @Getter
    private final Map<PhysicalArena, ArenaMatch> matchs = Collections.synchronizedMap(new HashMap<>());
    @Getter
    private final ListMap<String, ArenaMatch> matchsPerModeLookupTable = new ListMap<>();
    /**
     * Queued profiles by their leader.
     */
    @Getter
    private final Map<UUID, MatchProfile> inQueue = new ConcurrentHashMap<>();
    @Getter
    private final Map<QueueOptions, QueueMatchmaker<ProfileQueueData>> queues = new ConcurrentHashMap<>();

    private MatchsExecutor executor;
    private Task task;
    private long ticks;

    public MatchsManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        executor = new MatchsExecutor(this);
        executor.load();
        task = Duels.getScheduler().scheduleSync(this::tick, 1L, 1L);
    }

    /**
     * Matches and queues keep running; queues left empty are dropped.
     */
    public void reload() {
        queues.values().removeIf(QueueMatchmaker::isEmpty);
    }

    /**
     * Queues are emptied before the matches end.
     */
    public void unload() {
        for (MatchProfile profile : new ArrayList<>(inQueue.values()))
            removeProfileFromQueue(profile, false);
        queues.clear();

        if (task != null) {
            task.cancel();
            task = null;
        }
        if (executor != null) {
            executor.unload();
            executor = null;
        }
    }

    private void tick() {
        executor.tick();

        if (ticks++ % 20 == 0)
            for (QueueMatchmaker<ProfileQueueData> queue : new ArrayList<>(queues.values()))
                queue.tick(this);
    }

    /**
     * Builds a match on the arena; it still has to be started.
     *
     * @throws IllegalArgumentException if the arena, mode or players do not fit together
     * @throws IllegalStateException    if a match already runs on the arena
     */
    public ArenaMatch createMatch(PhysicalArena arena, Mode mode, MatchSettings settings, List<List<Player>> players) {
        ArenaMatch match = new ArenaMatch(arena, mode, settings, players);

        synchronized (matchs) {
            Validate.isTrue(!matchs.containsKey(match.getArena()), "A match is already running on arena " + arena.getIdentifier());
            matchs.put(match.getArena(), match);
            matchsPerModeLookupTable.add(match.getMode().getIdentifier(), match);
        }
        return match;
    }

    /**
     * Stops the match, forcibly if it still runs, and forgets it.
     */
    public void deleteMatch(ArenaMatch match) {
        match.stop(true);

        synchronized (matchs) {
            matchs.remove(match.getArena(), match);
            matchsPerModeLookupTable.remove(match.getMode().getIdentifier(), match);
        }
    }

    public void joinSpectator(ArenaMatch match, Player player, Location location) {
        joinSpectator(match, player, location, false);
    }

    /**
     * @param force lets the player in even when the match does not allow outside spectators
     * @throws IllegalStateException with a message for the player when they cannot spectate
     */
    public void joinSpectator(ArenaMatch match, Player player, Location location, boolean force) {
        if (match.isEnded() || match.isStopped())
            throw new IllegalStateException(Translations.t("match.errors.match-ended")[0]);
        if (!force && !match.getSettings().isExternalSpectatorEnabled())
            throw new IllegalStateException(Translations.t("match.errors.spectators-disabled")[0]);
        if (ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(player.getUniqueId()))
            throw new IllegalStateException(Translations.t("match.errors.already-in-match")[0]);
        if (isQueued(player.getUniqueId()))
            throw new IllegalStateException(Translations.t("queue.already-in")[0]);

        match.joinSpectator(player, location);
    }

    /**
     * Whether the player is a member of a queued profile.
     */
    public boolean isQueued(UUID uniqueId) {
        for (MatchProfile profile : inQueue.values())
            if (profile.getMembers().containsKey(uniqueId))
                return true;
        return false;
    }

    /**
     * Puts the profile in the queue of its options, creating the queue on first use.
     *
     * @throws IllegalArgumentException with a message for the profile when it cannot queue
     */
    public boolean addProfileToQueue(MatchProfile profile) {
        Validate.isTrue(!inQueue.containsKey(profile.getLeaderUniqueId()), Translations.t("queue.already-in")[0]);
        Validate.isTrue(!Duels.getConfiguration().isMatchPreventPartyQueueing() || profile.getMembers().size() <= 1,
                Translations.t("queue.errors.party-not-allowed")[0]);
        int teamSize = QueueMatchmaker.getTeamSize(profile.getPlayerMode());
        Validate.isTrue(teamSize > 0, "No queue plays " + profile.getPlayerMode().getTag());
        Validate.isTrue(profile.getMembers().size() <= teamSize, Translations.t("party.errors.many-members")[0]);

        profile.markAsQueued();
        inQueue.put(profile.getLeaderUniqueId(), profile);
        queues.computeIfAbsent(profile.getQueuedOptions(), QueueMatchmaker::new).add((ProfileQueueData) profile.getQueuedData());

        new ProfileQueueStartEvent(profile).callEvent();
        profile.sendMessage(Translations.t("queue.joined", "%mode%", profile.getSelectedMode().getDisplayName()));
        return true;
    }

    /**
     * @param matched true when the profile leaves because it was matched; otherwise its members
     *                are told they left the queue
     * @return false when the profile was not queued
     */
    public boolean removeProfileFromQueue(MatchProfile profile, boolean matched) {
        if (!profile.isMarkedAsQueued() || !inQueue.remove(profile.getLeaderUniqueId(), profile))
            return false;

        QueueOptions options = profile.getQueuedOptions();
        QueueMatchmaker<ProfileQueueData> queue = queues.get(options);
        if (queue != null) {
            queue.remove(profile);
            if (queue.isEmpty())
                queues.remove(options, queue);
        }
        profile.unmarkAsQueued();

        new ProfileQueueStopEvent(profile).callEvent();
        if (!matched)
            profile.sendMessage(Translations.t("queue.left"));
        return true;
    }
}
