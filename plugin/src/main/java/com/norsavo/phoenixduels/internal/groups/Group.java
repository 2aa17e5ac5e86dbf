package com.norsavo.phoenixduels.internal.groups;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.internal.Translations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The players of one side of a match profile: a single player or (part of) a party. Participants
 * include the ones still pending; members are the accepted ones. A group that has not accepted yet
 * (the challenged side) is pending as a whole.
 */
public abstract class Group {

    @Getter @Setter
    protected boolean accepted;

    protected Group(boolean accepted) {
        this.accepted = accepted;
    }

    public abstract Map<UUID, Participant> getParticipants();

    public abstract Map<UUID, Participant> getMembers();

    public abstract UUID getLeaderUniqueId();

    public List<Player> getOnlineMembers() {
        List<Player> online = new ArrayList<>();
        for (UUID uniqueId : getMembers().keySet()) {
            Player player = Bukkit.getPlayer(uniqueId);
            if (player != null) online.add(player);
        }
        return online;
    }

    public boolean isMember(UUID uniqueId) {
        return getMembers().containsKey(uniqueId);
    }

    /**
     * Only valid on a party group; check with instanceof first.
     */
    public PartyGroup asParty() {
        return (PartyGroup) this;
    }

    public void sendMessage(String... message) {
        for (Player player : getOnlineMembers()) Translations.send(player, message);
    }

    /**
     * A player of a group, online or not.
     */
    protected static class GroupParticipant implements Participant {

        private final UUID uniqueId;
        private final String name;
        private final Group group;

        protected GroupParticipant(UUID uniqueId, String name, Group group) {
            this.uniqueId = uniqueId;
            this.name = name;
            this.group = group;
        }

        @Override
        public UUID getUniqueId() {
            return uniqueId;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isAccepted() {
            return group.isAccepted();
        }

        @Override
        public boolean isOnline() {
            return Bukkit.getPlayer(uniqueId) != null;
        }
    }
}
