package com.norsavo.phoenixduels.managers.matchs.matchmaker;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.api.queue.QueueOptions;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.modes.Mode;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * The queue of one set of options (type, player mode, mode). Each pass pairs queued profiles,
 * players or whole parties, into two teams of the player mode's size, in queue order. Ranked
 * profiles are only paired within the configured rating tolerance, and optionally never with a
 * player on the same address.
 */
public class QueueMatchmaker<T extends ProfileQueueData> {

    @Getter
    private final QueueOptions options;
    private final List<T> queue = new ArrayList<>();

    public QueueMatchmaker(QueueOptions options) {
        this.options = options;
    }

    public synchronized void add(T data) {
        queue.add(data);
    }

    public synchronized boolean remove(MatchProfile profile) {
        return queue.removeIf(data -> data.getProfile() == profile);
    }

    public synchronized Collection<T> getQueuedProfiles() {
        return Collections.unmodifiableList(new ArrayList<>(queue));
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Players, not profiles: a queued party counts each of its members.
     */
    public synchronized int countQueuedPlayers() {
        return queue.stream().mapToInt(QueueMatchmaker::countPlayers).sum();
    }

    private static int countPlayers(ProfileQueueData data) {
        return data.getProfile().getMembers().size();
    }

    /**
     * Players per team for a player mode, or 0 when it is not matched by team size.
     */
    public static int getTeamSize(PlayerMode playerMode) {
        String name = playerMode.name();
        if (name.endsWith("_SOLO")) return 1;
        if (name.endsWith("_DUO")) return 2;
        if (name.endsWith("_TRIO")) return 3;
        if (name.endsWith("_QUAD")) return 4;
        return 0;
    }

    /**
     * One matchmaking pass. Stops early when no arena is free.
     */
    public void tick(MatchsManager manager) {
        int size = getTeamSize(options.getPlayerMode());
        if (size == 0)
            return;

        List<T> waiting = new ArrayList<>(getQueuedProfiles());
        Set<T> used = new HashSet<>();

        for (T anchor : waiting) {
            if (used.contains(anchor))
                continue;

            List<T> first = fill(new ArrayList<>(Collections.singletonList(anchor)), anchor, waiting, used, null, size);
            if (first == null)
                continue;
            Set<T> taken = new HashSet<>(used);
            taken.addAll(first);
            List<T> second = fill(new ArrayList<>(), anchor, waiting, taken, first, size);
            if (second == null)
                continue;

            if (!start(manager, first, second))
                return;
            used.addAll(first);
            used.addAll(second);
        }
    }

    /**
     * Adds compatible profiles, in queue order, until the team holds exactly {@code size} players.
     */
    private List<T> fill(List<T> team, T anchor, List<T> waiting, Set<T> taken, List<T> opponents, int size) {
        int count = team.stream().mapToInt(QueueMatchmaker::countPlayers).sum();
        for (T candidate : waiting) {
            if (count == size)
                break;
            if (team.contains(candidate) || taken.contains(candidate))
                continue;
            int players = countPlayers(candidate);
            if (count + players > size || !isCompatible(anchor, candidate, opponents))
                continue;
            team.add(candidate);
            count += players;
        }
        return count == size ? team : null;
    }

    private boolean isCompatible(T anchor, T candidate, List<T> opponents) {
        if (options.getProfileType() != ProfileType.RANKED)
            return true;
        if (Math.abs(anchor.getRating() - candidate.getRating()) > Duels.getEloRanking().getTolerance())
            return false;
        if (opponents == null || !Duels.getConfiguration().isMatchPreventSameIpRanked())
            return true;
        for (T opponent : opponents)
            for (Player player : opponent.getProfile().getOnlineMembers())
                for (Player other : candidate.getProfile().getOnlineMembers())
                    if (sameAddress(player, other))
                        return false;
        return true;
    }

    private static boolean sameAddress(Player player, Player other) {
        InetSocketAddress address = player.getAddress();
        InetSocketAddress otherAddress = other.getAddress();
        return address != null && otherAddress != null && address.getAddress() != null
                && address.getAddress().equals(otherAddress.getAddress());
    }

    /**
     * Takes both teams out of the queue and starts their match. A profile with an offline member
     * leaves the queue instead. Returns false when no arena is free, so the pass can stop.
     */
    private boolean start(MatchsManager manager, List<T> first, List<T> second) {
        Mode mode = Duels.getModesManager().getModeOrNull(options.getSelectedModeId());
        List<T> all = new ArrayList<>(first);
        all.addAll(second);

        if (mode == null) {
            all.forEach(data -> manager.removeProfileFromQueue(data.getProfile(), false));
            return true;
        }

        List<List<Player>> players = new ArrayList<>();
        boolean offline = false;
        for (List<T> team : Arrays.asList(first, second)) {
            List<Player> members = new ArrayList<>();
            for (T data : team) {
                List<Player> online = data.getProfile().getOnlineMembers();
                if (online.size() != countPlayers(data)) {
                    manager.removeProfileFromQueue(data.getProfile(), false);
                    offline = true;
                }
                members.addAll(online);
            }
            players.add(members);
        }
        if (offline)
            return true;

        PhysicalArena arena = MatchFacade.findAvailableArena(Optional.empty(), mode, options.getPlayerMode());
        if (arena == null)
            return false;

        all.forEach(data -> manager.removeProfileFromQueue(data.getProfile(), true));

        try {
            MatchFacade.startMatch(options.getProfileType(), arena, mode, options.getPlayerMode(), players);
        } catch (Exception ex) {
            all.forEach(data -> data.getProfile().sendMessage(ex.getMessage()));
            if (!(ex instanceof IllegalArgumentException))
                Duels.getLogger().error("Could not start the queued match of mode " + mode.getIdentifier(), ex);
        }
        return true;
    }
}
