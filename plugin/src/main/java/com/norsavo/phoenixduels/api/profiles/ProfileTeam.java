package com.norsavo.phoenixduels.api.profiles;

import com.norsavo.phoenixduels.api.participable.Participant;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * One side of a match profile: a single player or a party.
 */
public interface ProfileTeam {

    /**
     * Accepted and pending participants.
     */
    Map<UUID, ? extends Participant> getParticipants();

    Map<UUID, ? extends Participant> getMembers();

    List<Player> getOnlineMembers();

    @Deprecated
    boolean containsPendingParticipants();

    void sendMessage(String... message);
}
