/*
 * Tracks item bets for one challenge match: who staked which item stacks, who has agreed to
 * betting, and whether betting has ended. Bets can be added and removed until release() marks the
 * session over. cancel() also ends the session and hands every staked stack back. Changes to bets
 * and acceptance are refused while the match profile is marked as queued. The bet list and the
 * acceptance set are each guarded by synchronizing on themselves.
 */
package com.norsavo.phoenixduels.handler.betting;

import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.handler.LostItemsHandler;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BettingSession {

    @Getter
    private ChallengeMatchProfile matchProfile;
    @Getter
    private Set<Participant> playersBetting = new HashSet<>();
    @Getter @Setter
    private boolean over;
    private final List<PlayerBet> bettings = new ArrayList<>();
    @Getter
    private final Set<UUID> acceptingBetting = new HashSet<>();
    @Getter @Setter
    private PhysicalArena reservedArena;

    /**
     * Seeds playersBetting from the values of the profile's members map, so it holds the members
     * present when the session is built.
     */
    public BettingSession(@NonNull ChallengeMatchProfile matchProfile) {
        this.matchProfile = matchProfile;
        this.playersBetting.addAll(matchProfile.getMembers().values());
    }

    @Deprecated
    public boolean isAcceptingBettings(UUID uniqueId) {
        synchronized (this.acceptingBetting) {
            return this.acceptingBetting.contains(uniqueId);
        }
    }

    @Deprecated
    public boolean isAcceptingBettings(Participant participant) {
        return isAcceptingBettings(participant.getUniqueId());
    }

    @Deprecated
    public boolean areAllAcceptingBetting(GameTeam team) {
        synchronized (this.acceptingBetting) {
            // Returns false at the first team participant who has not accepted, and a team with no
            // participants counts as all accepting.
            for (Participant participant : matchProfile.getTeam(team).getParticipants().values()) {
                if (!acceptingBetting.contains(participant.getUniqueId())) {
                    return false;
                }
            }
            return true;
        }
    }

    @Deprecated
    public boolean areAllAcceptingBetting() {
        // True when the acceptance set's size equals the profile's participant count, for example
        // 4 accepted out of 4.
        return acceptingBetting.size() == matchProfile.countParticipants();
    }

    @Deprecated
    public void setAcceptingBettings(UUID uniqueId, boolean state) {
        Validate.isTrue(!matchProfile.isMarkedAsQueued(), "Profile marked as queued");
        synchronized (this.acceptingBetting) {
            if(state) {
                acceptingBetting.add(uniqueId);
            } else {
                acceptingBetting.remove(uniqueId);
            }
        }
    }

    @Deprecated
    public void setAcceptingBettings(GameTeam team, boolean state) {
        Validate.isTrue(!matchProfile.isMarkedAsQueued(), "Profile marked as queued");
        synchronized (this.acceptingBetting) {
            // Each per-player call checks the queued flag again and re-enters the same lock, which
            // Java monitors allow.
            for (UUID uniqueId : matchProfile.getTeam(team).getParticipants().keySet()) {
                setAcceptingBettings(uniqueId, state);
            }
        }
    }

    @Deprecated
    public List<PlayerBet> getBettings() {
        synchronized (this.bettings) {
            return this.bettings;
        }
    }

    @Deprecated
    public List<PlayerBet> getBettings(GameTeam team) {
        // Builds a new list of the bets whose player UUID belongs to the team, in the order the
        // bets were added.
        Set<UUID> teamUniqueIds = matchProfile.getTeam(team).getParticipants().keySet();
        List<PlayerBet> output = new ArrayList<>();
        synchronized (this.bettings) {
            for (PlayerBet bet : this.bettings) {
                if(teamUniqueIds.contains(bet.getPlayerUniqueId())) {
                    output.add(bet);
                }
            }
        }
        return output;
    }

    public List<PlayerBet> getBettings(UUID uniqueId) {
        synchronized (this.bettings) {
            return this.bettings.stream().filter(b -> b.getPlayerUniqueId().equals(uniqueId)).collect(Collectors.toList());
        }
    }

    @Deprecated
    public long countBettings(UUID uniqueId) {
        synchronized (this.bettings) {
            return this.bettings.stream().filter(b -> b.getPlayerUniqueId().equals(uniqueId)).count();
        }
    }

    public boolean addBetting(PlayerBet item) {
        Validate.isTrue(!matchProfile.isMarkedAsQueued(), "Profile marked as queued");
        synchronized (this.bettings) {
            // The over flag is read under the bet-list lock, and release() sets it under that same
            // lock, so no bet is added after the session has ended.
            Validate.isTrue(!this.over, "Betting already ended");
            return this.bettings.add(item);
        }
    }

    public boolean removeBetting(PlayerBet item) {
        Validate.isTrue(!matchProfile.isMarkedAsQueued(), "Profile marked as queued");
        Validate.isTrue(!this.over, "Betting already ended");
        synchronized (this.bettings) {
            return this.bettings.remove(item);
        }
    }

    /**
     * Marks betting as finished without returning any items. It fails if the profile is queued or
     * betting has already ended, so it can succeed only once.
     */
    public void release() {
        Validate.isTrue(!matchProfile.isMarkedAsQueued(), "Profile marked as queued");
        Validate.isTrue(!over, "Betting already ended");
        synchronized (this.bettings) {
            this.over = true;
        }
    }

    /**
     * Ends betting and refunds every stake. The refund sits in finally, so it still runs when
     * release() throws, for example when the session was already over.
     */
    public void cancel() {
        try {
            release();
        } finally {
            synchronized (this.bettings) {
                for (PlayerBet bet : this.bettings) {
                    Player bukkit = bet.getPlayer();
                    // A stack goes back into the inventory only when getPlayer() gives a non-null
                    // player with a free slot. Otherwise it is stored in LostItemsHandler under
                    // the owner's UUID.
                    if(bukkit != null && InventoryUtil.hasAvailableSlot(bukkit)) {
                        bukkit.getInventory().addItem(bet.getItemStack());
                    } else {
                        LostItemsHandler.addLostItem(bet.getPlayerUniqueId(), bet.getItemStack());
                    }
                }
                // Because the list is cleared afterwards, a second cancel() finds nothing to
                // refund.
                this.bettings.clear();
            }
        }
    }
}
