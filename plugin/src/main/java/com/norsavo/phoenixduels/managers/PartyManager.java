package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Creates and changes parties: create, invite, join, decline, promote, kick, leave, disband, and
 * the size limit. Parties live in memory only. Refusals throw IllegalArgumentException (bad
 * target) or IllegalStateException (not allowed now) with a translated message for the player.
 */
public class PartyManager {

    /** Needed to create a party when the setting party.require-permission-to-create is on. */
    public static final String CREATE_PERMISSION = "phoenixduels.party.create";

    @Getter
    private final PhoenixDuels plugin;
    @Getter
    private final Set<PartyImpl> parties = ConcurrentHashMap.newKeySet();
    private Task expiryTask;

    public PartyManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts the once-a-second drop of invitations older than the invitation expiration time.
     */
    public void load() {
        this.expiryTask = Duels.getScheduler().scheduleSync(this::expireInvitations, 20L, 20L);
    }

    public void unload() {
        if (this.expiryTask != null) this.expiryTask.cancel();
        for (PartyImpl party : new ArrayList<>(this.parties))
            disband(party);
    }

    private void expireInvitations() {
        long oldest = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(Duels.getConfiguration().getInvitationExpirationTime());
        for (PartyImpl party : this.parties)
            for (UUID uniqueId : new ArrayList<>(party.getParticipants().keySet())) {
                long invitedAt = party.getInvitedAt(uniqueId);
                if (invitedAt != -1 && invitedAt < oldest) party.removeParticipant(uniqueId);
            }
    }

    public PartyImpl getPartyOrNull(UUID uniqueId) {
        return PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.get(uniqueId);
    }

    public PartyImpl getOrCreateParty(UUID uniqueId) {
        PartyImpl party = getPartyOrNull(uniqueId);
        if (party != null) return party;
        Player player = Bukkit.getPlayer(uniqueId);
        if (player == null) throw new IllegalStateException(Translations.t("data-not-available")[0]);
        return createParty(player);
    }

    public PartyImpl getOrCreateParty(Player player) {
        PartyImpl party = getPartyOrNull(player.getUniqueId());
        return party != null ? party : createParty(player);
    }

    /**
     * A new party led by the player, who must not be in one.
     */
    public PartyImpl createParty(Player leader) {
        if (getPartyOrNull(leader.getUniqueId()) != null)
            throw new IllegalStateException(Translations.t("party.errors.already-in-party")[0]);
        if (Duels.getConfiguration().isPartyRequirePermissionToCreate() && !leader.hasPermission(CREATE_PERMISSION))
            throw new IllegalStateException(Translations.t("party.errors.no-permission-to-create")[0]);
        PartyImpl party = new PartyImpl(leader);
        this.parties.add(party);
        PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.put(leader.getUniqueId(), party);
        return party;
    }

    /**
     * The party's size limit, counting joined and invited players: the default slots, or the
     * largest permission tier the leader holds.
     */
    public int getMaxSlots(PartyImpl party) {
        int slots = Duels.getConfiguration().getPartyDefaultSlots();
        Player leader = Bukkit.getPlayer(party.getLeaderUniqueId());
        if (leader != null)
            for (SettingsConfiguration.PartySlotsPermission tier : Duels.getConfiguration().getPartyPermissionSlots())
                if (leader.hasPermission(tier.getPermission()))
                    slots = Math.max(slots, tier.getAmount());
        return slots;
    }

    /**
     * Invites the target; the invitation expires after the invitation expiration time.
     */
    public void invite(PartyImpl party, Player target) {
        if (party.isParticipant(target.getUniqueId()))
            throw new IllegalArgumentException(Translations.t("party.errors.already-invited", "%player%", target.getName())[0]);
        if (getPartyOrNull(target.getUniqueId()) != null)
            throw new IllegalArgumentException(Translations.t("party.errors.player-in-party", "%player%", target.getName())[0]);
        if (party.countParticipants() >= getMaxSlots(party))
            throw new IllegalStateException(Translations.t("party.errors.party-full", "%limit%", getMaxSlots(party))[0]);
        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(target, false);
        if (data != null && data.isRejectingPartyRequest())
            throw new IllegalArgumentException(Translations.t("party.errors.requests-off", "%player%", target.getName())[0]);
        party.addInvited(target);
    }

    /**
     * The parties that invited the player and wait for an answer.
     */
    public List<PartyImpl> getInvitations(UUID uniqueId) {
        List<PartyImpl> invitations = new ArrayList<>();
        for (PartyImpl party : this.parties)
            if (party.isInvited(uniqueId)) invitations.add(party);
        return invitations;
    }

    /**
     * Turns the player's invitation into membership.
     */
    public void join(PartyImpl party, Player player) {
        if (party.isDisbanded() || !party.isInvited(player.getUniqueId()))
            throw new IllegalStateException(Translations.t("party.errors.no-invitation")[0]);
        if (getPartyOrNull(player.getUniqueId()) != null)
            throw new IllegalStateException(Translations.t("party.errors.already-in-party")[0]);
        party.markJoined(player.getUniqueId());
        PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.put(player.getUniqueId(), party);
    }

    public void decline(PartyImpl party, UUID uniqueId) {
        if (!party.isInvited(uniqueId))
            throw new IllegalStateException(Translations.t("party.errors.no-invitation")[0]);
        party.removeParticipant(uniqueId);
    }

    /**
     * Makes a joined member the leader.
     */
    public void promote(PartyImpl party, UUID member) {
        if (!party.isMember(member))
            throw new IllegalArgumentException(Translations.t("party.errors.not-a-member")[0]);
        party.setLeaderUniqueId(member);
    }

    /**
     * Removes a member or withdraws an invitation. The leader cannot be kicked.
     */
    public void kick(PartyImpl party, UUID member) {
        if (party.isLeader(member))
            throw new IllegalArgumentException(Translations.t("party.errors.kick-leader")[0]);
        if (!party.isParticipant(member))
            throw new IllegalArgumentException(Translations.t("party.errors.not-a-member")[0]);
        removeMember(party, member);
    }

    /**
     * The player leaves their party. A leaving leader hands the party to the next member who
     * joined; a party left with nobody is disbanded.
     *
     * @return the party left
     */
    public PartyImpl leave(UUID uniqueId) {
        PartyImpl party = getPartyOrNull(uniqueId);
        if (party == null)
            throw new IllegalStateException(Translations.t("party.errors.not-in-party")[0]);
        if (party.isLeader(uniqueId)) {
            UUID next = party.getMembers().keySet().stream().filter(id -> !id.equals(uniqueId)).findFirst().orElse(null);
            if (next == null) {
                disband(party);
                return party;
            }
            party.setLeaderUniqueId(next);
        }
        removeMember(party, uniqueId);
        return party;
    }

    /**
     * Ends the party: every member leaves and the invitations lapse.
     */
    public void disband(PartyImpl party) {
        party.setDisbanded(true);
        this.parties.remove(party);
        for (UUID uniqueId : party.getParticipants().keySet())
            PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.remove(uniqueId, party);
    }

    private void removeMember(PartyImpl party, UUID uniqueId) {
        party.removeParticipant(uniqueId);
        PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.remove(uniqueId, party);
    }
}
