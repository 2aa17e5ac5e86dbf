package com.norsavo.phoenixduels.handler.betting;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.handler.LostItemsHandler;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Represents a betting session for a match.
 *
 * <p>This class acts as a thread-safe container for all bets placed by players on the outcome of a match.
 * It manages which players are allowed to bet and stores all wagers placed.
 */
@Getter
public class BettingSession {

    private ChallengeMatchProfile matchProfile;
    private Set<Participant> playersBetting = new HashSet<>();
    @Setter
    private boolean over;

    private final List<PlayerBet> bettings = new ArrayList<>();
    private final Set<UUID> acceptingBetting = new HashSet<>();
    /** The arena reserved for this session, if any. */
    @Setter
    private com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena reservedArena;

    /**
     * Constructs a new betting session and initializes the set of players who can place bets.
     *
     * <p>It populates the set of betting players with all members of the match profile.
     *
     * @param matchProfile The match profile from which to create the session. Cannot be null.
     */
    public BettingSession(@NonNull ChallengeMatchProfile matchProfile) {
        this.matchProfile = matchProfile;
        // This is a snapshot of the members at construction. Members added to the profile later
        // are not included.
        playersBetting.addAll(matchProfile.getMembers().values());
    }

    /**
     * Checks if a player is currently allowed to place bets.
     *
     * @param uniqueId The UUID of the player to check.
     * @return {@code true} if the player is accepting bets, {@code false} otherwise.
     */
    @Deprecated
    public boolean isAcceptingBettings(UUID uniqueId) {
        synchronized(acceptingBetting) {
            return acceptingBetting.contains(uniqueId);
        }
    }

    /**
     * Checks if a participant is currently allowed to place bets.
     *
     * @param participant The participant to check.
     * @return {@code true} if the participant is accepting bets, {@code false} otherwise.
     */
    @Deprecated
    public boolean isAcceptingBettings(Participant participant) {
        return isAcceptingBettings(participant.getUniqueId());
    }

