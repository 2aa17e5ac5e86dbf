/*
 * Describes a challenge or queue entry: a leader's group of participants, its profile type, player
 * mode, selected mode and queue state. The two default helpers scan the participant map, skip null
 * entries and stop at the first match. Both return false for an empty map.
 */
package com.norsavo.phoenixduels.api.profiles;

import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.match.Mode;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.queue.QueueData;
import com.norsavo.phoenixduels.api.queue.QueueOptions;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public interface MatchProfile {

    ProfileType getType();

    PlayerMode getPlayerMode();

    String getSelectedModeId();

    Mode getSelectedMode();

    void markAsQueued();

    void unmarkAsQueued();

    boolean isMarkedAsQueued();

    QueueOptions getQueuedOptions();

    QueueData getQueuedData();

    void sendMessage(String... messages);

    UUID getLeaderUniqueId();

    Map<UUID, ? extends Participant> getParticipants();

    <T extends Participant> T getParticipant(UUID uniqueId);

    int countParticipants();

    Map<UUID, ? extends Participant> getMembers();

    List<Player> getOnlineMembers();

    /**
     * True as soon as any participant has not yet accepted.
     */
    default boolean containsPendingParticipants() {
        for (Participant partner : this.getParticipants().values()) {
            if (partner != null && !partner.isAccepted())
                return true;
        }
        return false;
    }

    /**
     * True as soon as any participant's UUID has no online Bukkit player.
     */
    default boolean containsOfflineParticipants() {
        for (Participant partner : this.getParticipants().values()) {
            if (partner != null && Bukkit.getPlayer(partner.getUniqueId()) == null)
                return true;
        }
        return false;
    }

}
