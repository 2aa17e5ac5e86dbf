/*
 * Wraps a Group as a match team and exposes its participants, members and online players as
 * read-only views built over what the group returns. Pending checks and messaging go through those
 * participant views and look at each participant's accepted state. Subclasses choose which kind of
 * group to pass in.
 */
package com.norsavo.phoenixduels.managers.matchs.profiles;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.ProfileTeam;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.Group;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@Getter
public abstract class MatchProfileTeam implements ProfileTeam {

    protected Group group;

    public MatchProfileTeam(@NonNull Group group) {
        this.group = group;
    }

    @Override
    public Map<UUID, Participant> getParticipants() {
        return Collections.unmodifiableMap(group.getParticipants());
    }

    @Override
    public Map<UUID, Participant> getMembers() {
        return Collections.unmodifiableMap(group.getMembers());
    }

    @Override
    public List<Player> getOnlineMembers() {
        return Collections.unmodifiableList(group.getOnlineMembers());
    }

    @Override
    @Deprecated
    public boolean containsPendingParticipants() {
        // A party group that has not itself accepted counts as pending, even before any
        // participant is checked.
        if (isPartyGroup() && !group.asParty().isAccepted()) {
            return true;
        }

        for (Participant participant : getParticipants().values()) {
            // Null entries in the participant map are skipped rather than counted as pending.
            if (participant != null && !participant.isAccepted()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void sendMessage(String... message) {
        for (Participant participant : getParticipants().values()) {
            // Only accepted participants receive the message, and those whose player is not online
            // are skipped because Bukkit.getPlayer returns null for them.
            if (!participant.isAccepted()) {
                continue;
            }

            Player player = Bukkit.getPlayer(participant.getUniqueId());
            if (player != null) {
                Translations.send(player, message);
            }
        }
    }

    public boolean isPartyGroup() {
        return group instanceof PartyGroup;
    }
}