    /**
     * Checks if all members of a specific team are accepting bets.
     *
     * @param team The team to check.
     * @return {@code true} if every member of the specified team is accepting bets, {@code false} otherwise.
     */
    @Deprecated
    public boolean areAllAcceptingBetting(GameTeam team) {
        synchronized(acceptingBetting) {
            for (Participant p : matchProfile.getTeam(team).getParticipants().values()) {
                if (!acceptingBetting.contains(p.getUniqueId())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Checks if all participants in the match are accepting bets.
     *
     * @return {@code true} if every participant in the match is accepting bets, {@code false} otherwise.
     */
    @Deprecated
    public boolean areAllAcceptingBetting() {
        // Compares counts only, not identities.
        return acceptingBetting.size() == matchProfile.countParticipants();
    }

    /**
     * Sets a player's ability to place bets.
     *
     * @param uniqueId The UUID of the player to update.
     * @param state {@code true} to allow betting, {@code false} to disallow.
     */
    @Deprecated
    public void setAcceptingBettings(UUID uniqueId, boolean state) {
        // Betting state can no longer change once the profile is marked as queued.
        Validate.isTrue(matchProfile.isMarkedAsQueued() == false, "Profile marked as queued");
        synchronized (acceptingBetting) {
            if (state) {
                acceptingBetting.add(uniqueId);
            } else {
                acceptingBetting.remove(uniqueId);
            }
        }
    }

    /**
     * Sets the betting ability for all members of a specific team.
     *
     * @param team The team whose members' betting status will be updated.
     * @param state {@code true} to allow betting, {@code false} to disallow.
     */
    @Deprecated
    public void setAcceptingBettings(GameTeam team, boolean state) {
        Validate.isTrue(matchProfile.isMarkedAsQueued() == false, "Profile marked as queued");
        synchronized (acceptingBetting) {
            for (UUID uniqueId : matchProfile.getTeam(team).getParticipants().keySet()) {
                // The nested call takes the same monitor again. Java monitors are reentrant, so
                // the whole team is updated under one hold of the lock.
                setAcceptingBettings(uniqueId, state);
            }
        }
    }

    /**
     * Gets a list of all bets placed in this session.
     *
     * @return A list of all player bets.
     */
    @Deprecated
    public List<PlayerBet> getBettings() {
        synchronized (bettings) {
            // Returns the backing list itself, not a copy. The lock here only covers reading the
            // reference, so callers iterating it should synchronize on the list.
            return bettings;
        }
    }

    /**
     * Gets a filtered list of bets placed by members of a specific team.
     *
     * @param team The team whose members' bets to get.
     * @return A list of bets placed by members of the specified team.
     */
    @Deprecated
    public List<PlayerBet> getBettings(GameTeam team) {
        Set<UUID> teamUniqueIds = matchProfile.getTeam(team).getParticipants().keySet();
        List<PlayerBet> output = new ArrayList<>();
        synchronized (bettings) {
            for (PlayerBet pb : bettings) {
                if (teamUniqueIds.contains(pb.getPlayerUniqueId())) {
                    output.add(pb);
                }
            }
        }
        return output;
    }

    /**
     * Gets a filtered list of bets placed by a player.
     *
     * @param uniqueId the uuid of the player to look for bettings
     * @return a list of bets placed by the player
     */
    public List<PlayerBet> getBettings(UUID uniqueId) {
        synchronized (bettings) {
            return bettings.stream().filter(b -> b.getPlayerUniqueId().equals(uniqueId)).collect(java.util.stream.Collectors.toList());
        }
    }

    /**
     * Counts the number of bets placed by a player.
     *
     * @param uniqueId The UUID of the betting player.
     * @return The number of bets placed by the player.
     */
    @Deprecated
    public long countBettings(UUID uniqueId) {
        synchronized (bettings) {
            return bettings.stream().filter(b -> b.getPlayerUniqueId().equals(uniqueId)).count();
        }
    }

    /**
     * Adds a new bet to the session.
     *
     * @param item The bet to add.
     * @return {@code true} if the bet was successfully added, {@code false} otherwise.
     */
    public boolean addBetting(PlayerBet item) {
        // A bet can be added or removed only while the profile is not queued and betting is not
        // over.
        Validate.isTrue(matchProfile.isMarkedAsQueued() == false, "Profile marked as queued");
        synchronized (bettings) {
            Validate.isTrue(!over, "Betting already ended");
            return bettings.add(item);
        }
    }

    /**
     * Removes a bet from the session.
     *
     * @param item The bet to remove.
     * @return {@code true} if the bet was successfully removed, {@code false} if it was not found.
     */
    public boolean removeBetting(PlayerBet item) {
        Validate.isTrue(matchProfile.isMarkedAsQueued() == false, "Profile marked as queued");
        Validate.isTrue(!over, "Betting already ended");
        synchronized (bettings) {
            return bettings.remove(item);
        }
    }
    /**
     * Marks the betting as over, so no more bets can be added or removed.
     */
    public void release() {
        Validate.isTrue(matchProfile.isMarkedAsQueued() == false, "Profile marked as queued");
        Validate.isTrue(!over, "Betting already ended");
        // After this, addBetting and removeBetting throw. Calling release twice also throws, so
        // cancel on a session that is already over fails.
        synchronized (bettings) {
            this.over = true;
        }
    }
    
    /**
     * Returns every bet to its bettor. Bettors who are currently online receive their items
     * back in their inventory; offline bettors get them parked as {@code LostItems}.
     *
     * <p>The bets are collected and cleared on the calling thread, while the inventory work that
     * has to execute on the bettor's own thread is rescheduled onto it.
     */
    public void returnBets() {
        // Group each bettor's stake into a single batch so a player with multiple bets is refunded together.
        Map<UUID, List<ItemStack>> owed = new LinkedHashMap<>();
        // Bets are collected and cleared under one lock, so each stake is returned at most once
        // and a second call finds nothing. Grouping keeps first-bet order: bets A:x, B:y, A:z
        // become A:[x,z], B:[y].
        synchronized (bettings) {
            for (PlayerBet pb : bettings) {
                owed.computeIfAbsent(pb.getPlayerUniqueId(), id -> new ArrayList<>()).add(pb.getItemStack());
            }
            bettings.clear();
        }
        for (Map.Entry<UUID, List<ItemStack>> entry : owed.entrySet()) {
            UUID owner = entry.getKey();
            ItemStack[] items = entry.getValue().toArray(new ItemStack[0]);
            // Returns null when the bettor is not online.
            Player bukkit = Bukkit.getPlayer(owner);
            // Bettor offline: park the items as lost items.
            if (bukkit == null) {
                LostItemsHandler.addLostItem(owner, items);
                continue;
            }
            Runnable give = () -> giveBack(bukkit, owner, items);
            // When the current thread already owns the player, the items are given inline.
            // Otherwise the work is scheduled onto the owning thread.
            if (Duels.getScheduler().isOwnedByCurrentThread(bukkit)) {
                give.run();
            } else {
                // If the scheduled task cannot run, park the items rather than lose them.
                Duels.getScheduler().runSync(bukkit, give, () -> LostItemsHandler.addLostItem(owner, items));
            }
        }
    }

    /** Gives the items to the bettor, parking any that do not fit as lost items. */
    private static void giveBack(Player bukkit, UUID owner, ItemStack[] items) {
        List<ItemStack> lost = new java.util.ArrayList<>();
        for (ItemStack item : items) {
            // An item is offered to the inventory only while a free slot exists; otherwise the
            // whole item is parked. addItem returns whatever did not fit, and that is parked too.
            if (InventoryUtil.hasAvaliableSlot(bukkit)) {
                lost.addAll(bukkit.getInventory().addItem(item).values());
            } else {
                lost.add(item);
            }
        }
        // Player data is saved only when not every item ended up in lost.
        if (lost.size() < items.length) {
            bukkit.saveData();
        }
        if (!lost.isEmpty()) {
            LostItemsHandler.addLostItem(owner, lost.toArray(new ItemStack[0]));
        }
    }

    /**
     * Cancels the session and immediately returns every bet to its bettor.
     */
    public void cancel() {
        // Betting is closed before the refund, so no bet can be added or removed while stakes are
        // being returned.
        try {
            release();
        } finally {
            returnBets();
        }
    }
}
